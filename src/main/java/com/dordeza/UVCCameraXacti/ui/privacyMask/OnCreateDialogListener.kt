/*
 * Same behavior as the disconnect listener: OK returns the registration activity to the privacy
 * mask setting screen, any other status is ignored.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class OnCreateDialogListener(private val mActivity: PrivacyMaskTargetRegistrationActivity) :
    ConfirmDialog.DialogListener {
    override fun onDialogClick(ConfirmStatus: ConfirmDialog.ConfirmStatus) {
        if (ConfirmStatus == ConfirmDialog.ConfirmStatus.OK) {
            mActivity.returnPrivacyMaskSettingActivity()
        }
    }
}
