/*
 * Forwards a successful response body string unchanged to the callback's onSuccess.
 */
package com.dordeza.UVCCameraXacti.Xaccma

fun reportHandleSuccess(callback: Xaccma.FirmwareUploadCallback, responseBody: String) {
    callback.onSuccess(responseBody)
}
