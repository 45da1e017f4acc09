package com.dordeza.UVCCameraXacti.ui.login

import com.dordeza.UVCCameraXacti.data.model.OAuthToken

/**
 * User details post authentication that is exposed to the UI
 */
data class LoggedInUserView(
    val token: OAuthToken
)
