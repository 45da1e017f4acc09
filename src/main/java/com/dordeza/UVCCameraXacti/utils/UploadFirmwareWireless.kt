/*
 * Uploads firmware to the camera over the wireless connection and drives progress while the upload
 * runs. The camera callback only sets a shared status string, and a polling loop moves the
 * caller's progress reference toward 67 until that string reads success or failure. On success,
 * progress is then animated from 67 to 100 over 60 seconds. Any exception is caught, logged in
 * debug builds and reported as failure.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.data.model.FirmwareUpdateResult
import com.dordeza.UVCCameraXacti.view.CameraSettingMenuActivity

import kotlinx.coroutines.delay

import kotlin.jvm.internal.Ref

internal suspend fun FirmwareUpdateProcedure.uploadFirmwareWireless(firmwareData: ByteArray, fwSendProgress: Ref.FloatRef, uploadFlag: Ref.ObjectRef<String>) {
    try {
        // When open fails, the function returns before any upload is started.
        val openret = CameraSettingMenuActivity.xaccma.open(20000)
        if(openret.result != XaccmaResult.Success) {
            FirmwareUpdateResult.Failure("Upload failed, showing failure screen.")
            uploadFlag.element = "failure"
            return
        }

        CameraSettingMenuActivity.xaccma.cameraFirmwareUpdate(firmwareData, object : Xaccma.FirmwareUploadCallback {
            override fun onProgress(progress: Int) {
                if (FirmwareUpdateProcedure.DEBUG) {
                    LogUtil.d("FirmwareUpdateProcedure", "Upload progress onProgress: ${progress + 51.0f} %")
                }
            }

            override fun onSuccess(response: String) {
                uploadFlag.element = "success"
                if (FirmwareUpdateProcedure.DEBUG) {
                    LogUtil.d("FirmwareUpdateProcedure", "Upload success: $response")
                }
            }

            override fun onFailure(errorMessage: String) {
                uploadFlag.element = "failure"
                if (FirmwareUpdateProcedure.DEBUG) {
                    LogUtil.d("FirmwareUpdateProcedure", "Firmware upload failed: $errorMessage")
                }
            }
        })

        // Start fake progress bar animation
        val duration = 30000 // 30 seconds
        val interval = 100 // Update every 100ms
        val remainingProgress = 67.0f - fwSendProgress.element
        // Step per 100 ms tick: starting at 51, the remaining 16 gives 16*100/30000 ≈ 0.053, so 67
        // is reached after about 300 ticks (30 seconds).
        val singleStepProgress = (remainingProgress * interval) / duration

        // If progress is already at 67 or more, the loop is skipped, and the wait below holds
        // until the callback has fired.
        while (fwSendProgress.element < 67.0f ) {
            delay(interval.toLong())
            fwSendProgress.element = (fwSendProgress.element + singleStepProgress).coerceAtMost(67.0f)

            if (uploadFlag.element == "success") {
                fwSendProgress.element = 67.0f // Ensure progress reaches 67%
                updateProgress(fwSendProgress.element)
                break
            }

            // Failure leaves progress where it was and skips the final animation.
            if (uploadFlag.element == "failure") {
                break
            }
            
            updateProgress(fwSendProgress.element)
        }

        // Hold at 67 until the callback reports a result.
        while (uploadFlag.element != "success" && uploadFlag.element != "failure") {
            delay(interval.toLong())
        }

        if (uploadFlag.element == "success") {
            if (FirmwareUpdateProcedure.DEBUG) {
                LogUtil.d("FirmwareUpdateProcedure", "Firmware send completed successfully.")
            }
            updateProgressBar(67f, 100f, 60000)
        }
    } catch (e: Exception) {
        if (FirmwareUpdateProcedure.DEBUG) {
            LogUtil.e("FirmwareUpdateProcedure", "Firmware update failed: ${e.message}", e)
        }
        uploadFlag.element = "failure"

    }
}

/**
 * Steps progress linearly from start to end every 100 ms; with 67, 100 and 60000, each step is
 * 0.055, giving 600 ticks. Clamping to end makes the last step end the loop.
 */
private suspend fun FirmwareUpdateProcedure.updateProgressBar(start: Float, end: Float, duration: Long) {
    val interval = 100L // Update every 100ms
    val remainingProgress = end - start
    val singleStepProgress = (remainingProgress * interval) / duration

    var currentProgress = start
    while (currentProgress < end) {
        delay(interval)
        currentProgress = (currentProgress + singleStepProgress).coerceAtMost(end)
        updateProgress(currentProgress)
    }
}
