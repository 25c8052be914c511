/*
 * The callback lives only in a field, so it must be set before a tap and is lost if the fragment
 * is recreated. In that case a tap just closes the dialog.
 */
package com.lorrotix.jingling.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.lorrotix.jingling.gpufilter.SlideGpuFilterGroup

/**
 * 滤镜选择：列出 SlideGpuFilterGroup.types 的滤镜，点选后把序号交给回调并关闭
 */
class FilterDialog : DialogFragment() {

    private var onTypeChosen: ((Int) -> Unit)? = null

    fun setTypeCallback(callback: (Int) -> Unit) {
        onTypeChosen = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each type's toString() becomes a row in list order, so which equals the index into
        // types.
        val names = SlideGpuFilterGroup.types.map { it.toString() }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle("滤镜")
            .setItems(names) { _, which ->
                onTypeChosen?.invoke(which)
                dismiss()
            }
            .create()
    }
}
