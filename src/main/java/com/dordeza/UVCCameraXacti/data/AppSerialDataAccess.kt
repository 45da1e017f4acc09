/*
 * Sends app serial registration and release requests through ApiRequest, using the caller's token,
 * and wraps the outcome in Result. Both methods follow the same path: call the API, return
 * Result.Error if the reply is null, take the reply's "data" JSON object, and pass it to
 * AppSerialDataAccessResult.parseRegistrationResponse. Any Throwable raised along the way, such as
 * a missing "data" key or a parse failure, is caught and returned as Result.Error wrapping an
 * IOException, so neither method throws to its caller.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.AppSerialDataAccessResult
import com.dordeza.UVCCameraXacti.data.model.AppSerialRegistrationResult
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.IOException

/**
 * アプリシリアルデータアクセスクラス
 */
class AppSerialDataAccess {

    private val TAG = "AppSerialDataAccess"
    private var DEBUG = false

    fun requestAppSerial(token: String, serial: String, uuid: String): Result<AppSerialRegistrationResult> {
        try {
            val request = ApiRequest(token)
            val responce = request.requestAppSerial(serial, uuid)

            // This runs before the null check, which is fine because Kotlin's toString on a null
            // reference returns the text null instead of throwing.
            if (DEBUG) LogUtil.d(TAG, responce.toString())

            if (null == responce) {
                if (DEBUG) LogUtil.d(TAG, "error")
                return Result.Error(IOException("Error logging in"))
            }

            // getJSONObject throws JSONException when "data" is absent or is not an object, and
            // the catch below turns that into Result.Error.
            val dataResponse = responce.getJSONObject("data")

            if (DEBUG) LogUtil.d(TAG, dataResponse.toString())

            val apiDataAccessResult = AppSerialDataAccessResult
            val registrationResult = apiDataAccessResult.parseRegistrationResponse(dataResponse)

            return Result.Success(registrationResult)
        } catch (e: Throwable) {
            if (DEBUG) LogUtil.d(TAG, "error")
            // The caught Throwable is kept as the cause of the IOException, so callers can still
            // see what failed.
            return Result.Error(IOException("Error logging in", e))
        }
    }

    /**
     * Same flow as requestAppSerial, but only the serial is sent; the reply goes through the same
     * registration parser, so it must have the same "data" shape.
     */
    fun releaseAppSerial(token: String, serial: String): Result<AppSerialRegistrationResult> {
        try {
            val request = ApiRequest(token)
            val responce = request.releaseAppSerial(serial)

            if (DEBUG) LogUtil.d(TAG, responce.toString())

            if (null == responce) {
                if (DEBUG) LogUtil.d(TAG, "error")
                return Result.Error(IOException("Error logging in"))
            }

            val dataResponse = responce.getJSONObject("data")

            if (DEBUG) LogUtil.d(TAG, dataResponse.toString())

            val apiDataAccessResult = AppSerialDataAccessResult
            val registrationResult = apiDataAccessResult.parseRegistrationResponse(dataResponse)

            return Result.Success(registrationResult)
        } catch (e: Throwable) {
            if (DEBUG) LogUtil.d(TAG, "error")
            return Result.Error(IOException("Error logging in", e))
        }
    }
}
