/*
 * Callbacks a host activity implements to receive the dialog's submit, cancel and resend actions.
 */
package com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth

interface TwoFADialogResultListener {
    fun onTwoFAButtonClicked(passCode : String?)
    fun onTwoFACancelButtonClicked()
    fun onTwoFAResendLinkClicked()
}
