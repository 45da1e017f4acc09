/*
 * Implements the confirm dialog listener and tests whether the user chose OK.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class ResumeDialogListener : ConfirmDialog.DialogListener {
    override fun onDialogClick(confirmStatus: ConfirmDialog.ConfirmStatus) {
        if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {

        }
    }
}
