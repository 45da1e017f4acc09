/*
 * A ConfirmDialog listener that does nothing for any button, for alerts that only need closing.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class ShowAlertDismissListener : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
                // Do nothing
            }

            else -> {
                // Do nothing
            }
        }
    }
}
