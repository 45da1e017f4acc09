/*
 * Runs the prepared display version call synchronously when the object is invoked and returns its
 * response.
 */
package com.dordeza.UVCCameraXacti.utils

import retrofit2.Call
import retrofit2.Response

class FirmwareVersionResponseExecutor(
    private val getDisplayVersion: Call<JsonItems>,
) {
    suspend operator fun invoke(): Response<JsonItems> {
        return getDisplayVersion.execute()
    }
}
