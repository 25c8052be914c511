/*
 * A fragment dialog with a title and confirm and cancel actions, set up through setters before it
 * is shown: the title and callback live only in fields and are read once, when the view is
 * created.
 */
package com.lorrotix.jingling.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lorrotix.jingling.R

/**
 * 会员提示弹窗。“去开通”只调用 onConfirmed，弹窗不关：只有“取消”或返回键会关闭它（调用方也可自行 dismiss）。
 * “取消”只在可取消时显示。
 */
class VipDialog() : DialogFragment() {

    private var title: String = ""
    private var onConfirmed: (() -> Unit)? = null

    constructor(context: Context) : this()

    fun setTitle(title: String) {
        this.title = title
    }

    fun setOnConfirmed(onConfirmed: () -> Unit) {
        this.onConfirmed = onConfirmed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the fragment builds its dialog, to drop the window
        // title.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_vip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_vipDialogTitle).text = title
        view.findViewById<View>(R.id.tv_vipDialogConfirm).setOnClickListener { onConfirmed?.invoke() }
        val cancel = view.findViewById<View>(R.id.tv_vipDialogCancel)
        // Visibility follows isCancelable as it stands when the view is created; changing it later
        // does not show or hide the button.
        cancel.visibility = if (isCancelable) View.VISIBLE else View.GONE
        cancel.setOnClickListener { dismiss() }
    }
}
