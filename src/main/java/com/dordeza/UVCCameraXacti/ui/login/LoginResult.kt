package com.dordeza.UVCCameraXacti.ui.login

/**
 * Authentication result : success or error message.
 */
data class LoginResult(
    val success: LoggedInUserView? = null,
    val error: Int? = null
)
