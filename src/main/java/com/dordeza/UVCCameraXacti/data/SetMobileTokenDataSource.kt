/*
 * Wraps two mobile-token calls on ApiRequest, built with the caller's token, into Result values so
 * that callers never see an exception. setToken turns the response's "data" object into a
 * SetMobileTokenResult. unset passes the response through unchanged.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.SetMobileTokenResult
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import org.json.JSONObject
import java.io.IOException

class SetMobileTokenDataSource {

    private val TAG = "SetMobileTokenDataSource"

    /**
     * A null response and any Throwable, including a JSONException from a missing "data", "token",
     * "sns_endpoint_arn" or "os" key, both become Result.Error with the same IOException message.
     * Only the thrown case keeps a cause.
     */
    fun setToken(token:String, deviceToken :String, uuid :String): Result<SetMobileTokenResult> {
        try {
            // requestApiの戻り値を受け取る
            val response = ApiRequest(token).setMobileToken(deviceToken, uuid)
            if (response == null) {
                LogUtil.d(TAG,"setToken setMobileToken error")
                return Result.Error(IOException("Error logging in", null))
            }

            val fakeObject: JSONObject =  response.getJSONObject("data")
            LogUtil.d(TAG,"setToken setMobileToken data : $fakeObject")
            val fakeUser = SetMobileTokenResult(fakeObject.getString("token"), fakeObject.getString("sns_endpoint_arn"),fakeObject.getString("os"))

            return Result.Success(fakeUser)
        } catch (e: Throwable) {
            LogUtil.d(TAG,"setToken Throwable error : $e")
            return Result.Error(IOException("Error logging in", e))
        }
    }
    /**
     * Unlike setToken, the response is not parsed. The non-null value goes straight into
     * Result.Success, and null or a Throwable becomes Result.Error.
     */
    fun unset(token:String, channelName :String, uuid: String): Result<String> {
        try {
            // requestApiの戻り値を受け取る
            val response = ApiRequest(token).unsetMobile(channelName, uuid)
            if (response == null) {
                LogUtil.d(TAG,"unset unsetMobile error")
                return Result.Error(IOException("Error logging in", null))
            }
            return Result.Success(response)
        } catch (e: Throwable) {
            LogUtil.d(TAG,"unset Throwable error : $e")
            return Result.Error(IOException("Error logging in", e))
        }
    }
}
