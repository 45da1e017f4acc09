/*
 * Starts the meeting through the AwsChime singleton, then sets up the speaker for the given
 * context, in that order.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import android.content.Context

import com.dordeza.UVCCameraXacti.awschime.AwsChime

internal class ConnectLambda(
    private val context: Context, private val webRtc: WebRtc) {

    suspend operator fun invoke() {
        AwsChime.getInstance().startMeeting(context)

        webRtc.initSpeakerSetting(context)
    }
}
