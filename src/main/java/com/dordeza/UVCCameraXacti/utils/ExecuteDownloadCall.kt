/*
 * Runs the call synchronously on the calling thread and returns the raw response. I/O errors
 * propagate to the caller.
 */
package com.dordeza.UVCCameraXacti.utils

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

fun executeDownloadCall(call: Call<ResponseBody?>): Response<ResponseBody?> {
    return call.execute()
}
