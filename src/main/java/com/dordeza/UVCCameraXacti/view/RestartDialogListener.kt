/*
 * Restarts the app through the settings activity on any dialog button, since the status is never
 * checked.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class RestartDialogListener(private val activity: SettingActivity) : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        activity.restartApp()
    }
}
