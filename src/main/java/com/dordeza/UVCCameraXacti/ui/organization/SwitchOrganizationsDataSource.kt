/*
 * Sends the set-organization request with the caller's token and turns the JSON reply into an
 * OAuthToken. Failures come back as Result.Error wrapping an IOException instead of being thrown,
 * so callers only branch on the result type.
 */
package com.dordeza.UVCCameraXacti.ui.organization

import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.model.OAuthToken
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.IOException

class SwitchOrganizationsDataSource {

    private var DEBUG = false
    private val TAG = "SwitchOrganizationsDataSource"

    fun switchOrganization(token: String, organizationID: Int): Result<OAuthToken> {
        try {

            // 建立 request
            val apiRequest = ApiRequest(token)
            // A null reply counts as failure before any field is read.
            val jsonObject = apiRequest.setOrganization(organizationID)
            if (DEBUG) LogUtil.d(TAG, jsonObject.toString())

            // 解析 json
            if (jsonObject == null) {
                if (DEBUG) LogUtil.d(TAG, "error")
                return Result.Error(IOException("setOrganization"))
            }
            // All four fields are read; any read that throws falls through to the catch.
            val tokenType = jsonObject.getString("token_type")
            val expiresIn = jsonObject.getLong("expires_in")
            val accessToken = jsonObject.getString("access_token")
            val refreshToken = jsonObject.getString("refresh_token")

            val oauthToken = OAuthToken(tokenType, expiresIn, accessToken, refreshToken)
            return Result.Success(oauthToken)
        } catch (e: Throwable) {
            return Result.Error(IOException("Error  set organization", e))
        }
    }
}
