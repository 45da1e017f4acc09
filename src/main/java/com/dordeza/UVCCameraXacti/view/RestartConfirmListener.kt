/*
 * Handles the restart prompt by saving the previous QR-base data and then restarting the app.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils

class RestartConfirmListener (private val activity: CameraSettingMenuActivity) : ConfirmDialog.DialogListener {

    /**
     * The status is ignored, so every button restarts; the save happens first so it comes before
     * the restart.
     */
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        val qrCodeUtils = QrCodeUtils.getInstance()
        qrCodeUtils.saveMustUseQrBasePreviousData()
        activity.restartApp()
    }
}
