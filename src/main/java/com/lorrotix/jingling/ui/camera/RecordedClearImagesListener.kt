/*
 * On confirm of a TipDialog, empties the activity's bitmaps list and then calls flushMoreImage.
 */
package com.lorrotix.jingling.ui.camera

import com.lorrotix.jingling.dialog.TipDialog

class RecordedClearImagesListener(private val activity: RecordedActivity) : TipDialog.OnEventListener {
    override fun onConfirm() {
        activity.bitmaps.clear()
        activity.flushMoreImage()
    }
}
