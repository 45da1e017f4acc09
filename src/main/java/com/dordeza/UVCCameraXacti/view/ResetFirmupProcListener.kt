/*
 * Dialog listener that, when the user presses OK, clears the activity's
 * firmware-update-in-progress flag; other statuses leave it unchanged.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class ResetFirmupProcListener(private val activity: CameraSettingMenuActivity) : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            activity.isFirmupProc = false
        }
    }
}
