/*
 * On TipDialog confirm, drops the newest entry of bitmaps and calls flushMoreImage; the list must
 * hold at least one bitmap.
 */
package com.lorrotix.jingling.ui.camera

import com.lorrotix.jingling.dialog.TipDialog

class RecordedDeleteLastImageListener(private val activity: RecordedActivity) : TipDialog.OnEventListener {
    override fun onConfirm() {
        activity.bitmaps.removeAt(activity.bitmaps.size - 1)
        activity.flushMoreImage()
    }
}
