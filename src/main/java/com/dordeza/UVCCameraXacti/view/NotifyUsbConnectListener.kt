/*
 * Receives the result of a confirm dialog and takes no further action for any status, OK included.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class NotifyUsbConnectListener: ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when(status){
            ConfirmDialog.ConfirmStatus.OK -> {
            }
            else -> {}
        }
    }
}
