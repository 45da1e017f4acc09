/*
 * Dialog callback whose OK button alone sends the registration activity back to the privacy mask
 * setting screen; other buttons do nothing.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class CameraDisconnectedDialogListener(private val mActivity: PrivacyMaskTargetRegistrationActivity) :
    ConfirmDialog.DialogListener {
    override fun onDialogClick(ConfirmStatus: ConfirmDialog.ConfirmStatus) {
        if (ConfirmStatus == ConfirmDialog.ConfirmStatus.OK) {
            mActivity.returnPrivacyMaskSettingActivity()
        }
    }
}
