/*
 * Asks the settings activity to restart the app only when the user picks OK; Cancel or any other
 * status does nothing.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class RestartAppConfirmListener(private val activity: AppSettingMenuActivity)
    : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
                activity.restartApp()
            }
            else -> {}
        }
    }
}
