/*
 * Reports this channel's status to the cloud in a loop and reacts to the reply. The caller shares
 * comStatus and retryCount as Ref holders, so it sees the last status sent, and the retry count
 * carries over between calls. The fixed status argument decides whether the loop ends after one
 * report. Rate-limit and unauthorized errors lengthen mSendGpsIntervalTime, which also paces the
 * GPS loop.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.awschime.AwsChime
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.SetChannelStatusDataSource
import com.dordeza.UVCCameraXacti.data.model.SetStatusResult

import java.io.IOException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodically reports the channel status. Rate-limit or auth failures stretch the
 * interval step by step and give up (disconnected) on the sixth retry.
 */
internal class SetConnectStatusLambda(
    private val webRtc: WebRtc, comStatus: Ref.ObjectRef<String>, private val
    status: WebRtc.Status, private val statusManager: WebRtc.StatusManager, private val
    isPushNotification: Boolean, private val retryCount: Ref.IntRef,
    private val scope: CoroutineScope) {
    private var comStatus: Ref.ObjectRef<String>

    init {
        this.comStatus = comStatus
    }

    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        while (coroutineScope.isActive) {
            val channelDataSource = SetChannelStatusDataSource()

            if (webRtc.mStatus != WebRtc.Status.Connecting
                && webRtc.mStatus != WebRtc.Status.Connected
                && webRtc.mStatus != WebRtc.Status.Unauthorized
            ) {
                // isReadyCom lives on WebRtc itself, so any idle state (not connecting, connected
                // or unauthorized) makes every instance report READY until a successful send
                // clears it.
                WebRtc.isReadyCom = true
            }

            // For example, with mStatus Disconnected the flag is set and READY is sent whatever
            // the status argument is.
            comStatus.element = if (WebRtc.isReadyCom) "READY" else status.toCloudStatusString()

            val attendeeId = if(webRtc.isSfuMode) {
                AwsChime.getInstance().attendeeId()
            } else {
                null
            }

            val result: Result<SetStatusResult> = channelDataSource.setStatus(
                statusManager.token, statusManager.channelName, statusManager.uuid,
                comStatus.element, !isPushNotification, attendeeId
            )

            when (result) {
                is Result.Success -> {
                    retryCount.element = 0
                    WebRtc.isReadyCom = false
                }
                is Result.Error -> {
                    val exception = result.exception

                    // Only these two exact messages count as retryable; any other error marks the
                    // connection Disconnected, but the loop still continues.
                    if (exception is IOException && (exception.message == "too many requests" || exception.message == "unauthorized")) {
                        retryCount.element++

                        when (retryCount.element) {
                            // Each consecutive retryable failure adds a minute: the third in a row
                            // sets 3 × 60 × 1000 = 180000 ms. A success resets the count but
                            // leaves the interval as it is.
                            1 -> {
                                webRtc.mSendGpsIntervalTime = 60 * 1000L
                            }
                            2 -> {
                                webRtc.mSendGpsIntervalTime = 2 * 60 * 1000L
                            }
                            3 -> {
                                webRtc.mSendGpsIntervalTime = 3 * 60 * 1000L
                            }
                            4 -> {
                                webRtc.mSendGpsIntervalTime = 4 * 60 * 1000L
                            }
                            5 -> {
                                webRtc.mSendGpsIntervalTime = 5 * 60 * 1000L
                            }
                            6 -> {
                                if (webRtc.mStatus != WebRtc.Status.Disconnected) {
                                    webRtc.mStatus = WebRtc.Status.Disconnected
                                }

                                // Returns without clearing mStatusManager or cancelling the scope,
                                // unlike the unauthorized branch below.
                                return
                            }
                        }
                    } else {
                        if (webRtc.mStatus != WebRtc.Status.Disconnected) {
                            webRtc.mStatus = WebRtc.Status.Disconnected
                        }
                    }
                }
            }

            // Tests the constructor's status, not mStatus, so an instance built for Unauthorized
            // sends one report and then shuts down.
            if (status == WebRtc.Status.Unauthorized) {
                webRtc.mStatusManager = null
                scope.cancel()
                break
            } else {
                if (status != WebRtc.Status.Disconnected) {
                    // Assigning each property to itself runs its setter again with the current
                    // value.
                    webRtc.iceConnectState = webRtc.iceConnectState
                    webRtc.signalState = webRtc.signalState
                }

                delay(webRtc.mSendGpsIntervalTime)
            }
        }
    }
}
