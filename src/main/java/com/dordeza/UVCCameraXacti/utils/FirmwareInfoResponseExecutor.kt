/*
 * Runs the prepared firmware info call synchronously when the object is invoked and returns
 * Retrofit's response.
 */
package com.dordeza.UVCCameraXacti.utils

import retrofit2.Call
import retrofit2.Response

class FirmwareInfoResponseExecutor(
    private val getFirmwareInfo: Call<MutableList<JsonItems>>,
) {
    suspend operator fun invoke(): Response<MutableList<JsonItems>> {
        return getFirmwareInfo.execute()
    }
}
