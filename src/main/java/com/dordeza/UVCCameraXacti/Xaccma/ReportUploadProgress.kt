/*
 * Forwards an upload progress value unchanged to the callback's onProgress.
 */
package com.dordeza.UVCCameraXacti.Xaccma

fun reportUploadProgress(callback: Xaccma.FirmwareUploadCallback, progress: Int){
    callback.onProgress(progress)
}
