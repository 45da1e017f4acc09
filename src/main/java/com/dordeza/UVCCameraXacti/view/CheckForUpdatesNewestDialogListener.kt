/*
 * Click handler for the dialog shown when no update is offered; it accepts OK and every other
 * status without taking any action.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class CheckForUpdatesNewestDialogListener : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
            }
            else -> {
            }
        }
    }
}
