/*
 * Posts a camera's latitude and longitude through ApiRequest and returns the location the server
 * reports back in data.location as a SetGpsLocationResult. Any failure, including a missing JSON
 * key, becomes Result.Error with the message "Error logging in".
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.SetGpsLocationResult
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.IOException

/**
 * Class that sends a camera's GPS location to the API.
 */
class SetGpsLocationDataSource {

    fun setGpsLocation(
        token: String,
        camera_id: String,
        latitude: String,
        longitude: String
    ): Result<SetGpsLocationResult> {

        try {

            val apiRequest = ApiRequest(token)

            val jsonfy = apiRequest.setGpsLocation(camera_id, latitude, longitude)
            // This runs before the null check; with DEBUG on, a null response logs the text
            // "null".
            if(DEBUG) LogUtil.d(TAG, jsonfy.toString())
            if (jsonfy == null) {
                if(DEBUG) LogUtil.d(TAG, "error")
                return Result.Error(IOException("Error logging in", null))
            }

            val data = jsonfy.getJSONObject("data")
            val location = data.getJSONObject("location")
            if(DEBUG) LogUtil.d(TAG, data.toString())
            // These shadow the parameters, so the result holds the server's values rather than the
            // ones sent.
            val latitude = location.getString("latitude")
            val longitude = location.getString("longitude")
            val result = SetGpsLocationResult(latitude, longitude)

            return Result.Success(result)
        } catch (e: Throwable) {
            if(DEBUG) LogUtil.d(TAG, "error")
            return Result.Error(IOException("Error logging in", e))
        }
    }


    private val TAG = "SetGpsLocationDataSource"
    private var DEBUG = false
}
