package com.dordeza.UVCCameraXacti.data.model

/**
 * Data class that holds an OAuth token and its refresh token
 */
data class OAuthToken(
    val tokenType: String,
    val expiresIn: Long,
    val accessToken: String,
    val refreshToken: String
)
