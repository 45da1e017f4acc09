/*
 * Reports an HTTP failure as "Error: <code> <message>", e.g. "Error: 404 Not Found".
 */
package com.dordeza.UVCCameraXacti.Xaccma

import okhttp3.Response

fun reportHandleFailure(callback: Xaccma.FirmwareUploadCallback, response: Response) {
    callback.onFailure("Error: ${response.code} ${response.message}")
}
