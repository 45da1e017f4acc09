/*
 * Starts the firmware update through the activity's view model only when the confirm dialog
 * returns OK; any other choice does nothing.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class FirmwareUpdateStartListener(private val activity: SettingActivity) : ConfirmDialog.DialogListener {
    override fun onDialogClick(confirmStatus: ConfirmDialog.ConfirmStatus) {
        if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
            activity.firmwareUpdateViewModel.start()
        }
    }
}
