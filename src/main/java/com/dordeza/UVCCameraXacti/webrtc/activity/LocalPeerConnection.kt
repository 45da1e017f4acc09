/*
 * Reacts to WebRTC callbacks for one remote viewer, identified by senderClientId, and copies what
 * they report into the shared WebRtc object. Local ICE candidates go out through its signaling
 * client. ICE state changes move the connection between the found and connected maps. They also
 * switch the video source between a low-load profile for several viewers and the saved or user
 * settings as viewers leave. Incoming audio tracks and data channels are handed to WebRtc as well.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.awslab.webrtc.KinesisVideoPeerConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection

/**
 * There is one instance per viewer, and every callback writes into the WebRtc passed in, so its
 * maps and fields are shared by all viewers' connections.
 */
class LocalPeerConnection(private val senderClientId: String, private val webRtc: WebRtc) :
    KinesisVideoPeerConnection(senderClientId) {

    override fun onIceCandidate(iceCandidate: IceCandidate?) {
        super.onIceCandidate(iceCandidate)
        // Each locally gathered candidate is serialised by WebRtc and sent to the viewer; if there
        // is no signaling client, the candidate is dropped.
        val iceCandidateJsonString = webRtc.createIceCandidateMessage(iceCandidate)
        webRtc.mSignalingClient?.sendIceCandidate(iceCandidateJsonString)
    }

    override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
        super.onSignalingChange(signalingState)
        // Only the latest signaling state is recorded; nothing here acts on it.
        webRtc.signalState = signalingState
    }

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        super.onIceConnectionChange(iceConnectionState)

        when (iceConnectionState) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                webRtc.mStatus = WebRtc.Status.Connected
                webRtc.iceConnectState = iceConnectionState
                // Moves the connection from the found map to the connected map; if this sender has
                // no found entry, neither map nor the data channel changes.
                webRtc.mPeerConnectionFoundMap[senderClientId]?.let {
                    webRtc.mPeerConnectionConnectedMap[senderClientId] = it
                    // The single shared data-channel field is overwritten, so it holds the channel
                    // of the most recently connected viewer.
                    webRtc.mPeerConnectionDataChannel =
                        it.createDataChannel("datachannel-$senderClientId", DataChannel.Init())
                }

                // More than one viewer: drop to a low-load stream
                if (webRtc.isWebRtcEnabled && webRtc.mPeerConnectionConnectedMap.size > 1) {
                    // Example: a second viewer connects and the map size becomes 2, so the bitrate
                    // drops to 0.5 Mbps and the shared source outputs WebVGA at 15 fps.
                    webRtc.maxBitRate = SettingManager.LiveStreamingMaxBitRate.BITRATE_0_5MBPS
                    webRtc.mVideoSource?.adaptOutputFormat(
                        SettingManager.LiveStreamingMaxResolution.WebVGA.width(),
                        SettingManager.LiveStreamingMaxResolution.WebVGA.height(),
                        SettingManager.LiveStreamingMaxFps.FPS15.value()
                    )
                    webRtc.mLocalVideoTrack?.setContentHint(SettingManager.LiveStreamingContentHint.ContentHint_None.ordinal)
                    webRtc.setAdaptiveImageQuality(SettingManager.CameraImageQuality.UltraLowSpeed)
                }
            }

            PeerConnection.IceConnectionState.DISCONNECTED -> {
                // Starts IceDisconnectedHandler on a fresh scope with its own Job, so it runs on
                // the IO pool apart from this callback and the map updates below do not wait for
                // it.
                CoroutineScope(Job() + Dispatchers.IO).launch(
                    Dispatchers.IO, block = IceDisconnectedHandler(webRtc)
                )

                if (webRtc.isWebRtcEnabled) {
                    // The size after removal picks the profile: 0 restores the user settings,
                    // exactly 1 restores the saved settings, and 2 or more keeps the low-load
                    // profile.
                    webRtc.mPeerConnectionConnectedMap.remove(senderClientId)
                    if (webRtc.mPeerConnectionConnectedMap.isEmpty()) {
                        // Status falls back to Connecting only when the last viewer has gone.
                        webRtc.mStatus = WebRtc.Status.Connecting
                        webRtc.iceConnectState = iceConnectionState

                        // No viewer left: restore the user's stream settings
                        val context = XacApplication.context
                        // The user's live-streaming bitrate, resolution and fps are read fresh
                        // from settings.
                        val setting = SettingManager(context)
                        webRtc.maxBitRate = setting.liveStreamingVideoBitRate
                        val vGA = setting.liveStreamingVideoResolution
                        val fPS = setting.liveStreamingVideoFps.value()
                        webRtc.mVideoSource?.adaptOutputFormat(vGA.width(), vGA.height(), fPS)
                        webRtc.currentContentHint = SettingManager.LiveStreamingContentHint.ContentHint_None
                        webRtc.setAdaptiveImageQuality(SettingManager.CameraImageQuality.Normal)
                    } else {
                        // Back to a single viewer: restore the saved settings
                        if (webRtc.mPeerConnectionConnectedMap.size == 1) {
                            // Example: with three viewers, one leaves and the size is 2, so
                            // nothing changes; another leaves, the size is 1, and
                            // mTempVideoSettingInfo is reapplied.
                            webRtc.maxBitRate = webRtc.mTempVideoSettingInfo.bitRate
                            val videoFormat = webRtc.mTempVideoSettingInfo.videoFormat
                            webRtc.mVideoSource?.adaptOutputFormat(
                                videoFormat.width, videoFormat.height, videoFormat.fps
                            )
                            webRtc.currentContentHint = webRtc.mTempVideoSettingInfo.contentHint
                            webRtc.setAdaptiveImageQuality(webRtc.mTempVideoSettingInfo.quality)
                        }
                    }
                } else {
                    // With WebRTC disabled, the maps are left untouched and only the status and
                    // ICE state are updated.
                    webRtc.mStatus = WebRtc.Status.Connecting
                    webRtc.iceConnectState = iceConnectionState
                }
            }

            // NEW, CLOSED and FAILED only record the state without touching the maps or status;
            // other states, such as CHECKING and COMPLETED, are ignored.
            PeerConnection.IceConnectionState.NEW -> {
                webRtc.iceConnectState = iceConnectionState
            }

            PeerConnection.IceConnectionState.CLOSED -> {
                webRtc.iceConnectState = iceConnectionState
            }

            PeerConnection.IceConnectionState.FAILED -> {
                webRtc.iceConnectState = iceConnectionState
            }

            else -> {

            }
        }
    }

    /**
     * These overrides only delegate to the base class.
     */
    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        super.onIceConnectionReceivingChange(receiving)
    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
        super.onIceGatheringChange(iceGatheringState)
    }

    override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {
        super.onIceCandidatesRemoved(iceCandidates)
    }

    override fun onRemoveStream(mediaStream: MediaStream) {
        super.onRemoveStream(mediaStream)
    }

    override fun onAddStream(mediaStream: MediaStream?) {
        super.onAddStream(mediaStream)

        mediaStream?.let {
            if (it.audioTracks.size > 0) {
                // Only the first audio track is used, and setSpeakerMode is reapplied so the new
                // track follows the current mLocalSpeakerMode and mBtFlg.
                webRtc.mP2pStreamAudioTrack = it.audioTracks[0]
                webRtc.setSpeakerMode(webRtc.mLocalSpeakerMode, webRtc.mBtFlg)
            }
        }
    }

    override fun onDataChannel(dataChannel: DataChannel?) {
        super.onDataChannel(dataChannel)
        // Channels opened by the viewer get a WebRtcDataChannelObserver bound to WebRtc; a null channel
        // is ignored.
        dataChannel?.registerObserver(WebRtcDataChannelObserver(dataChannel, webRtc))
    }
}
