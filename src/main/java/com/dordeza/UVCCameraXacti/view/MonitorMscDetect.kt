/*
 * Polls once per second until an MSC device is detected with no firmware download running, or a
 * Wi-Fi firmware upload is active, and then ends the update process. While waiting in DownloadedFw
 * status, it starts moveToMSCModeMonitorTimer once, guarded by isCountdownRunning. On exit, it
 * cancels that timer if the timer was running and MSC is detected.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlinx.coroutines.delay

/**
 * Wait for MSC device detection while no firmware download is running, or for Wi-Fi firmware upload.
 * Sets isFirmupProc = false and triggers MSC communication when detected
 * (only if mStatus != Error). Also manages moveToMSCModeMonitorTimer start/cancel.
 */
suspend fun monitorMscDetect(activity: CameraSettingMenuActivity) {
    if (activity.DEBUG) LogUtil.i(activity.TAG, "Start isMscDeviceDetect detect loop")
    while (true) {
        // && binds tighter than ||, so a Wi-Fi upload alone ends the loop even without MSC
        // detection or while a download is running.
        if (activity.isMscDeviceDetect && !activity.isFirmDownloading || activity.isWiFiFwUpload()) {
            if (activity.DEBUG) LogUtil.i(activity.TAG, "detect isMscDeviceDetect & isFirmDownloading")
            if (activity.isMscDeviceDetect && activity.isCountdownRunning) {
                if (activity.DEBUG) LogUtil.d(activity.TAG, "isCountdownRunning stop")
                activity.isCountdownRunning = false
                activity.moveToMSCModeMonitorTimer.cancel()
                if (activity.DEBUG) LogUtil.i(activity.TAG, "moveToMSCModeMonitorTimer is canceled")
            }
            if (activity.DEBUG) LogUtil.i(activity.TAG, "while sequence loopout")
            // In Error status MSC communication is skipped, but isFirmupProc is still cleared
            // below.
            if (activity.mStatus != CameraSettingMenuActivity.Status.Error) {
                if (activity.isWiFiFwUpload()) {
                    if (activity.DEBUG) LogUtil.i(activity.TAG, "Wireless connection firmware download will start")
                } else {
                    activity.mscCommunication()
                }
            }
            activity.isFirmupProc = false
            break
        } else {
            if (activity.mStatus == CameraSettingMenuActivity.Status.DownloadedFw) {
                // The flag keeps the timer from being restarted on every one-second poll.
                if (!activity.isCountdownRunning) {
                    if (activity.DEBUG) LogUtil.d(activity.TAG, "isCountdownRunning start")
                    activity.moveToMSCModeMonitorTimer.start()
                    activity.isCountdownRunning = true
                }
            }
        }
        delay(1000)
    }
}
