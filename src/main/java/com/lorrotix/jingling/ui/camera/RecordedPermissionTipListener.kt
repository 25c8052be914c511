/*
 * On TipDialog confirm, opens the app settings screen, passing tipCameraPerSettingRequestCode as
 * the request code.
 */
package com.lorrotix.jingling.ui.camera

import com.lorrotix.jingling.dialog.TipDialog

class RecordedPermissionTipListener(private val activity: RecordedActivity) : TipDialog.OnEventListener {
    override fun onConfirm() {
        activity.goApplicationSetting(activity.tipCameraPerSettingRequestCode)
    }
}
