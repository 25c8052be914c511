/*
 * Closes menuDialog, then opens the delay option window, unless camera permission is missing
 * (which shows the permission tip), a delay is already pending or recording is running.
 */
package com.lorrotix.jingling.ui.camera

import com.lorrotix.jingling.dialog.MenuDialog
import com.lorrotix.jingling.widget.CameraView

class RecordedDelayMenuAction(private val menuDialog: MenuDialog, private val activity: RecordedActivity) : () -> Unit {
    override fun invoke() {
        menuDialog.dismiss()
        if (!CameraView.hasPermission) {
            activity.tipCameraPermission()
            return
        }
        if (activity.isWaitingDelay) return

        //正在拍摄，不响应
        if (activity.recordRunnable.recordFlag) return

        activity.optionDelayWindow!!.show()
    }

}
