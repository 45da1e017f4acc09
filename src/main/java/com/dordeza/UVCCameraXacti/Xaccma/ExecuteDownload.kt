/*
 * Synchronously executes the request on the calling thread, returning the Response unclosed.
 */
package com.dordeza.UVCCameraXacti.Xaccma

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

fun executeDownload(
    okHttpClient: OkHttpClient,
    request: Request
): Response = okHttpClient.newCall(request).execute()
