/*
 * Runs a firmware upload request synchronously and passes the response to handleResponse; an
 * IOException becomes a network-error failure on the callback.
 */
package com.dordeza.UVCCameraXacti.Xaccma

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun Xaccma.cameraFirmwareUpdateRequest(
    okHttpClient: OkHttpClient,
    request: Request,
    callback: Xaccma.FirmwareUploadCallback
) {
    try {
        okHttpClient.newCall(request).execute().use { handleResponse(it, callback) }
    } catch (e: IOException) {
        // The failure is delivered on the main dispatcher.
        withContext(Dispatchers.Main) {
            callback.onFailure("Network Error: ${e.message}")
        }
    }
}
