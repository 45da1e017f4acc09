/*
 * Turns an OK on the confirm dialog into a call to the activity's checkForUpdates; every other
 * status leaves the activity as it is.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class CheckForUpdatesConfirmListener(private val activity: AppSettingMenuActivity)
    : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
                activity.checkForUpdates()
            }
            else -> {}
        }
    }
}
