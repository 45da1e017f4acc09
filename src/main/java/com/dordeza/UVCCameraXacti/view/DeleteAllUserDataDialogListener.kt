/*
 * Click handler for a delete-all-user-data dialog; unlike DeleteAllUserDataConfirmListener it
 * never calls deleteAllUserData for any status.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class DeleteAllUserDataDialogListener : ConfirmDialog.DialogListener {
    // Do nothing.
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
                //Do nothing.
            }
            // Do nothing.
            else -> {
            }
        }
    }
}
