/*
 * Runs the given call synchronously on the caller's thread and returns its response.
 */
package com.dordeza.UVCCameraXacti.view

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

fun executeModelInfoCall(call: Call<ResponseBody>): Response<ResponseBody> {
    return call.execute()
}
