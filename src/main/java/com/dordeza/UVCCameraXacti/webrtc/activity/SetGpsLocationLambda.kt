/*
 * Reports the device location to the cloud in a loop, paced by the shared mSendGpsIntervalTime
 * that SetConnectStatusLambda stretches after rate-limit errors, and stops once the status is
 * unauthorized.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.SetGpsLocationDataSource
import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodically sends the current location until the status becomes unauthorized.
 */
internal class SetGpsLocationLambda(private val manager: WebRtc.GpsLocationManager,
                                    private val webRtc: WebRtc, private val scope:
                                    CoroutineScope) {

    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        while (coroutineScope.isActive) {
            // A failed send is only logged; the loop keeps going and tries again after the next
            // delay.
            if (SetGpsLocationDataSource().setGpsLocation(manager.token, manager.cameraId,
                    webRtc.mLocation.latitude, webRtc.mLocation.longitude) !is Result.Success) {
                LogUtil.d("WebRtc.kt", "error")
            }

            if (webRtc.status == WebRtc.Status.Unauthorized) {
                webRtc.mGpsLocationManager = null
                // Cancels the whole scope given to the constructor, not only this loop, after
                // clearing the manager reference.
                scope.cancel()
                break
            }

            delay(webRtc.mSendGpsIntervalTime)
        }
    }
}
