/*
 * Logs in with a username and password through ApiRequest without a token. It converts the reply
 * into an OAuthToken, and a null reply or any parse failure becomes Result.Error.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.OAuthToken
import com.dordeza.UVCCameraXacti.utils.ApiRequest

import java.io.IOException

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
class LoginDataSource {
    fun login(username: String, password: String): Result<OAuthToken> {
        try {
            val json = ApiRequest(null).login(username, password)

            if (json == null) {
                val exception: Throwable? = null
                return Result.Error(IOException("Error logging in", exception))
            }
            // expires_in is read with getLong, and a missing key or a value that is not numeric
            // falls to the catch below.
            val token = OAuthToken(
                json.getString("token_type"),
                json.getLong("expires_in"),
                json.getString("access_token"),
                json.getString("refresh_token")
                )

            return Result.Success(token)
        } catch (e: Throwable) {
            return Result.Error(IOException("Error logging in", e))
        }
    }

    /**
     * This method has an empty body. LoginRepository.logout calls it after clearing its cached
     * token.
     */
    fun logout() {
    }
}
