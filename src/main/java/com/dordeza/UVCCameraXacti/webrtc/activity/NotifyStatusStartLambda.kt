/*
 * Keeps the cloud informed of the app status: a loop sends the status string and waits while
 * connected, and otherwise tears down the notify manager and its job.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Sends the app status every 30 seconds while connected; once the connection
 * is gone, the notify manager and its status job are released.
 */
internal class NotifyStatusStartLambda(
    private val webRtc: WebRtc,
    private val manager: WebRtc.AppStatusNotifyCloudManager) {

    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        while (coroutineScope.isActive) {
            // Sending before the check means the first non-connected status is still reported once
            // before the loop ends.
            webRtc.sendResponse(webRtc.getStatusStr())

            if (webRtc.mStatus == WebRtc.Status.Connected) {
                // A wait of 30000 ms means a connected session reports twice a minute.
                delay(30000L)
            } else {
                webRtc.mAppStatusNotifyCloudManager = null
                manager.mStatusChangeJob?.cancel()
                manager.mStatusChangeJob = null
                break
            }
        }
    }
}
