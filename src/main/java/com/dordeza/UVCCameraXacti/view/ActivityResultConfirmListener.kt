/*
 * Confirm-dialog callback that takes any status, OK or not, and performs no action for it.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class ActivityResultConfirmListener : ConfirmDialog.DialogListener{
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status){
            ConfirmDialog.ConfirmStatus.OK ->{

            }
            else ->{}
        }
    }
}
