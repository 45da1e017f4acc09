/*
 * Receives the answer from an Instagram Live confirmation dialog; OK, Cancel and any other status
 * all end without further action here.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class InstagramLiveConfirmListener : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
            }
            ConfirmDialog.ConfirmStatus.Cancel -> {

            }
            else ->{

            }
        }
    }
}
