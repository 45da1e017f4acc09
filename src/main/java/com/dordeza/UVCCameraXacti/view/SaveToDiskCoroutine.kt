/*
 * Sends a firmware image to the camera through the shared camera object, then drives the settings
 * screen's progress bar and reports the result. The send callback writes the outcome into
 * uploadFlag, and the progress value lives in fwSendProgress, so both are Ref holders shared with
 * the caller. While waiting, progress creeps toward 67. After "success" it runs from 67 to 100
 * over about a minute and the completion notice is shown. Any other flag value shows the
 * camera-failure error.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlin.jvm.internal.Ref
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class SaveToDiskCoroutine(
    private val firmwareData: ByteArray,
    private val fwSendProgress: Ref.FloatRef,
    private val uploadFlag: Ref.ObjectRef<String>,
    private val activity: CameraSettingMenuActivity
) {

    suspend operator fun invoke() {
        try {
            CameraSettingMenuActivity.xaccma.cameraFirmwareUpdate(
                firmwareData,
                SaveToDiskUploadCallback(activity, uploadFlag)
            )

            // With progress at 7, the total is 6000 and the step is 0.2 per 100 ms tick, so 67 is
            // reached after about 300 ticks, roughly 30 seconds.
            val totalUpdatePhaseTime = (67f - fwSendProgress.element) * 100
            val stepTime = totalUpdatePhaseTime / 30000L
            if (fwSendProgress.element < 67f) {
                delay(100)
                while (true) {
                    fwSendProgress.element = min(fwSendProgress.element + (stepTime.toFloat()), 67f)

                    // Success jumps straight to 67 so the second phase always starts from the same
                    // point.
                    if (uploadFlag.element == "success") {
                        fwSendProgress.element = 67f
                        activity.saveToDiskUpdateProgress(fwSendProgress.element)
                        break
                    }

                    activity.saveToDiskUpdateProgress(fwSendProgress.element)

                    // If 67 is reached without success the loop ends, and the wait below holds
                    // until the callback reports.
                    if (fwSendProgress.element >= 67f) break
                    delay(100)
                }
            }

            // Hold at 67 until the callback reports a result.
            while (uploadFlag.element != "success" && uploadFlag.element != "failure") {
                delay(100)
            }

            if (uploadFlag.element == "success") {
                if (activity.DEBUG) {
                    LogUtil.d(activity.TAG, "Firmware send completed successfully.")
                }
                updateProgressBar(activity, 67f, 100f, 60000L)
                // Dialog changes are switched to the main thread; the progress updates above are
                // not.
                withContext(Dispatchers.Main) {
                    activity.dismissDialog(activity.Progress_Dialog_Progress)
                    activity.notifyFWUpCompleteInformation()
                }
            } else {
                activity.mFwError = CameraSettingMenuActivity.FwError.CameraProcessFailed
                withContext(Dispatchers.Main) {
                    activity.dismissDialog(activity.Progress_Dialog_Progress)
                    activity.notifyErrorUpdateProcessInformation(activity.mFwError.toDialogErrorMessageId())
                }
                if (activity.DEBUG) {
                    LogUtil.d(activity.TAG, "Upload failed, showing failure screen.")
                }
            }
        } catch (e: Exception) {
            // エラーハンドリング
            if (activity.DEBUG) {
                LogUtil.e(
                    activity.TAG, "Firmware update failed: ${e.message}", e
                )
            }
            activity.mFwError = CameraSettingMenuActivity.FwError.CameraProcessFailed
            withContext(Dispatchers.Main) {
                activity.dismissDialog(activity.Progress_Dialog_Progress)
                activity.notifyErrorUpdateProcessInformation(activity.mFwError.toDialogErrorMessageId())
            }
        }
    }


    private suspend fun updateProgressBar(
        activity: CameraSettingMenuActivity,
        start: Float,
        end: Float,
        duration: Long,
    ) {
        var currentProgress = start
        // For 67 to 100 over 60000 ms this gives 0.055 per 100 ms tick, about 600 ticks; min stops
        // the last tick from passing end.
        val stepTime = (end - start) * 100 / duration
        while (currentProgress < end) {
            delay(100)
            currentProgress = min(currentProgress + (stepTime.toFloat()), end)
            activity.saveToDiskUpdateProgress(currentProgress)
        }
    }
}
