/*
 * Whatever button closes the dialog, the registration activity's buttons are re-enabled and its
 * isRegistering flag is cleared.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class SaveItemDialogListener(private val mActivity: PrivacyMaskTargetRegistrationActivity) :
    ConfirmDialog.DialogListener {
    override fun onDialogClick(ConfirmStatus: ConfirmDialog.ConfirmStatus) {
        mActivity.btnClickable(true)
        mActivity.isRegistering = false
    }
}
