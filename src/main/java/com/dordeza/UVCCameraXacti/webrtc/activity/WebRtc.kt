/*
 * Keeps one shared live-support session for the camera. It authorizes against the cloud, then
 * connects in one of three ways: it starts a meeting through AwsChime (SFU mode), creates a
 * Kinesis Video client (Live and VOD), or acts as a P2P WebRTC master that answers viewer offers
 * over a signaling WebSocket. The mStatus setter is the hub: each change notifies the listener,
 * starts or stops the periodic app-status loop, reports the connection state to the cloud,
 * restarts GPS sending and resets pointer and audio state. Callers must call auth before connect,
 * then disconnect or finalize. Viewer commands from the data channel run through the camera
 * controller, and replies go back over the same path.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.media.AudioManager
import android.util.Base64

import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.kinesisvideo.producer.StreamInfo
import com.amazonaws.mobileconnectors.kinesisvideo.client.KinesisVideoAndroidClientFactory
import com.amazonaws.mobileconnectors.kinesisvideo.mediasource.android.AndroidCameraMediaSourceConfiguration
import com.amazonaws.regions.Regions
import com.amazonaws.services.kinesisvideo.model.ChannelRole
import com.google.gson.Gson
import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.awschime.AwsChime
import com.dordeza.UVCCameraXacti.data.AppConfig
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.data.ConsoleDataSource
import com.dordeza.UVCCameraXacti.data.LiveSupportConfigDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.SuperZoomModel
import com.dordeza.UVCCameraXacti.data.UserInformationDataSource
import com.dordeza.UVCCameraXacti.data.model.LiveSupportConfig
import com.dordeza.UVCCameraXacti.data.model.ResourceEndpointList
import com.dordeza.UVCCameraXacti.data.model.SetMobileTokenResult
import com.dordeza.UVCCameraXacti.ui.common.ToggleTriState
import com.dordeza.UVCCameraXacti.ui.webCommand.ServerRequestJsonParser
import com.dordeza.UVCCameraXacti.ui.webCommand.WebCommandCameraController
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.H264HwEncoderInspector
import com.dordeza.UVCCameraXacti.utils.NetworkUtils
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper
import com.dordeza.UVCCameraXacti.utils.WebRtcPushNotificationInfo
import com.dordeza.UVCCameraXacti.webrtc.awslab.model.Event
import com.dordeza.UVCCameraXacti.webrtc.awslab.model.Message
import com.dordeza.UVCCameraXacti.webrtc.awslab.tyrus.SignalingServiceWebSocketClient
import com.dordeza.UVCCameraXacti.webrtc.awslab.webrtc.KinesisVideoSdpObserver

import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.Queue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.CapturerObserver
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

class WebRtc private constructor() {
    enum class Status {
        Unauthorized,
        Authorized,
        Connecting,
        Connected,
        Disconnected;

        /**
         * Maps the local state to the strings the cloud expects. Authorized and Disconnected both
         * report "READY" because connect accepts either of them as a starting state.
         */
        fun toCloudStatusString(): String {
            return when (this) {
                Unauthorized -> "DISCONNECTED"
                Connecting -> "CONNECTING"
                Connected -> "CONNECTED"
                Authorized, Disconnected -> "READY"
            }
        }
    }

    companion object {
        /**
         * The pointer every viewer starts with. resetRemotePointerSelectMap restores it, and
         * getRemotePointerSelect returns it for any attendee id that has no entry.
         */
        private val DEFAULT_REMOTE_POINTER_SELECT = ServerRequestJsonParser.RemotePointerSelect(
            ServerRequestJsonParser.TypeSelect.CURSOR, ServerRequestJsonParser.ColorSelect.RED
        )
        /**
         * Attendee id used for the single P2P viewer. It keys the pointer map and is passed to the
         * camera controller for commands that arrive on the P2P data channel.
         */
        private const val FIXED_MEETING_ID_P2P: String = "0"
        /**
         * Pause between app-status reports in AppStatusNotifyCloudManager, 30 000 ms (30 s).
         */
        private const val NOTIFY_STATE_TIME = 30000L
        private const val VIDEO_TRACK_ID = "KvsVideoTrack"
        private const val COMMAND_RESPONSE_ERROR = "ERROR"

        /**
         * Group 1 captures the payload type number of each H264 rtpmap line in an SDP.
         */
        private const val REGEX_H264_RTPMAP = "a=rtpmap:(\\d+) H264"

        private const val REGEX_H264_BASELINE_LV3P1_FMTP =
            "a=fmtp:(\\d+) level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f"
        /**
         * Group 1 captures the payload type of fmtp lines that advertise H264 Main profile, level
         * 3.1, packetization-mode 1. changePriorityH264HWCodec moves that payload type to the
         * front of the video m-line.
         */
        private const val REGEX_H264_MAIN_LV3P1_FMTP =
            "a=fmtp:(\\d+) level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=4d001f"

        @Volatile private var mInstance: WebRtc? = null

        /**
         * Creates the instance on the first call, under a lock on the companion object. The second
         * null check stops two threads that both passed the outer check from creating two
         * instances.
         */
        fun getInstance(): WebRtc {
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) {
                        mInstance = WebRtc()
                    }
                }
            }
            return mInstance!!
        }
        @get:JvmName("instance")
        val instance: WebRtc get() = getInstance()

        private const val COMMAND_RESPONSE_OK = "OK"

        private const val TAG = "WebRtc.kt";
        private const val DEBUG = false
        var isReadyCom = false

        /**
         * Shared controller used to run viewer commands, toggle touch AE and set image quality.
         */
        val cameraController = WebCommandCameraController.getInstance()
    }

    enum class ErrorDetail {
        InitializationError,
        AuthorizationError,
        IllegalSequence,
        SignalingError,
        AuthorizationEnd,
    }

    /**
     * Callbacks can arrive on Dispatchers.IO threads, because mStatus and onError are often set
     * inside IO coroutines. onError also carries AuthorizationEnd, which signals that WebRTC
     * authorization succeeded.
     */
    interface StatusListener {
        fun onStatusChanged(status: Status)
        fun onError(error: ErrorDetail)

        fun onAutoAeSettingChanged(isAutoAE: Boolean)
        fun onIceStateChange(state: PeerConnection.IceConnectionState)
        fun onReceiveSuperZoom(magnification: Int, hAxis: Int, vAxis: Int)
        fun onSetTouchAeControlPhoneCameraModel(enable: Boolean)
        fun onSetRemotePointerMode(mode: Boolean)
        fun onSetRemotePointerModePoint(remotePoint: Point, pointerSelect: ServerRequestJsonParser.RemotePointerSelect)
        fun onSetRemoteControlCommand(command: RemoteControlHelper.RemoteControlCommand, value: Any?)
        fun onRequestSpeakerOffExclude(isExclude: Boolean)
        fun onSignalingStateChange(state: PeerConnection.SignalingState)
        fun onGetLiveSupportConfigSucceed()
    }

    val status get() = mStatus
    /**
     * Every assignment, including assigning the current value again, runs all the side effects
     * below. The one exception is the guard that follows.
     */
    var mStatus = Status.Unauthorized
        set(value) {
            // Unauthorized can only be left through Authorized. For example, while unauthorized,
            // assigning Connecting or Disconnected is dropped silently with no callback.
            // Reassigning Unauthorized is dropped too.
            if (field == Status.Unauthorized && value != Status.Authorized) {
                return
            }
            field = value
            // Any state change shortens the GPS send interval from its initial 60 000 ms to 15 000
            // ms.
            mSendGpsIntervalTime = 15 * 1000L
            mStatusListener?.onStatusChanged(value)

            // The app-status loop runs only while Connected. Every other state stops it.
            if (value != Status.Connected) {
                stopAppStatusNotify()
            } else {
                startAppStatusNotify()
            }

            // Uploads are told to pause while a live connection is up and to resume normal
            // uploading in any other state.
            UploadControlHelper.getInstance()
                .checkOneTouchingUpload(
                    if (value == Status.Connected) UploadControlHelper.UploadState.INTERRUPTION
                    else UploadControlHelper.UploadState.NORMAL_UPLOAD
                )

            // ネットがある場合に接続状態変更通知を送る
            if (NetworkUtils.isInternetConnection(XacApplication.context)) {
                // A new scope runs each time. Any report still pending from an earlier change is
                // cancelled first, so the latest status is the one sent to the cloud.
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    mStatusManager?.let { manager ->
                        manager.mStatusChangeJob?.takeIf { it.isActive }?.cancel()
                        manager.mStatusChangeJob = null
                        manager.setConnectStatus(value)
                    }
                }
                // Restarts the GPS loop on each change. It returns at once when the GPS setting is
                // off.
                startSendGpsLocation()
            }

            // Disconnect時はリモートポインターモードが解除される
            if (value == Status.Disconnected || value == Status.Unauthorized) {
                mIsRemotePointerMode = false
                mStatusListener?.onSetRemotePointerMode(false)

                // P2P only. Leaves communication audio mode that initSpeakerSetting turned on, so
                // the device returns to normal audio routing.
                if (!isSfuMode && mAudioManager?.mode == AudioManager.MODE_IN_COMMUNICATION) {
                    setAudioMode(false)
                }
            }

            // WebRTC対応の場合、SFUモード接続時はスピーカーオフにする
            if (isWebRtcEnabled && mIsSfuMode) {
                if (value == Status.Connected) {
                    mIsSpeakerOffExclude = true
                    mStatusListener?.onRequestSpeakerOffExclude(true)
                }
            } else {
                if (mIsSpeakerOffExclude) {
                    mStatusListener?.onRequestSpeakerOffExclude(false)
                }
            }
        }

    /**
     * Temporary KVS credentials copied from LiveSupportConfigDataSource during Live and VOD auth.
     * connect builds BasicSessionCredentials from them.
     */
    data class KvsCredentialInfo(
        val credentials: String,
        val accessKeyId: String,
        val expiration: String,
        val secretKey: String,
        val sessionToken: String,
    )

    /**
     * Stream and plan details from Live and VOD auth. connect reads streamName and streamArn from
     * it.
     */
    data class AwsCertificationInfo(
        val streamName: String,
        val accessKeyId: String,
        val secretKey: String,
        val sessionToken: String,
        val expiration: String,
        val licenseId: Int,
        val organizationId: Int,
        val cameraId: Int,
        val cameraSerial: String,
        val cameraName: String,
        val type: String,
        val streamArn: String,
        val startedAt: String,
        val endedAt: String,
        val status: String,
        val retentionInHours: String,
        val createdAt: String,
        val updatedAt: String,
        val planId: Int,
        val planName: String,
        val planQuota: Long,
        val planKey: String,
    )

    data class ChannelInfo(
        val channelARN: String,
        val channelName: String,
        val resourceEndpointList: List<ResourceEndpointList>,
    )

    internal var mSettingManager: SettingManager? = null

    internal var mStatusListener: StatusListener? = null

    internal var mLocalVideoTrack: VideoTrack? = null
    internal var mVideoSource: VideoSource? = null
    private var isRtspStart: Boolean = false
    private var isEncLived: Boolean = false

    internal var mLocalAudioTrack: AudioTrack? = null
    private var mAudioSource: AudioSource? = null
    internal var mP2pStreamAudioTrack: AudioTrack? = null

    internal var mPeerConnectionFactory: PeerConnectionFactory? = null
    internal var mRootEglBase: EglBase? = null

    internal var mLocalPeer: PeerConnection? = null
    internal var mPeerConnectionDataChannel: DataChannel? = null

    internal var mRecipientClientId: String? = null

    /**
     * ICE servers copied into the RTCConfiguration of every peer connection that
     * createLocalPeerConnection builds. connect replaces the list each time.
     */
    internal var mPeerIceServerList: MutableList<PeerConnection.IceServer> = ArrayList()

    internal var mSignalingClient: SignalingServiceWebSocketClient? = null

    var mKvsCredentialInfo: KvsCredentialInfo? = null

    var mAwsCertificationInfo: AwsCertificationInfo? = null

    var mChannelInfo: ChannelInfo? = null

    var isLiveAndVodEnabled = false

    var isWebRtcEnabled = false

    /**
     * Viewer client id mapped to its peer connection. An entry is added only after the SDP answer
     * is created. Until then, that viewer's ICE candidates wait in mPendingIceCandidatesMap.
     */
    internal val mPeerConnectionFoundMap: MutableMap<String, PeerConnection> = LinkedHashMap()
    /**
     * Holds only peers whose ICE state reached CONNECTED. Entries are removed on DISCONNECTED, and
     * checkMultiBySameId scans the keys.
     */
    internal val mPeerConnectionConnectedMap: MutableMap<String, PeerConnection> = LinkedHashMap()
    /**
     * Per-client FIFO of candidates that arrived before the client's peer was in the found map.
     * handlePendingIceCandidates drains it.
     */
    private val mPendingIceCandidatesMap: MutableMap<String, Queue<IceCandidate>> = LinkedHashMap()

    internal var mStatusManager: StatusManager? = null
    /**
     * Always true. createSdpAnswer passes it into the answer message.
     */
    private val mIsMaster = true

    private var mIsSfuMode = false

    private var mIsSpeakerOffExclude = false

    private var mAudioManager: AudioManager? = null

    internal var mBtFlg: Boolean = false

    /**
     * Shared and mutable. setLocation updates it in place, and the GPS loop reads both fields on
     * each pass.
     */
    internal var mLocation = Location("0.0000", "0.0000")
    /**
     * Starts at 60 000 ms. The status setter sets it to 15 000 ms on the first state change.
     */
    internal var mSendGpsIntervalTime = 1 * 60 * 1000L

    data class Location(var latitude: String, var longitude: String)

    internal var mGpsLocationManager: GpsLocationManager? = null

    /**
     * Set by connect. When true, auth may run again in any state, and an offer from an already
     * known client does not remove that client's stale entry.
     */
    private var mIsReconActive: Boolean = false
    internal val mRole = ChannelRole.MASTER

    private var mCameraHelper: UVCCameraHelper? = null
    var mIsRemotePointerMode = false
    var mGpsSettingsState = false


    private val WIDTH = 640
    private val HEIGHT = 480
    private val FACING = 1
    private val FRAMERATE_20 = 20
    /**
     * 393216 is 384 × 1024 bits per second.
     */
    private val BITRATE_384_KBPS = 393216
    private val RETENTION_PERIOD_24_HOURS = 24

    private val CAMERAID = "0"

    var mLiveSupportConfig: LiveSupportConfig? = null

    var isLiveAndVodMenuShow: Boolean = false
    var isWebRtcMenuShow: Boolean = false
    var isLiveAndVodSupport: Boolean = false
    var isWebRtcSupport: Boolean = false

    val LIVEANDVOD = "USE_VOD"
    val WEBRTC = "USE_LIVE"
    val WEBRTC_MOBILE = "USE_LIVE_MOBILE"

    /**
     * Key names of the support flags. getAwsSupport reads the matching fields directly.
     */
    val SUPPORT_WEBRTC = "is_allow_live_support"
    val SUPPORT_LIVEANDVOD = "is_allow_vod_support"

    var signalState = PeerConnection.SignalingState.CLOSED
        set(value) {
            field = value
            mStatusListener?.onSignalingStateChange(value)
        }
    /**
     * On DISCONNECTED, remote pointer mode is turned off. On CONNECTED, the pointer map is reset,
     * so a newly connected viewer starts with the default pointer.
     */
    var iceConnectState = PeerConnection.IceConnectionState.CLOSED
        set(state) {
            field = state
            mStatusListener?.onIceStateChange(state)
            if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                mIsRemotePointerMode = false
                mStatusListener?.onSetRemotePointerMode(false)
            } else if (state == PeerConnection.IceConnectionState.CONNECTED) {
                resetRemotePointerSelectMap()
            }
        }

    /**
     * Frames for the P2P video track must be pushed through this observer. It stays null until
     * connect has created the video source, and it is null again after initConnectParam.
     */
    val videoCapturerObserver: CapturerObserver? get() = mVideoSource?.capturerObserver

    /**
     * Controls whether the app-status loop runs at all: Version1 never starts it.
     */
    internal var mCloudVersion = CloudVersion.Version3

    enum class CloudVersion(val value: Int) {
        Version1(1),
        Version2(2),
        Version3(3);
    }

    private val FPS_25 = 25
    private val IMAGE_FILENAME_FORMAT: String = "frame-%03d.h264"
    private val START_FILE_INDEX: Int = 1
    private val END_FILE_INDEX: Int = 375
    private val FRAME_DIR: String = "sample_frames"

    private val BIT_RATE: Int = 3386
    private val I_FRAME: Int = 1

    private val VIDEO_WIDTH: Int = 1920
    private val VIDEO_HEIGHT: Int = 1080

    private val HFRAME_RATE: Int = 30 // fps
    private val LFRAME_RATE: Int = 10 // fps

    /**
     * Last speaker mode chosen. initSpeakerSetting applies it again when a P2P connection is set
     * up.
     */
    internal var mLocalSpeakerMode: ToggleTriState.Status = ToggleTriState.Status.Off

    val isSfuMode get() = mIsSfuMode
    /**
     * Returns early if the mode is unchanged. Switching while authorized runs finalize, which sets
     * the status to Unauthorized and drops the listener and config, so auth must be called again.
     */
    fun setSfuMode(isSfu: Boolean) {
        if (mIsSfuMode == isSfu) return
        mIsSfuMode = isSfu
        // 初期化
        if (mStatus != Status.Unauthorized) {
            finalize()
        }
    }

    /**
     * In SFU mode the flag becomes AwsChime mute state, so enabled means unmuted. In P2P mode it
     * enables or disables the local audio track. Before connect creates the track, only the field
     * is stored, and connect applies it later.
     */
    var isLocalAudioEnabled = true
        set(value) {
            field = value
            if (mIsSfuMode) {
                AwsChime.getInstance().toggleMute(!value)
            } else {
                mLocalAudioTrack?.setEnabled(value)
            }
        }

    var isLocalVideoEnabled = true
        set(value) {
            field = value
            if (mIsSfuMode) {
                AwsChime.getInstance().setVideo(value)
            } else {
                mLocalVideoTrack?.setEnabled(value)
            }
        }

    /**
     * Changes only the maximum bitrate of the current peer, leaving min and start unset. Before a
     * peer exists, the value is just stored.
     */
    var maxBitRate: SettingManager.LiveStreamingMaxBitRate = SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS
        set(value) {
            field = value
            mLocalPeer?.setBitrate(null, null, value.value())
        }

    /**
     * The enum ordinal is passed as the content hint value, so the enum order must match the
     * values setContentHint expects.
     */
    var currentContentHint: SettingManager.LiveStreamingContentHint = SettingManager.LiveStreamingContentHint.ContentHint_None
        set(value) {
            field = value
            mLocalVideoTrack?.setContentHint(value.ordinal)
        }

    private var adaptiveImageQuality: SettingManager.CameraImageQuality = SettingManager.CameraImageQuality.Normal
    internal fun setAdaptiveImageQuality(quality: SettingManager.CameraImageQuality) {
        adaptiveImageQuality = quality
        CoroutineScope(Job() + Dispatchers.IO).launch(Dispatchers.IO) {
            cameraController.setCameraImageQuality(
                !isPhoneCameraMode() && isWiredMode(),
                quality
            )
        }
    }

    /**
     * Pointer shape and color for each attendee id. P2P uses the fixed "0" key. SFU attendees are
     * added elsewhere, and a missing id falls back to the default.
     */
    internal val mRemotePointerSelectMap = mutableMapOf(
        FIXED_MEETING_ID_P2P to DEFAULT_REMOTE_POINTER_SELECT
    )

    data class TempVideoSettingInfo(
        var videoFormat: VideoFormat,
        var bitRate: SettingManager.LiveStreamingMaxBitRate,
        var contentHint: SettingManager.LiveStreamingContentHint,
        var quality: SettingManager.CameraImageQuality,
    )

    data class VideoFormat(
        var width: Int,
        var height: Int,
        var fps: Int
    )

    /**
     * Video settings reapplied when a single viewer remains. The defaults are Full HD at 20 fps, 1
     * Mbps, no content hint and normal quality.
     */
    var mTempVideoSettingInfo = TempVideoSettingInfo(
        VideoFormat(
            SettingManager.LiveStreamingMaxResolution.FULL_HD.width(),
            SettingManager.LiveStreamingMaxResolution.FULL_HD.height(),
            SettingManager.LiveStreamingMaxFps.FPS20.value(),
        ),
        SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS,
        SettingManager.LiveStreamingContentHint.ContentHint_None,
        SettingManager.CameraImageQuality.Normal,
    )

    /**
     * Fetches user information synchronously with the token and derives four flags. A failed fetch
     * clears all of them. For example, permissions containing "USE_LIVE_MOBILE" with
     * is_allow_live_sfu_support true make both WebRTC flags true. The VOD flags stay false unless
     * is_allow_vod_support is true and, for the menu, "USE_VOD" is also granted.
     */
    fun getAwsSupport(sharedPreferences: SharedPreferences, token: String) {
        val support = UserInformationDataSource().userInformation(token)
        isLiveAndVodMenuShow = (support is Result.Success) && (support.data.permissions.contains(LIVEANDVOD) && support.data.is_allow_vod_support)
        isWebRtcMenuShow = (support is Result.Success) && (support.data.permissions.contains(WEBRTC) || support.data.permissions.contains(WEBRTC_MOBILE)) && (support.data.is_allow_live_support || support.data.is_allow_live_sfu_support)
        isWebRtcSupport = (support is Result.Success) && (support.data.is_allow_live_support || support.data.is_allow_live_sfu_support)
        isLiveAndVodSupport = (support is Result.Success) && (support.data.is_allow_vod_support)
    }

    var mCameraSerial = ""
    /**
     * Rejected with IllegalSequence when already authorized, unless Live and VOD is enabled or a
     * reconnect is active. A null serial restores normal uploads and reports InitializationError.
     * isLiveAndVodEnabled or isWebRtcEnabled must already be set, or the coroutine only refreshes
     * the support flags.
     */
    fun auth(context: Context, cameraSerial: String?, statusListener: StatusListener, isSfuMode: Boolean = false) {
        if (mStatus != Status.Unauthorized && !isLiveAndVodEnabled && !mIsReconActive) {
            statusListener.onError(ErrorDetail.IllegalSequence)
            return
        } else if (cameraSerial == null) {
            UploadControlHelper.getInstance()
                .checkOneTouchingUpload(UploadControlHelper.UploadState.NORMAL_UPLOAD)
            statusListener.onError(ErrorDetail.InitializationError)
            return
        }
        // These fields are replaced before the token is read and before the network calls, so even
        // a failed auth leaves the new listener and SFU flag in place.
        mCameraSerial = cameraSerial
        mSettingManager = SettingManager(context)
        mStatusListener = statusListener
        mIsSfuMode = isSfuMode

        val settings = EncryptedSharedManager.create(context)

        val token = settings.getString("token", "") ?: run {
            UploadControlHelper.getInstance()
                .checkOneTouchingUpload(UploadControlHelper.UploadState.NORMAL_UPLOAD)
            mStatusListener?.onError(ErrorDetail.InitializationError)
            return
        }

        CoroutineScope(Job() + Dispatchers.IO).launch(Dispatchers.IO) {
            getAwsSupport(settings, token)

            // Live and VOD takes precedence over WebRTC when both are enabled. On success the
            // credentials, certification data and channel info are copied from the data source,
            // and the status becomes Authorized.
            if (isLiveAndVodEnabled) {
                val dataSource = LiveSupportConfigDataSource()
                val result = dataSource.getAuthInfo(token, cameraSerial)
                if (result is Result.Success) {
                    mStatus = Status.Authorized
                    mKvsCredentialInfo = dataSource.mKvsCredentialInfo
                    mAwsCertificationInfo = dataSource.mAwsCertificationInfo
                    mChannelInfo = dataSource.mChannelInfo
                    mStatus = Status.Authorized
                } else {
                    mStatusListener?.onError(ErrorDetail.AuthorizationError)
                }
            } else if (isWebRtcEnabled) {
                // Fetches the region, credentials and signaling channel. connect requires this
                // config to be non-null.
                val result = LiveSupportConfigDataSource().getConfig(token, cameraSerial)

                if (result is Result.Success) {
                    mLiveSupportConfig = result.data

                    // WebRTC SFUモード時はAwsChimeで認証を行う
                    if (isSfuMode && !AwsChime.getInstance().auth(token, statusListener)) return@launch

                    // プッシュ通知オン状態の場合、通知を登録する
                    val appConfig = AppConfig(context)
                    // The setting is nullable. Only an explicit true registers the device for push
                    // notifications.
                    if (WebRtcPushNotificationInfo.isPushNotificationSetting() == true) {
                        subscribeNotification(token, appConfig.deviceToken, appConfig.uuid)
                    }
                    // The status manager is assigned before Authorized is set, so the setter's
                    // cloud report finds a manager. AuthorizationEnd is sent through onError
                    // afterwards to signal completion.
                    mStatusManager = StatusManager(appConfig.uuid, token, result.data.channelInfo.channelName)
                    mStatus = Status.Authorized

                    // IDと認証トークンを保持する
                    mGpsLocationManager = GpsLocationManager(token, result.data.channelInfo.cameraId)

                    // 認証完了を通知する
                    mStatusListener?.onError(ErrorDetail.AuthorizationEnd)
                } else {
                    // On failure, uploads go back to normal and AuthorizationError is reported.
                    // The status is left unchanged.
                    UploadControlHelper.getInstance()
                        .checkOneTouchingUpload(UploadControlHelper.UploadState.NORMAL_UPLOAD)
                    mStatusListener?.onError(ErrorDetail.AuthorizationError)
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun createRecordSession(context: Context) {
        mCameraHelper = UVCCameraHelper.getInstance()
    }

    //Fetch channel info
    fun checkLiveSupportConfig(context: Context, cameraSerial: String?, statusListener: StatusListener) {
        // Replaces the listener even when the fetch later fails or finds no change.
        mStatusListener = statusListener
        val settings = EncryptedSharedManager.create(context)

        val token = settings.getString("token", "") ?: return
        if (cameraSerial == null) {
            return
        }

        //Fetch config details from cloud
        CoroutineScope(Job() + Dispatchers.IO).launch(Dispatchers.IO) {
            val result = LiveSupportConfigDataSource().getConfig(token, cameraSerial)

            if (result is Result.Success) {
                val liveSupportConfig = result.data
                // Only the five connection fields are compared. Before the first config the stored
                // value is null, so every comparison differs and the first successful fetch always
                // counts as a change and notifies the listener.
                if (liveSupportConfig.accessKeyID != mLiveSupportConfig?.accessKeyID
                    || liveSupportConfig.region != mLiveSupportConfig?.region
                    || liveSupportConfig.secretAccessKey != mLiveSupportConfig?.secretAccessKey
                    || liveSupportConfig.sessionToken != mLiveSupportConfig?.sessionToken
                    || liveSupportConfig.channelInfo != mLiveSupportConfig?.channelInfo
                ) {
                    //Set new config details in app
                    mLiveSupportConfig = result.data
                    mStatusListener?.onGetLiveSupportConfigSucceed()
                }

            }
        }
    }

    private fun getCurrentConfiguration(): AndroidCameraMediaSourceConfiguration {
        return AndroidCameraMediaSourceConfiguration(
            AndroidCameraMediaSourceConfiguration.builder()
                .withCameraId(CAMERAID)
                .withEncodingMimeType("video/avc")
                .withHorizontalResolution(WIDTH)
                .withVerticalResolution(HEIGHT)
                .withCameraFacing(FACING)
                .withIsEncoderHardwareAccelerated(true)
                .withFrameRate(FRAMERATE_20)
                .withRetentionPeriodInHours(RETENTION_PERIOD_24_HOURS)
                .withEncodingBitRate(BITRATE_384_KBPS)
                .withCameraOrientation(90)
                .withNalAdaptationFlags(StreamInfo.NalAdaptationFlags.NAL_ADAPTATION_ANNEXB_CPD_AND_FRAME_NALS)
                .withIsAbsoluteTimecode(false)
        )
    }

    /**
     * For phone-camera or wireless mode, it copies the cached angle mode of camera 0. It skips
     * this when the model contains the listed model string or is empty; a null model still copies.
     * For a wired UVC camera, it reads a model value by its fixed id and maps it with fromInt.
     * Values that don't map leave the current angle mode unchanged.
     */
    private fun getCurrentAngleMode(){
        if (isPhoneCameraMode() || !isWiredMode()) {
            val connectedCameraIndex = CameraInformation.getInstance().getCameraInfo(0)
            val model = connectedCameraIndex?.model

            if (model?.contains("WE500") != true && model?.isEmpty() != true) {
                SuperZoomModel.currentCameraAngleInfo.currentAngleMode =
                    CameraSetting.getInstance().getCameraSetting(0)?.angleMode
            }
        } else {
            val cameraHelper = UVCCameraHelper.getInstance()
            mCameraHelper = cameraHelper
            if (cameraHelper != null) {
                // カメラのアングルモード値を取得
                val angleModeValue = cameraHelper.getModelValue(1073758208)
                val cameraAngleMode = SettingManager.CameraAngleMode.fromInt(angleModeValue)
                if (cameraAngleMode != null) {
                    SuperZoomModel.currentCameraAngleInfo.currentAngleMode = cameraAngleMode
                }
            }
        }
    }

    /**
     * Sends the current location to the cloud in a loop, using the token and camera id captured at
     * auth. startSendGpsLocation and stopSendGpsLocation start and cancel the loop through
     * mSendGpsLocationJob.
     */
    internal inner class GpsLocationManager(val token: String, val cameraId: String) {
        var mSendGpsLocationJob: Job? = null

        // 現在位置をCloudへ通知する
        suspend fun setGpsLocation() {
            val mutex = Mutex()
            mutex.withLock {
                val scope = CoroutineScope(Job() + Dispatchers.IO)
                mSendGpsLocationJob = scope.launch(Dispatchers.IO) {
                    // The condition is checked again before each send. Turning GPS off or reaching
                    // Unauthorized ends the loop after the current wait finishes.
                    while (mGpsSettingsState && mStatus != Status.Unauthorized) {
                        val sendTime: Long = System.currentTimeMillis()

                        ConsoleDataSource().sendLocation(token, cameraId, mLocation.latitude, mLocation.longitude)

                        // 送信時から次の時間まで待つ
                        val elapsed = System.currentTimeMillis() - sendTime
                        // The interval counts from the start of a send. With 15 000 ms and a send
                        // taking 2 000 ms, it waits 13 000 ms. A send taking 16 000 ms gives a
                        // negative remainder, so the next send follows at once.
                        if (mSendGpsIntervalTime - elapsed > 0) {
                            delay(mSendGpsIntervalTime - elapsed)
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the shared object in place. The two fields are written separately, so the loop may
     * read a new latitude with an old longitude.
     */
    fun setLocation(latitude: String, longitude: String) {
        mLocation.latitude = latitude
        mLocation.longitude = longitude
    }

    /**
     * A new fix from the location service becomes the location the GPS loop sends next.
     */
    fun sendGpsLocation(latitude: Double, longitude: Double) {
        setLocation(latitude.toString(), longitude.toString())
    }

    /**
     * Branch order matters: the SFU check comes first, then Live and VOD, then P2P WebRTC. The SFU
     * and P2P branches require a fetched config and an Authorized or Disconnected status;
     * otherwise they report IllegalSequence.
     */
    fun connect(context: Context, videoformat: VideoFormat, isReconActive: Boolean) {
        val connectScope = CoroutineScope(Job() + Dispatchers.IO)
        if (isWebRtcEnabled && isSfuMode) {
            mIsReconActive = isReconActive
            if (mLiveSupportConfig != null && (mStatus == Status.Authorized || mStatus == Status.Disconnected)) {
                // Connecting is set before AwsChime.start is launched, so the listener sees the
                // transition even though the meeting starts in the background.
                mStatus = Status.Connecting
                connectScope.launch(Dispatchers.IO) {
                    ConnectLambda(context, this@WebRtc)()
                }
                AwsChime.getInstance().toggleMute(!isLocalAudioEnabled)
                getCurrentAngleMode()
            } else {
                mStatusListener?.onError(ErrorDetail.IllegalSequence)
            }
        } else if(isLiveAndVodEnabled && isLiveAndVodMenuShow) {
            // Requires a successful Live and VOD auth, because the credential and certification
            // fields are dereferenced with !!. The client is created for the fixed AP_NORTHEAST_1
            // region.
            val credentials = BasicSessionCredentials(
                mKvsCredentialInfo!!.accessKeyId,
                mKvsCredentialInfo!!.secretKey,
                mKvsCredentialInfo!!.sessionToken
            )
            val streamName = mAwsCertificationInfo!!.streamName
            val streamArn = mAwsCertificationInfo!!.streamArn

            val awsCredentialsProvider = StaticCredentialsProvider(credentials)

            KinesisVideoAndroidClientFactory.createKinesisVideoClient(
                context, Regions.AP_NORTHEAST_1, awsCredentialsProvider
            )
        } else if (isWebRtcEnabled) {
            mIsReconActive = isReconActive
            if (mLiveSupportConfig != null && (mStatus == Status.Authorized || mStatus == Status.Disconnected)) {

                val awsRegion = mLiveSupportConfig!!.region
                val accessKeyId = mLiveSupportConfig!!.accessKeyID
                val secretAccessKey = mLiveSupportConfig!!.secretAccessKey
                val sessionToken = mLiveSupportConfig!!.sessionToken
                // first() throws NoSuchElementException if the channel has no HTTPS endpoint. The
                // WSS lookup below works the same way.
                val httpsEndpoint = mLiveSupportConfig!!.channelInfo.resourceEndpointList
                    .filter { it.protocol == "HTTPS" }.first()
                    .resourceEndpoint
                val wssEndpoint = mLiveSupportConfig!!.channelInfo.resourceEndpointList
                    .filter { it.protocol == "WSS" }.first()
                    .resourceEndpoint
                val channelArn = mLiveSupportConfig!!.channelInfo.channelARN

                // Create AWS credentials using the provided access key ID, secret access key, and session token
                val credentials = BasicSessionCredentials(
                    accessKeyId,
                    secretAccessKey,
                    sessionToken
                )
                val iceServerList: MutableList<PeerConnection.IceServer> = ArrayList()
                // Public STUN server of the channel's region, as connectSetup adds it
                iceServerList.add(PeerConnection.IceServer.builder("stun:stun.kinesisvideo.$awsRegion.amazonaws.com:443").createIceServer())

                connectScope.launch(Dispatchers.IO) {
                    // Create the signed signaling endpoint of the channel
                    val endpoint =
                        AwsSignalURLGenerator(
                            channelArn,
                            credentials,
                            httpsEndpoint,
                            wssEndpoint,
                            mRole
                        )
                            .awsUrl

                    // The stored ICE server list is replaced with the list built here. Peers
                    // created later read the stored list.
                    mPeerIceServerList.clear()
                    mPeerIceServerList.addAll(iceServerList)

                    // Each connect creates a new EGL base and factory. initConnectParam releases
                    // the EGL base; the previous factory is disposed below, after its tracks and
                    // audio source.
                    mRootEglBase = EglBase.create()
                    val previousFactory = mPeerConnectionFactory
                    mPeerConnectionFactory = PeerConnectionFactory.builder().createPeerConnectionFactory()

                    // The old track is disposed before its source, and both are disposed before
                    // new ones are created from the new factory.
                    mLocalVideoTrack?.dispose()
                    mVideoSource?.dispose()

                    // Not a screencast source. Frames arrive through videoCapturerObserver.
                    mVideoSource = mPeerConnectionFactory?.createVideoSource(false)
                    mLocalVideoTrack = mPeerConnectionFactory?.createVideoTrack(VIDEO_TRACK_ID, mVideoSource)
                    mLocalVideoTrack?.setEnabled(isLocalVideoEnabled)

                    mLocalAudioTrack?.dispose()
                    mAudioSource?.dispose()
                    previousFactory?.dispose()

                    // Get an audio source using the peer connection factory and audio constraints
                    mAudioSource =
                        mPeerConnectionFactory?.createAudioSource(MediaConstraints().apply {
                            optional.add(MediaConstraints.KeyValuePair("echoCancellation", "true"))
                            optional.add(MediaConstraints.KeyValuePair("noiseSuppression", "true"))
                            optional.add(MediaConstraints.KeyValuePair("autoGainControl", "true"))
                        })

                    // Create a local audio track using the peer connection factory and audio source
                    mLocalAudioTrack = mPeerConnectionFactory?.createAudioTrack("KvsAudioTrack", mAudioSource)
                    mLocalAudioTrack?.setEnabled(isLocalAudioEnabled)

                    // Cleared here. onDataChannel assigns it when the viewer opens a channel, and
                    // until then sendResponse sends nothing.
                    mPeerConnectionDataChannel = null

                    // Audio routing and speaker mode are set up before signaling starts, so the
                    // first viewer gets the chosen output.
                    initSpeakerSetting(context)

                    val signalingObserver = object : SignalingServiceWebSocketClient.MessageEventHandler {
                        override fun onSdpOfferReceived(event: Event?) {
                            // Offers are ignored when WebRTC is off or in SFU mode. A known sender
                            // is forgotten only if the current peer's ICE state is DISCONNECTED,
                            // so its renewed offer is handled as new.
                            if (event == null || !isWebRtcEnabled || isSfuMode) return

                            if (!mIsReconActive && mPeerConnectionFoundMap.containsKey(event.senderClientId)) {
                                if (mLocalPeer?.iceConnectionState() == PeerConnection.IceConnectionState.DISCONNECTED) {
                                    mPeerConnectionFoundMap.remove(event.senderClientId)
                                }
                            }
                            // One peer connection serves all offers. It is created only when none
                            // exists, and the first sender id is captured in its observer for the
                            // connected map.
                            if (mLocalPeer == null) {
                                createLocalPeerConnection(event.senderClientId ?: "")
                            }

                            // Recorded before the answer is created, because the answer and
                            // outgoing ICE candidates are addressed to this id.
                            mRecipientClientId = event.senderClientId

                            val sdp = SessionDescription(
                                SessionDescription.Type.OFFER,
                                event.sessionDescription
                            )
                            // The remote offer is applied before createSdpAnswer, which needs it
                            // to build the answer.
                            mLocalPeer?.setRemoteDescription(KinesisVideoSdpObserver(), sdp)

                            // 受信したOfferからAnswerを作成
                            createSdpAnswer()
                        }

                        override fun onSdpAnswerReceived(event: Event?) {
                            if (event == null || !isWebRtcEnabled || isSfuMode) return
                            val sessionDescription = SessionDescription(
                                SessionDescription.Type.ANSWER,
                                event.sessionDescription
                            )
                            mLocalPeer?.setRemoteDescription(KinesisVideoSdpObserver(), sessionDescription)
                        }

                        override fun onICECandidateReceived(event: Event?) {
                            if (event == null) return
                            // The payload is JSON with "sdpMid", "sdpMLineIndex" and "candidate".
                            // A missing key or a non-integer index makes org.json throw
                            // JSONException.
                            val jsonObject = JSONObject(String(event.data))
                            val sdpMid = jsonObject.getString("sdpMid")
                            val sdpMLineIndex = jsonObject.getInt("sdpMLineIndex")
                            val sdp = jsonObject.getString("candidate")
                            val iceCandidate = IceCandidate(sdpMid, sdpMLineIndex, sdp)

                            // Outgoing candidates go to whichever viewer sent the most recent
                            // candidate or offer.
                            mRecipientClientId = event.senderClientId

                            checkAndAddIceCandidate(event, iceCandidate)
                        }

                        override fun onException(e: Exception?) {
                            mStatusListener?.onError(ErrorDetail.SignalingError)
                        }
                    }

                    // The client is stored only after connect returns. Candidates gathered before
                    // that have no client to send through.
                    val signalingClient = SignalingServiceWebSocketClient(endpoint, signalingObserver, this@WebRtc)
                    signalingClient.connect()
                    mSignalingClient = signalingClient
                }

                // Runs right away, without waiting for the signaling connection or a viewer.
                getCurrentAngleMode()
            } else {
                mStatusListener?.onError(ErrorDetail.IllegalSequence)
            }
        }
    }


    /**
     * Compares the part before the first "_" with each connected key as a prefix. For example,
     * "abc_1" gives "abc", which matches a connected "abc_2" and also "abcd_9". Input with no "_"
     * is compared whole.
     */
    internal fun checkMultiBySameId(input: String): Boolean {
        var isCheckMulti = false // 重複チェック用フラグ
        val id = input.substringBefore("_")

        val keys = mPeerConnectionConnectedMap.keys
        if (keys.isNotEmpty()) {
            keys.forEach {
                if (it.startsWith(id)) {
                    isCheckMulti = true
                }
            }
        }
        return isCheckMulti
    }

    /**
     * Does nothing when unauthorized. Tears down connection objects and ends the SFU meeting, but
     * keeps the listener and config, so connect can be called again from Disconnected.
     */
    fun disconnect() {
        if (mStatus == Status.Unauthorized) {
            return
        }

        if (isSfuMode) {
            AwsChime.getInstance().endMeeting()
        }

        initConnectParam()
        mStatus = Status.Disconnected
    }

    /**
     * Full teardown. Setting Unauthorized runs the setter while the listener is still registered,
     * so it receives Unauthorized before it is dropped. The config is cleared, so auth is needed
     * again.
     */
    fun finalize() {
        if (mStatus == Status.Unauthorized) {
            return
        }

        if (isSfuMode) {
            AwsChime.getInstance().finalize()
        }

        initConnectParam()
        mStatus = Status.Unauthorized
        mStatusListener = null
        mLiveSupportConfig = null
        resetRemotePointerSelectMap()
    }

    // 接続に必要なオブジェクト類のインスタンス破棄
    private fun initConnectParam() {
        mRootEglBase?.release()
        mRootEglBase = null

        mPeerConnectionFoundMap.values.forEach { peerConnection ->
            peerConnection.dispose()
        }

        mLocalPeer = null
        mSignalingClient?.disconnect()
        mSignalingClient = null

        mPeerConnectionFoundMap.clear()
        mPeerConnectionConnectedMap.clear()
        mPendingIceCandidatesMap.clear()

        mVideoSource = null
        mPeerConnectionDataChannel = null
        mP2pStreamAudioTrack = null

        CoroutineScope(Job() + Dispatchers.IO).launch(Dispatchers.IO) {
            // 自動露出制御をカメラ側で行う
            if (isPhoneCameraMode()) {
                // スマートフォンカメラのタッチオートフォーカス/AE設定
                mStatusListener?.onSetTouchAeControlPhoneCameraModel(false)
            } else {
                // 有線モデルかどうか
                if (isWiredMode()) {
                    // 有線モデル
                    cameraController.setTouchAeControl(false)
                } else {
                    cameraController.setTouchAeControlWirelessModel(false)
                }
            }
            cameraController.setTouchAEState(false)
        }
    }

    /**
     * Serializes the controller's status for the current cloud version with Gson.
     */
    fun getStatusStr(): String {
        val status = Gson().toJson(
            ServerRequestJsonParser.getStatus(mCloudVersion.value)
        )
        return status
    }

    /**
     * Both tracks are attached under the same stream id, so the viewer sees them as one stream.
     * The audio track is added only if the stream really holds one.
     */
    private fun addStreamToLocalPeer() {
        //creating local mediastream
        val stream = mPeerConnectionFactory?.createLocalMediaStream("KvsLocalMediaStream")
        if (stream != null) {
            stream.addTrack(mLocalVideoTrack)
            mLocalPeer?.addTrack(stream.videoTracks.get(0), listOf(stream.getId()))
            stream.addTrack(mLocalAudioTrack)
            if (stream.audioTracks.size > 0) {
                mLocalPeer?.addTrack(stream.audioTracks.get(0), listOf(stream.getId()))
            }
        }
    }

    /**
     * RTC settings: one bundled transport, Unified Plan, continual ICE gathering, ECDSA
     * certificates, required RTCP mux and TCP candidates. The sender id is captured for the
     * connected-map entry.
     */
    internal fun createLocalPeerConnection(senderClientId: String = "") {
        // Create a local peer connection
        val rtcConfig = PeerConnection.RTCConfiguration(mPeerIceServerList)
        rtcConfig.apply {
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            keyType = PeerConnection.KeyType.ECDSA
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        }

        mLocalPeer = mPeerConnectionFactory?.createPeerConnection(
            rtcConfig, object : PeerConnection.Observer {
                override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
                    signalState = signalingState
                }

                override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
                    iceConnectState = iceConnectionState
                    when (iceConnectionState) {
                        // CONNECTED records the peer and sets Connected. DISCONNECTED only removes
                        // the map entry; the status is left unchanged.
                        PeerConnection.IceConnectionState.CONNECTED -> {
                            mLocalPeer?.let { mPeerConnectionConnectedMap[senderClientId] = it }
                            mStatus = Status.Connected
                        }
                        PeerConnection.IceConnectionState.DISCONNECTED -> {
                            mPeerConnectionConnectedMap.remove(senderClientId)
                        }
                        else -> Unit
                    }
                }

                override fun onIceConnectionReceivingChange(b: Boolean) {}
                override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {}

                override fun onIceCandidate(iceCandidate: IceCandidate) {
                    // Every locally gathered candidate is sent through signaling to
                    // mRecipientClientId. With continual gathering this can go on after
                    // connecting.
                    mSignalingClient?.sendIceCandidate(createIceCandidateMessage(iceCandidate))
                }

                override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {}

                override fun onAddStream(mediaStream: MediaStream) {}

                override fun onRemoveStream(mediaStream: MediaStream) {}

                // The viewer opens the channel. Each message's bytes are copied out of the buffer
                // and run as a command under the P2P attendee id.
                override fun onDataChannel(dataChannel: DataChannel) {
                    mPeerConnectionDataChannel = dataChannel
                    dataChannel.registerObserver(object : DataChannel.Observer {
                        override fun onBufferedAmountChange(previousAmount: Long) {}
                        override fun onStateChange() {}
                        override fun onMessage(buffer: DataChannel.Buffer) {
                            val bytes = ByteArray(buffer.data.remaining())
                            buffer.data.get(bytes)
                            webCommandExecute(bytes, FIXED_MEETING_ID_P2P)
                        }
                    })
                }

                override fun onRenegotiationNeeded() {}

                // The remote audio track is kept so setSpeakerMode can mute or unmute the viewer's
                // audio in P2P.
                override fun onTrack(transceiver: RtpTransceiver?) {
                    // NOTE: 通話ボタンを制御する場合は以下が必須
                    if (transceiver?.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                        mP2pStreamAudioTrack = transceiver.receiver.track() as AudioTrack?
                    }
                }
            }
        )

        mLocalPeer?.getStats { statsReport ->
            statsReport?.statsMap?.entries?.forEach { }
        }
        // Local tracks are added right after creation, before the offer is applied, so the answer
        // can include them.
        addStreamToLocalPeer()
    }

    /*
    * H264 HW codecへの切替判定
    * SDP文字列変更
    * */
    fun changePriorityH264HWCodec(sdpStr: String): String {
        // Moves an H264 Main level 3.1 payload type to the front of the video m-line. Example:
        // rtpmap lines for H264 102 and 104, an fmtp Main line for 104, and "m=video 9
        // UDP/TLS/RTP/SAVPF 96 102 104" give "m=video 9 UDP/TLS/RTP/SAVPF 104 96 102". All other
        // lines are kept.
        val sdpCrLf : String = "\r\n"
        val tRegex : Regex = Regex(REGEX_H264_RTPMAP)
        val tRegexMain : Regex = Regex(REGEX_H264_MAIN_LV3P1_FMTP)

        // The SDP is split on CRLF and joined back with CRLF at the end, so untouched lines keep
        // their separators.
        val tSdpCrLfFis : MutableList<String> = sdpStr.split(sdpCrLf).toMutableList()

        // n codecs(rtpmap)の取得
        var h264RtpMapList : List<Pair<String, Boolean>>
                = tRegex.findAll(sdpStr).map { matchResult -> Pair(matchResult.groupValues[1], false) }.toList()
        // The map keeps rtpmap order, so when several payload types qualify, the first Main one
        // listed wins.
        var h264RtpMaps = h264RtpMapList.toMap().toMutableMap()

        // having fmtp再設定 - profile-level-id=4d001f(main_level3.1)を設定しているもの
        tRegexMain.findAll(sdpStr).forEach { result ->
            if(h264RtpMaps.containsKey(result.groupValues[1])) {
                h264RtpMaps[result.groupValues[1]] = true
            }
        }

        // 新しい配列に対応するcodecのみ格納
        var tmpH264RtpMapList : List<Pair<String, Boolean>> = h264RtpMaps.filter { (_, values) ->  values == true }.toList()
        // With no H264 payload advertising Main level 3.1, the SDP is returned unchanged.
        var tmpH264Codec :String = tmpH264RtpMapList.map { pair -> pair.first }.firstOrNull() ?: return sdpStr

        // m=video行の検索
        var mVideoIdx :Int = tSdpCrLfFis.indexOfFirst { target ->  target.startsWith("m=video") }

        if(mVideoIdx != -1) {
            // assigned codecs再設定
            var curAssignedCodecs : MutableList<String> = tSdpCrLfFis[mVideoIdx].split(" ").toMutableList().drop(2).toMutableList()
            val firstChangePoint = curAssignedCodecs.indexOfFirst { it.toIntOrNull() == null }
            // Rewrites only when a non-numeric protocol token exists with at least one payload
            // type after it. The chosen type leads, and the rest keep their order without
            // duplicates.
            if(firstChangePoint != -1 && (firstChangePoint+1) < curAssignedCodecs.size) {
                val changeUdpTransPortCondition = curAssignedCodecs[firstChangePoint]
                val changeMLineCondition = curAssignedCodecs.subList(firstChangePoint +1, curAssignedCodecs.size).map { mLine -> mLine.toInt() }
                tSdpCrLfFis[mVideoIdx] = "m=video 9 " + changeUdpTransPortCondition + " " + (mutableListOf(tmpH264Codec.toInt())
                    .apply {
                        val changeCondition = changeMLineCondition.filter { changeCondition -> changeCondition != tmpH264Codec.toInt() }
                        addAll(changeCondition)
                    } ).joinToString(" ")
            }
        }
        return tSdpCrLfFis.joinToString(sdpCrLf)
    }


    /**
     * Decodes the request as UTF-8 and runs it on IO. The completion handler sends the result only
     * when it is non-empty, so commands that return nothing, or that were cancelled, send no
     * reply.
     */
    fun webCommandExecute(bytes: ByteArray, attendeeId: String) {
        val requestStr = String(bytes, Charsets.UTF_8)
        var result = ""
        var operationJob: Job? = null
        operationJob = CoroutineScope(Job() + Dispatchers.IO).launch(Dispatchers.IO) {
            result = cameraController.execute(requestStr, attendeeId)
        }
        operationJob?.invokeOnCompletion {
            if (result.isNotEmpty()) {
                sendResponse(result)
            }
        }
    }

    // DataChannelを通してコマンド結果を返す
    internal fun sendResponse(responseJsonStr: String) {
        if (isSfuMode) {
            AwsChime.getInstance().sendMessage(responseJsonStr)
        } else {
            val bytes = responseJsonStr.encodeToByteArray()
            val buffer = ByteBuffer.allocateDirect(bytes.size)
            buffer.put(bytes)
            (buffer as Buffer).flip()
            mPeerConnectionDataChannel?.send(DataChannel.Buffer(buffer, false))
        }
    }

    /**
     * Builds the candidate JSON, with sdpMLineIndex written as a string, and encodes it in
     * URL-safe Base64 with no padding or line breaks. The candidate must not be null. The
     * recipient is the current mRecipientClientId.
     */
    internal fun createIceCandidateMessage(iceCandidate: IceCandidate?): Message {
        val iceCandidateObject = """
            {
               "candidate": "${iceCandidate!!.sdp}",
               "sdpMid": "${iceCandidate.sdpMid}",
               "sdpMLineIndex": "${iceCandidate.sdpMLineIndex}"
            }
            """.trimIndent()
        val senderClientId: String? = mRecipientClientId

        val encodedData = Base64.encode(
            iceCandidateObject.toByteArray(Charsets.UTF_8),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        ).toString(Charsets.UTF_8)
        return Message("ICE_CANDIDATE", senderClientId, "", encodedData)
    }


    private fun createVideoCapturer(): VideoCapturer {
        val enumerator = Camera1Enumerator(false)
        val deviceNames = enumerator.deviceNames

        // Use the first back facing camera
        val backCameraName = deviceNames
            .filter { enumerator.isBackFacing(it) }
            .first()
        return enumerator.createCapturer(backCameraName, null)
    }

    /**
     * Adds queued candidates in arrival order to the client's answered peer, then removes the map
     * entry. Callers must first put the client into mPeerConnectionFoundMap, or the !! lookup
     * throws.
     */
    internal fun handlePendingIceCandidates(clientId: String) {
        val candidates = mPendingIceCandidatesMap[clientId]

        // Loop through the queue of IceCandidates for a particular clientId, add the candidate to the
        // peer connection, and remove the candidate from the queue
        while (candidates != null && !candidates.isEmpty()) {
            val iceCandidate = candidates.peek()
            mPeerConnectionFoundMap[clientId]!!.addIceCandidate(iceCandidate)
            candidates.remove()
        }
        // Once all pending ICE Candidates are added, remove the clientId from the map
        mPendingIceCandidatesMap.remove(clientId)
    }


    /**
     * On success, the SDP may be reordered for hardware H264 before it becomes the local
     * description. The answer is then sent, and only after that is the peer registered under the
     * recipient id and its queued candidates flushed.
     */
    internal fun createSdpAnswer() {
        // Create an SDP answer using the peer connection object
        mLocalPeer?.createAnswer(object : KinesisVideoSdpObserver() {
            override fun onCreateSuccess(sdp: SessionDescription?) {
                super.onCreateSuccess(sdp)
                val sdpDescription: String? =
                    if (H264HwEncoderInspector.isH264HwEncodeEnable) {
                        changePriorityH264HWCodec(sdp?.description ?: "")
                    } else {
                        sdp?.description
                    }

                // Set the local description of the peer connection
                mLocalPeer?.setLocalDescription(KinesisVideoSdpObserver(), SessionDescription(sdp?.type, sdpDescription))

                val message: Message = Message.createAnswerMessage(sdp, mIsMaster, mRecipientClientId)
                mSignalingClient?.sendSdpAnswer(message)

                mPeerConnectionFoundMap[mRecipientClientId!!] = mLocalPeer!!
                handlePendingIceCandidates(mRecipientClientId!!)
            }

            override fun onSetSuccess() {
                super.onSetSuccess()
            }

            override fun onCreateFailure(error: String?) {
                super.onCreateFailure(error)
            }

            override fun onSetFailure(error: String?) {
                super.onSetFailure(error)
            }
        }, MediaConstraints())
    }


    /**
     * Until a client's answer registers its peer, candidates are queued. For example, two
     * candidates from "v1" before the answer form a two-item queue, and later ones go straight to
     * the peer.
     */
    internal fun checkAndAddIceCandidate(event: Event?, iceCandidate: IceCandidate) {
        if (event == null) {
            return
        }
        val senderClientId = event.senderClientId
        if (!mPeerConnectionFoundMap.containsKey(senderClientId)) {
            if (mPendingIceCandidatesMap.containsKey(senderClientId)) {
                val iceCandidateQueue = mPendingIceCandidatesMap[senderClientId]
                if (iceCandidateQueue != null) {
                    iceCandidateQueue.add(iceCandidate)
                }
                mPendingIceCandidatesMap[senderClientId] = iceCandidateQueue!!
            } else {
                val iceCandidates: Queue<IceCandidate> = LinkedList()
                iceCandidates.add(iceCandidate)
                mPendingIceCandidatesMap[senderClientId] = iceCandidates
            }
        } else {
            val iceCandidateObj = mPeerConnectionFoundMap[senderClientId]
            if (iceCandidateObj != null) {
                iceCandidateObj.addIceCandidate(iceCandidate)
            }
        }
    }

    /**
     * Off stops Bluetooth SCO, turns the loudspeaker off and mutes the P2P remote audio. Normal
     * uses earpiece or Bluetooth with audio on. Bottom uses the loudspeaker. Nothing happens until
     * initSpeakerSetting has fetched the AudioManager, and exceptions are ignored.
     */
    fun setSpeakerMode(type: ToggleTriState.Status, bluetooth: Boolean) {
        mLocalSpeakerMode = type
        mBtFlg = bluetooth
        //　スピーカーモードの変更
        try {
            when (type) {
                ToggleTriState.Status.Off -> {
                    mAudioManager?.let {
                        if (bluetooth) {
                            it.stopBluetoothSco()
                        }
                        it.isSpeakerphoneOn = false
                        if (!isSfuMode) {
                            mP2pStreamAudioTrack?.setEnabled(false)
                        }
                    }
                }
                ToggleTriState.Status.Normal -> {
                    mAudioManager?.let {
                        it.isSpeakerphoneOn = false
                        if (bluetooth) {
                            it.startBluetoothSco()
                        }
                        if (!isSfuMode) {
                            mP2pStreamAudioTrack?.setEnabled(true)
                        }
                    }
                }
                ToggleTriState.Status.Bottom -> {
                    mAudioManager?.let {
                        if (bluetooth) {
                            it.stopBluetoothSco()
                        }
                        it.isSpeakerphoneOn = true
                        if (!isSfuMode) {
                            mP2pStreamAudioTrack?.setEnabled(true)
                        }
                    }
                }
                else -> Unit
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Registers the device token and uuid with the cloud on the Default dispatcher and returns the
     * call's Result.
     */
    private suspend fun subscribeNotification(
        token: String,
        deviceToken: String,
        uuid: String
    ): Result<SetMobileTokenResult> = withContext(Dispatchers.Default) {
        ConsoleDataSource().setMobileToken(
            token,
            deviceToken,
            uuid,
            1
        )
    }

    /**
     * Needs a saved token and app config. On success, mStatus is assigned to itself so the setter
     * reports the current state again. While Unauthorized, the setter's guard ignores that
     * assignment.
     */
    fun subscribeNotificationManually() {
        val token = WebRtcPushNotificationInfo.getToken()
        if (token == "") return
        val settings = WebRtcPushNotificationInfo.getAppConfig() ?: return

        CoroutineScope(Job() + Dispatchers.IO).launch(Dispatchers.IO) {
            val result = subscribeNotification(token, settings.deviceToken, settings.uuid)

            // 登録に成功した場合は現在のステータスを再通知する
            if (result is Result.Success) {
                mStatus = mStatus
            }
        }
    }

    /**
     * Unregisters this device's uuid in the background. It returns without doing anything when no
     * token or config has been saved.
     */
    fun unsubscribeNotification() {
        val token = WebRtcPushNotificationInfo.getToken()
        if (token == "") return
        val settings = WebRtcPushNotificationInfo.getAppConfig() ?: return

        CoroutineScope(Job() + Dispatchers.IO).launch {
            ConsoleDataSource().setMobileTokenUnsubscribeNotification(token, settings.uuid)
        }
    }

    /**
     * Cancels the GPS loop asynchronously, so a send already in progress may still finish.
     */
    fun stopSendGpsLocation() {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            var started = mGpsLocationManager?.mSendGpsLocationJob?.isActive ?: false
            if (started) {
                mGpsLocationManager?.mSendGpsLocationJob?.cancel()
                mGpsLocationManager?.mSendGpsLocationJob = null
            }
        }
    }

    /**
     * Returns at once when GPS is off. Otherwise it cancels any running loop and starts a new one.
     * Nothing starts until auth has created the GPS manager.
     */
    fun startSendGpsLocation() {
        if (!mGpsSettingsState) {
            return
        } else {
            CoroutineScope(Job() + Dispatchers.IO).launch {
                var started = mGpsLocationManager?.mSendGpsLocationJob?.isActive ?: false
                if (started) {
                    mGpsLocationManager?.mSendGpsLocationJob?.cancel()
                    mGpsLocationManager?.mSendGpsLocationJob = null
                }
                mGpsLocationManager?.setGpsLocation()
            }
        }
    }

    /**
     * A missing preference counts as wired mode.
     */
    internal fun isWiredMode(): Boolean {
        return XacApplication.context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            .getBoolean("ConnectionMode", true)
    }

    /**
     * Any non-zero smartphone_mode value counts as phone-camera mode, and a missing value counts
     * as off.
     */
    internal fun isPhoneCameraMode(): Boolean {
        return XacApplication.context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            .getInt("smartphone_mode", 0) != 0
    }

    /**
     * Gets the AudioManager once and reuses it. P2P switches to communication mode, and the
     * remembered speaker mode and Bluetooth flag are applied again.
     */
    internal fun initSpeakerSetting(context: Context) {
        if (mAudioManager == null) {
            mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        if (!isSfuMode) {
            setAudioMode(true)
        }
        setSpeakerMode(mLocalSpeakerMode, mBtFlg)
    }

    fun setAudioMode(isCommunication: Boolean) {
        mAudioManager?.mode =
            if (isCommunication) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
    }

    data class ResponseJson(
        val type: String,
        val data: ResponseDataJson,
        val id: String,
    )
    data class ResponseJsonSfu(
        val type: String,
        val data: ResponseDataJson,
        val id: String,
        val attendeeId: String,
    )

    data class ResponseDataJson(
        val command: String,
        val result: String,
    )

    /**
     * SFU replies add the local attendee id from AwsChime. P2P replies leave it out.
     */
    internal fun responseJsonObject(command: String, result: String, id: String): Any {
        return if(isSfuMode) {
            ResponseJsonSfu(
                "response",
                ResponseDataJson(command, result),
                id,
                AwsChime.getInstance().attendeeId())
        } else {
            ResponseJson(
                "response",
                ResponseDataJson(command, result),
                id)
        }
    }

    /**
     * Restarts a running status loop so a report with the current state is sent at once. Nothing
     * happens unless connected.
     */
    fun onAppStateChange() {
        // 接続していなければ何もしません
        if (mStatus != Status.Connected) {
            return
        }

        if (isAppStatusNotifyActive()) {
            stopAppStatusNotify()
            startAppStatusNotify()
        }
    }

    /**
     * Once started, it reports the app state right away and then every 30 s. It stops when there
     * is no status manager token or when a report fails.
     */
    inner class AppStatusNotifyCloudManager {
        var mStatusChangeJob: Job? = null

        suspend fun notifyStatusStart() {
            val webRtc = this@WebRtc
            val mutex = Mutex()
            mutex.withLock {
                // Launches only while a manager is still registered, so a stop that cleared it
                // first prevents the loop.
                if (webRtc.mAppStatusNotifyCloudManager != null) {
                    mStatusChangeJob = CoroutineScope(Job() + Dispatchers.IO).launch {
                        while (true) {
                            val token = webRtc.mStatusManager?.token ?: break
                            val res = ConsoleDataSource().notifyAppStatus(
                                token,
                                webRtc.mStatus.toCloudStatusString()
                            )
                            if (res !is Result.Success) {
                                break
                            }

                            delay(NOTIFY_STATE_TIME)
                        }
                    }
                }
            }
        }
    }

    var mAppStatusNotifyCloudManager: AppStatusNotifyCloudManager? = null

    /**
     * Sends connection changes to the cloud with the uuid, token and channel captured at auth.
     * Nothing is sent when the push notification setting is null or false.
     */
    internal inner class StatusManager(val uuid: String, val token: String, val channelName: String) {
        var mStatusChangeJob: Job? = null

        suspend fun setConnectStatus(status: Status) {
            val webRtc = this@WebRtc
            val mutex = Mutex()
            mutex.withLock {
                val isSetting = WebRtcPushNotificationInfo.isPushNotificationSetting() ?: return

                if (webRtc.mStatusManager == null) {
                    return
                }

                val lockJob = CoroutineScope(Job() + Dispatchers.IO)
                mStatusChangeJob = lockJob.launch(Dispatchers.IO) {
                    if (!isSetting) {
                        return@launch
                    }

                    ConsoleDataSource().setConnectStatus(
                        token,
                        uuid,
                        status.toCloudStatusString(),
                        channelName
                    )
                }
            }
        }
    }

    /**
     * Skipped when a loop is already running or on Version1. A new manager replaces any earlier
     * one.
     */
    private fun startAppStatusNotify() {
        if (isAppStatusNotifyActive()) return
        // Version1では送信しない
        if (mCloudVersion == CloudVersion.Version1) return
        mAppStatusNotifyCloudManager = AppStatusNotifyCloudManager()
        CoroutineScope(Job() + Dispatchers.IO).launch {
            mAppStatusNotifyCloudManager!!.notifyStatusStart()
        }
    }

    // APP_STATUS_NOTIFYが既に動いている場合はtrue
    private fun isAppStatusNotifyActive(): Boolean {
        // True only while the registered manager's job is active. A finished loop counts as
        // inactive and can be started again.
        if (mAppStatusNotifyCloudManager == null) {
            return false
        }
        return mAppStatusNotifyCloudManager?.mStatusChangeJob?.isActive ?: false
    }

    /**
     * Cancels the job and unregisters the manager. With no manager it returns at once.
     */
    private fun stopAppStatusNotify() {
        val manager = mAppStatusNotifyCloudManager ?: return
        manager.mStatusChangeJob?.takeIf { it.isActive }?.cancel()
        manager.mStatusChangeJob = null
        mAppStatusNotifyCloudManager = null
    }

    /**
     * Removes every attendee's pointer and keeps only the P2P default entry.
     */
    private fun resetRemotePointerSelectMap() {
        mRemotePointerSelectMap.clear()
        mRemotePointerSelectMap[FIXED_MEETING_ID_P2P] = DEFAULT_REMOTE_POINTER_SELECT
    }

    internal fun getRemotePointerSelect(attendeeId: String): ServerRequestJsonParser.RemotePointerSelect {
        return mRemotePointerSelectMap[attendeeId] ?: DEFAULT_REMOTE_POINTER_SELECT
    }

}
