/*
 * Maps each two-factor login option to the code string the dialog compares against.
 */
package com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth

enum class LoginOptionType(val type: String) {
    codeEmail("CODE_EMAIL"),
    codeSms("CODE_SMS"),
    inherit("INHERIT"),
    none("NONE")
}
