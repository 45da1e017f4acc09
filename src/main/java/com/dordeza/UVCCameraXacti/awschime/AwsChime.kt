/*
 * Joins an Amazon Chime SDK meeting for the app's WebRtc layer and feeds camera frames into it.
 * auth fetches meeting info with a token. startMeeting then fetches join info on an IO coroutine,
 * builds a DefaultMeetingSession, registers this object as audio/video and data-message observer,
 * and starts it. The SDK callbacks then drive WebRtc.instance.mStatus and apply the initial mute
 * and video state. Frames reach ChimeLocalVideoSource as NV21 or Bitmap, are converted to I420
 * (1080p shrunk to 720p) or RGBA, and are pushed to the SDK's sinks. endMeeting reports the
 * departure to the server and stops media; auth must come before startMeeting.
 */
package com.dordeza.UVCCameraXacti.awschime

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.LocalVideoConfiguration
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.RemoteVideoSource
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoContentHint
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRotation
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSink
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSource
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer.VideoFrameI420Buffer
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer.VideoFrameRGBABuffer
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.amazonaws.services.chime.sdk.meetings.session.MeetingFeatures
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.encoder.utils.yuv.NV21Utils
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * Singleton, reached through getInstance, that observes the one session it creates; its fields
 * carry state from auth through startMeeting to endMeeting and the stop callbacks.
 */
class AwsChime private constructor() : AudioVideoObserver,
    DataMessageObserver {
    /**
     * Set by auth and used for the join and leave requests; while null, startMeeting reports
     * IllegalSequence and endMeeting returns early.
     */
    private var mToken: String? = null
    /**
     * Server meeting info from auth; supplies media URLs, meeting id and the data-message topic,
     * and is cleared only by finalize.
     */
    private var mMeetingInfo: MultiMeetingInfo? = null
    /**
     * Join result from startMeeting; cleared by initParam and after a leave request, and
     * attendeeId() returns an empty string while it is null.
     */
    private var mMeetingJoinInfo: MultiMeetingJoinInfo? = null
    private var mStatusListener: WebRtc.StatusListener? = null
    var chimeLocalVideoSource: ChimeLocalVideoSource? = null
    /**
     * Read only by statLocalVideo; while false, local video comes from chimeLocalVideoSource
     * instead of the SDK's own camera capture.
     */
    private var sendInCameraSource = false
    /**
     * Non-null from startMeeting until initParam runs on audio stop; most public methods become
     * no-ops while it is null.
     */
    private var meetingSession: DefaultMeetingSession? = null
    private val logger = ConsoleLogger(LogLevel.DEBUG)
    /**
     * IO scope used by startMeeting for the join request.
     */
    val scope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * True when the last leave request returned Result.Error; notifyLeaveMeetingToWebRetry resends
     * the leave only while it is set.
     */
    private var mNotifyLeaveMeetingToWebError: Boolean = false

    // ByteBufferを事前に作成して使いまわす
    private val byteBufferPoolsY = ByteBufferPool()
    /**
     * ByteBufferPool.get reuses only the most recently released buffer, so Y-plane and chroma-plane
     * buffers are kept in separate pools to keep their sizes apart.
     */
    private val byteBufferPoolsUV = ByteBufferPool()


    /**
     * Reuses direct buffers last-in first-out; a buffer handed out by get becomes reusable only
     * after release.
     */
    class ByteBufferPool : Pool {
        private val available = ArrayList<ByteBuffer>()
        private val inUse = ArrayList<ByteBuffer>()

        // Allocates a new direct buffer when none is free or the most recently released one is
        // smaller than size; otherwise returns that one, e.g. get(230400) after releasing a
        // 230400-byte buffer returns that same buffer.
        override fun get(size: Int): ByteBuffer {
            return if (available.isEmpty() || available[available.size - 1].capacity() < size) {
                ByteBuffer.allocateDirect(size).apply {
                    inUse.add(this@apply)
                }
            } else {
                available.removeAt(available.size - 1).apply {
                    inUse.add(this@apply)
                }
            }
        }

        override fun release(buffer: ByteBuffer) {
            // clear() resets position to 0 and limit to capacity so the next put writes from the
            // start; old bytes are not zeroed.
            buffer.clear()
            inUse.remove(buffer)
            available.add(buffer)
        }

        // Forgets every buffer; a later release still adds its buffer to available.
        override fun clear() {
            available.clear()
            inUse.clear()
        }
    }

    private val DEBUG_FRAME = false

    /**
     * 認証
     * TokenでMeeting情報を取得する
     */
    fun auth(token: String, statusListener: WebRtc.StatusListener?): Boolean {
        LogUtil.i(TAG, "auth start ")
        mStatusListener = statusListener
        mToken = token
        // mToken was assigned on the line above, so the !! cannot throw here.
        when (val result = MultiMeetingDataSource().meetingInfo(mToken!!)) {
            is Result.Success -> {
                mMeetingInfo = result.data
            }

            else -> {
                onAuthorizationError()
                return false
            }
        }
        return true
    }

    /**
     * Resets the one-touch upload state to NORMAL_UPLOAD before reporting AuthorizationError to
     * the listener.
     */
    private fun onAuthorizationError(): Boolean {
        LogUtil.i(TAG, "onSignalingError ")
        UploadControlHelper.getInstance().checkOneTouchingUpload(UploadControlHelper.UploadState.NORMAL_UPLOAD)
        mStatusListener?.onError(WebRtc.ErrorDetail.AuthorizationError)
        return false
    }

    /**
     * Meeting 開始
     * 上記 auth() を実行し、その後にMeetingへの接続を開始する
     */
    suspend fun startMeeting(context: Context) {
        LogUtil.i(TAG, "startMeeting")
        // Both values come from auth, so calling this first is reported as an illegal sequence
        // rather than attempted.
        if (mToken == null || mMeetingInfo == null) {
            mStatusListener?.onError(WebRtc.ErrorDetail.IllegalSequence)
            return
        }

        // 接続タイムアウトで Unauthorized から再度リトライする場合、
        // WEB側に【強制終了処理】しに行く
        notifyLeaveMeetingToWebRetry()

        // The join request runs on the IO scope and job.join suspends until it finishes; on
        // failure mMeetingJoinInfo is left unchanged, so the check below stops only when no join
        // info exists.
        val job = scope.launch {
            when (val result =
                MultiMeetingDataSource().joinMeeting(mToken!!, mMeetingInfo!!.meetingId)) {
                is Result.Success -> {
                    mMeetingJoinInfo = result.data
                }

                else -> {
                    // Unauthorized makes endMeeting skip the leave request and counts as not
                    // Connected for notifyLeaveMeetingToWebRetry.
                    WebRtc.instance.mStatus = WebRtc.Status.Unauthorized
                    onAuthorizationError()
                }
            }
        }

        job.join()
        if (mMeetingJoinInfo == null) {
            return
        }

        // Maps the server's meeting and join info one-to-one onto the SDK types that
        // MeetingSessionConfiguration expects.
        val mediaPlacement = MediaPlacement(
            audioFallbackUrl = mMeetingInfo!!.audioFallbackUrl,
            audioHostUrl = mMeetingInfo!!.audioHostUrl,
            signalingUrl = mMeetingInfo!!.signalingUrl,
            turnControlUrl = mMeetingInfo!!.turnControlUrl,
            eventIngestionUrl = mMeetingInfo!!.eventIngestionUrl
        )
        val meeting = Meeting(
            externalMeetingId = mMeetingInfo!!.externalMeetingId,
            mediaPlacement = mediaPlacement,
            mediaRegion = mMeetingInfo!!.mediaRegion,
            meetingId = mMeetingInfo!!.meetingId,
            meetingFeatures = MeetingFeatures()
        )
        val attendee = Attendee(
            attendeeId = mMeetingJoinInfo!!.attendeeId,
            externalUserId = mMeetingJoinInfo!!.externalUserId,
            joinToken = mMeetingJoinInfo!!.joinToken
        )
        val createMeetingResponse = CreateMeetingResponse(meeting = meeting)
        val createAttendeeResponse = CreateAttendeeResponse(attendee = attendee)
        val configuration = MeetingSessionConfiguration(
            createMeetingResponse = createMeetingResponse,
            createAttendeeResponse = createAttendeeResponse
        )
        meetingSession = DefaultMeetingSession(
            configuration = configuration,
            logger = logger,
            context = context
        )

        // Observers are registered before start() so this object receives the session's earliest
        // audio, video and data-message callbacks.
        meetingSession?.audioVideo?.addAudioVideoObserver(this)
        // defaultTopicName のデータメッセージを受信する
        meetingSession?.audioVideo?.addRealtimeDataMessageObserver(
            mMeetingInfo!!.defaultTopicName, this
        )
        meetingSession?.audioVideo?.start()

        // The source is created once and kept until initParam clears it; statLocalVideo
        // dereferences it with !! when sendInCameraSource is false.
        if (chimeLocalVideoSource == null) {
            chimeLocalVideoSource = ChimeLocalVideoSource()
        }

        job.cancel()
    }

    /**
     * Sends the leave with the token and leavingAttendeeId, by default the current attendeeId()
     * (empty when not joined), and records whether it failed, for the retry path.
     */
    private fun notifyLeaveMeetingToWeb(token: String, leavingAttendeeId: String = attendeeId()) {
        val result = MultiMeetingDataSource().leaveMeeting(
            token,
            leavingAttendeeId
        )
        mNotifyLeaveMeetingToWebError = (result is Result.Error)
        LogUtil.i(TAG, " notifyLeaveMeetingToWeb result $result ")
    }

    /**
     * 接続タイムアウトで Unauthorized から再度リトライする場合、
     * WEB側に【強制終了処理】しに行く
     */
    fun notifyLeaveMeetingToWebRetry() {
        val status = WebRtc.instance.mStatus
        LogUtil.i(
            TAG,
            " notifyLeaveMeetingToWebRetry status:$status/mNotifyLeaveMeetingToWebError:$mNotifyLeaveMeetingToWebError"
        )
        // 接続タイムアウトで Unauthorized から再度リトライする場合のみ【強制終了処理】しに行く
        if (mNotifyLeaveMeetingToWebError && status != WebRtc.Status.Connected && mToken != null) {
            // notifyLeaveMeetingToWeb reassigns the flag from the new result, so it clears only
            // when this retry succeeds.
            notifyLeaveMeetingToWeb(mToken!!)
        }
    }

    /**
     * Chime Meeting 終了
     * Unauthorized や Disconnected 以外の場合は
     * WEB側に【強制終了処理】しに行く
     */
    fun endMeeting() {
        LogUtil.i(TAG, " endMeeting ")
        val status = WebRtc.instance.mStatus

        if (meetingSession == null || mToken == null || status == WebRtc.Status.Disconnected || status == WebRtc.Status.Unauthorized
        ) {
            // アプリで切断 / Unauthorized
            return
        }

        // This local scope shadows the field, so the coroutine is not tied to the field's Job.
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        val leavingAttendeeId = attendeeId()
        scope.launch(Dispatchers.IO) {
            notifyLeaveMeetingToWeb(mToken!!, leavingAttendeeId)

            closeSession()
            mMeetingJoinInfo = null
        }

        stopLocalVideo()

        meetingSession!!.audioVideo.stopContentShare()
        meetingSession!!.audioVideo.stopRemoteVideo()
        // Stopping audio/video leads the SDK to report the audio session stopped, where
        // onAudioSessionStopped tears the session state down through initParam.
        meetingSession!!.audioVideo.stop()
    }

    /**
     * Kotlin treats this signature as the JVM finalizer as well as an ordinary method; it ends any
     * meeting and drops the listener and meeting info, so auth is needed before the next
     * startMeeting.
     */
    fun finalize() {
        endMeeting()
        mStatusListener = null
        mMeetingInfo = null
    }

    /**
     * Undoes startMeeting's observer registrations and drops per-session state; the token and
     * meeting info are kept, so startMeeting can run again without a new auth.
     */
    private fun initParam(){
        meetingSession?.audioVideo?.removeAudioVideoObserver(this)
        mMeetingInfo?.defaultTopicName?.let { topicName ->
            meetingSession?.audioVideo?.removeRealtimeDataMessageObserverFromTopic(topicName)
        }
        // Initialize
        chimeLocalVideoSource = null
        mMeetingJoinInfo = null
        meetingSession = null
    }

    fun setVideo(isEnable: Boolean) {
        if (isEnable) {
            statLocalVideo()
        } else {
            stopLocalVideo()
        }
    }

    // sendInCameraSource が true の場合は Chime標準のカメラ実装を使う
    private fun statLocalVideo() {
        val localVideoConfig = LocalVideoConfiguration(0)
        if (meetingSession == null) return
        if (sendInCameraSource) {
            meetingSession!!.audioVideo.startLocalVideo()
        } else {
            // Throws if chimeLocalVideoSource was never created or was cleared by initParam.
            meetingSession!!.audioVideo.startLocalVideo(chimeLocalVideoSource!!, localVideoConfig)
        }
    }

    private fun stopLocalVideo() {
        if (meetingSession == null) return
        meetingSession!!.audioVideo.stopLocalVideo()
    }

    /**
     * Only Connected moves to Disconnected; statuses such as Unauthorized are left as they are.
     */
    private fun closeSession() {
        if (WebRtc.instance.mStatus == WebRtc.Status.Connected) {
            WebRtc.instance.mStatus = WebRtc.Status.Disconnected
        }
    }

    /**
     * Does nothing without a session, so a mute requested before the video session starts is
     * applied instead through WebRtc.instance.isLocalAudioEnabled in onVideoSessionStarted.
     */
    fun toggleMute(isMuted: Boolean) {
        if (meetingSession == null) return
        if (isMuted) {
            meetingSession!!.audioVideo.realtimeLocalMute()
        } else {
            meetingSession!!.audioVideo.realtimeLocalUnmute()
        }
    }

    override fun onAudioSessionStartedConnecting(reconnecting: Boolean) {}

    override fun onAudioSessionStarted(reconnecting: Boolean) {}

    override fun onAudioSessionDropped() {}

    override fun onAudioSessionCancelledReconnect() {}

    /**
     * After this, meetingSession is null, so endMeeting, setVideo and toggleMute do nothing until
     * the next startMeeting.
     */
    override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {
        closeSession()
        initParam()
    }

    override fun onVideoSessionStartedConnecting() {}

    override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {
        // The start of the video session, not the join request, is what marks the connection
        // Connected.
        WebRtc.instance.mStatus = WebRtc.Status.Connected

        // 初期状態を設定する
        if (!WebRtc.instance.isLocalAudioEnabled) toggleMute(true)
        // Reads the app's desired audio and video flags so the meeting starts in the state chosen
        // before connecting.
        setVideo(WebRtc.instance.isLocalVideoEnabled)
    }

    override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {
        // Runs while the status may still be Connected, so endMeeting sends the leave request and
        // stops media before closeSession marks it Disconnected.
        endMeeting()
        closeSession()
    }

    override fun onCameraSendAvailabilityUpdated(available: Boolean) {}

    override fun onRemoteVideoSourceAvailable(sources: List<RemoteVideoSource>) {}

    override fun onRemoteVideoSourceUnavailable(sources: List<RemoteVideoSource>) {}

    override fun onConnectionRecovered() {}
    override fun onConnectionBecamePoor() {}


    /**
     * VideoSource passed to startLocalVideo; the SDK attaches its sinks here, and each
     * startProductFrames call pushes one frame synchronously to every sink.
     */
    class ChimeLocalVideoSource : VideoSource {
        private val sinks: MutableSet<VideoSink> = mutableSetOf()

        @Volatile
        private var doingProductFrame = false
        override fun addVideoSink(sink: VideoSink) {
            sinks.add(sink)
        }

        override fun removeVideoSink(sink: VideoSink) {
            sinks.remove(sink)
        }

        override val contentHint: VideoContentHint get() {
            return VideoContentHint.None
        }

        // BitMap用作業領域
        val argb = IntArray(1920 * 1080)

        // 1080p の NV21 サイズで変換用バッファを確保する
        init {
            NV21Utils.preAllocateBuffers(1920 * 1080 * 3 / 2)
        }

        /**
         * Converts NV21 to planar I420, shrinks exact 1920x1080 frames, copies the Y, U and V
         * planes into pooled direct buffers and sends one I420 frame; nothing is sent while local
         * video is disabled.
         */
        fun startProductFrames(nv21Yuv: ByteArray, widthUnZoom: Int, heightUnZoom: Int, rotation: Int) {
            if (!WebRtc.instance.isLocalVideoEnabled) return
            if (doingProductFrame) return
            doingProductFrame = true

            val timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())

            var bb = NV21Utils.toI420(nv21Yuv, widthUnZoom, heightUnZoom)

            // 1080pは720pに縮小して送信する
            val isUnZoom = widthUnZoom == 1920 && heightUnZoom == 1080
            // E.g. 1920x1080 becomes 1280x720, so dataYSize is 921600 and U and V are 230400 bytes
            // each; any other size is sent unscaled.
            val width = if (isUnZoom) 1280 else widthUnZoom
            val height = if (isUnZoom) 720 else heightUnZoom
            val dataYSize = width * height

            val outputBufferY = getInstance().byteBufferPoolsY.get(dataYSize + 4)
            if (isUnZoom) bb = byteArrayZoom(bb)
            val byteBufferY = ByteBuffer.wrap(bb, 0, dataYSize + 4)
            outputBufferY.put(byteBufferY)
            outputBufferY.flip()

            // In the planar layout U starts right after Y at dataYSize and V at dataYSize*5/4; for
            // 1280x720 that is offsets 921600 and 1152000.
            val outputBufferU = getInstance().byteBufferPoolsUV.get(dataYSize / 4)
            val byteBufferU = ByteBuffer.wrap(bb, dataYSize, dataYSize / 4)
            outputBufferU.put(byteBufferU)
            outputBufferU.flip()

            val outputBufferV = getInstance().byteBufferPoolsUV.get(dataYSize / 4)
            val byteBufferV = ByteBuffer.wrap(bb, dataYSize + dataYSize / 4, dataYSize / 4)
            outputBufferV.put(byteBufferV)
            outputBufferV.flip()


            // Strides equal plane widths because the planes are tightly packed; the empty release
            // callback leaves buffer reuse to the pools.
            val i420Buffer = VideoFrameI420Buffer(
                width,
                height,
                outputBufferY,
                outputBufferU,
                outputBufferV,
                width,
                width / 2,
                width / 2,
            ) {
                // バッファは finally でプールに返すので何もしない
            }

            val videoFrame = VideoFrame(
                timestampNs, i420Buffer,
                when (rotation) {
                    0 -> VideoRotation.Rotation0
                    1 -> VideoRotation.Rotation90
                    2 -> VideoRotation.Rotation180
                    3 -> VideoRotation.Rotation270
                    else -> VideoRotation.Rotation0
                }
            )

            // Sinks are called synchronously and the buffers go back to the pools in finally, so a
            // sink must be done with the plane data when onVideoFrameReceived returns.
            try {
                for (sink in sinks) {
                    sink.onVideoFrameReceived(videoFrame)
                }
                videoFrame.release()
            } catch (e: Exception) {
                LogUtil.e(TAG, "!!! startProductFrames $e ")
            } finally {
                // 使用したバッファをプールに返す
                getInstance().byteBufferPoolsY.release(outputBufferY)
                getInstance().byteBufferPoolsUV.release(outputBufferV)
                getInstance().byteBufferPoolsUV.release(outputBufferU)
            }

            // Cleared after the finally block, so a thrown Exception still lets the next frame
            // through.
            doingProductFrame = false
        }

        /**
         * The RGBA path skips the isLocalVideoEnabled check and the pools; intArrayToByteBuffer
         * allocates a new direct buffer for every frame.
         */
        fun startProductFrames(bitmap: Bitmap, width: Int, height: Int) {
            if (doingProductFrame) return
            doingProductFrame = true

            val timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())

            // Row stride equals width, so argb is filled as one packed block of width*height ARGB
            // ints.
            bitmap.getPixels(argb, 0, width, 0, 0, width, height)
            val argbBuffer = AwsChime.getInstance().intArrayToByteBufferBitmapMode(argb)

            val rgbaBuffer = VideoFrameRGBABuffer(
                width = width,
                height = height,
                buffer = argbBuffer,
                stride = width * 4
            ) {
            }
            val videoFrame = VideoFrame(
                timestampNs = timestampNs,
                buffer = rgbaBuffer,
                rotation = VideoRotation.Rotation0
            )
            for (sink in sinks) {
                sink.onVideoFrameReceived(videoFrame)
            }
            videoFrame.release()

            doingProductFrame = false
        }

        /**
         * Shrinks a packed 1920x1080 I420 frame (at least 3110400 bytes) to 1280x720 by resizing
         * each plane separately with OpenCV, then packs the planes back into one 1382400-byte
         * array.
         */
        fun byteArrayZoom(i420ByteBuffer: ByteArray): ByteArray {
            val i420ByteBufferResult = ByteArray(1280 * 720 * 3 / 2)
            val i420ResultU = ByteArray(640 * 360)
            val i420ResultV = ByteArray(640 * 360)

            val i420InputY = Mat(1080, 1920, CvType.CV_8UC1)
            // The Y plane occupies the first 1920*1080 bytes as 1080 rows of 1920.
            i420InputY.put(0, 0, i420ByteBuffer.sliceArray(0 until 1920 * 1080))
            val i420Output = Mat(720, 1280, CvType.CV_8UC1)
            Imgproc.resize(i420InputY, i420Output, Size(1280.0, 720.0))
            // Copies the resized Y plane into the first 921600 bytes of the result.
            i420Output[0, 0, i420ByteBufferResult]
            i420InputY.release()
            i420Output.release()

            // Each chroma plane is a quarter of the luma size, 960x540, and is shrunk to 640x360.
            val i420InputU = Mat(540, 960, CvType.CV_8UC1)
            i420InputU.put(0, 0, i420ByteBuffer.sliceArray(1920 * 1080 until (1920 * 1080 + (1920 * 1080 * 1 / 4))))
            val i420OutputU = Mat(360, 640, CvType.CV_8UC1)
            Imgproc.resize(i420InputU, i420OutputU, Size(640.0, 360.0))
            i420OutputU[0, 0, i420ResultU]
            i420InputU.release()
            i420OutputU.release()

            val i420InputV = Mat(540, 960, CvType.CV_8UC1)
            i420InputV.put(0, 0, i420ByteBuffer.sliceArray(1920 * 1080 + (1920 * 1080 * 1 / 4) until (1920 * 1080 + (2 * (1920 * 1080 * 1 / 4)))))
            val i420OutputV = Mat(360, 640, CvType.CV_8UC1)
            Imgproc.resize(i420InputV, i420OutputV, Size(640.0, 360.0))
            i420OutputV[0, 0, i420ResultV]
            i420InputV.release()
            i420OutputV.release()

            // U goes right after Y at offset 921600 and V at 1152000, ending at 1382400 =
            // 1280*720*3/2.
            System.arraycopy(i420ResultU, 0, i420ByteBufferResult, 1280 * 720, 640 * 360)
            System.arraycopy(
                i420ResultV,
                0,
                i420ByteBufferResult,
                1280 * 720 + (640 * 360),
                640 * 360
            )
            return i420ByteBufferResult
        }

    }

    /**
     * Bitmap.getPixels yields ARGB ints; putInt writes big-endian bytes A,R,G,B, which are
     * reordered to R,G,B,A, e.g. 0xFF102030 becomes 10 20 30 FF.
     */
    private fun intArrayToByteBuffer(intArray: IntArray): ByteBuffer {
        val byteBuffer = ByteBuffer.allocateDirect(intArray.size * 4)
        val intByteBuffer = ByteBuffer.allocate(4)

        // ARGB の int を RGBA の並びに変換する
        for (intValue in intArray) {
            intByteBuffer.putInt(intValue)
            val intBytes = intByteBuffer.array()

            byteBuffer.put(intBytes[1])
            byteBuffer.put(intBytes[2])
            byteBuffer.put(intBytes[3])
            byteBuffer.put(intBytes[0])

            // Resets the 4-byte scratch buffer to position 0 so the next putInt overwrites it
            // instead of overflowing.
            intByteBuffer.flip()
        }

        // Sets position 0 and limit size*4 so the frame reads every pixel from the start.
        byteBuffer.flip()

        return byteBuffer
    }

    /**
     * Public entry used by ChimeLocalVideoSource for the Bitmap path.
     */
    fun intArrayToByteBufferBitmapMode(intArray: IntArray): ByteBuffer {
        return intArrayToByteBuffer(intArray)
    }

    // Data Message が有効な時間
    private val DATA_MESSAGE_LIFETIME_MS = 1000

    companion object {
        private var mInstance: AwsChime? = null
        /**
         * Lazily creates the single instance under the companion object's lock, so concurrent
         * first calls share one object.
         */
        fun getInstance(): AwsChime {
            synchronized(this) {
                if (mInstance == null) {
                    mInstance = AwsChime()
                }
                return mInstance!!
            }
        }
        @get:JvmName("instance")
        val instance: AwsChime get() = getInstance()
        private const val TAG = "AwsChime"
        private const val DEBUG = false
    }

    /**
     * Throttled messages are dropped; others go with the sender's attendee id to WebRtc's command
     * handler.
     */
    override fun onDataMessageReceived(dataMessage: DataMessage) {
        attendeeId()
        if (!dataMessage.throttled) {
            // ユーザコマンド処理
            WebRtc.instance.webCommandExecute(dataMessage.data, dataMessage.senderAttendeeId)
        }
    }

    // Sendメッセージ定型Methods (DataMessage)
    fun sendMessage(data: String) {
        // Sends on the default topic, or an empty topic name when no meeting info is held; does
        // nothing without a session.
        meetingSession?.audioVideo?.realtimeSendDataMessage(
            mMeetingInfo?.defaultTopicName ?: "", data, DATA_MESSAGE_LIFETIME_MS
        )
    }

    // Chime メソッド
    fun attendeeId(): String {
        // Empty string until a join succeeds and again after the join info is cleared.
        return mMeetingJoinInfo?.attendeeId ?: ""
    }

    /**
     * 現在のカメラ接続がSFUを使っているか
     */
    fun isSfuMeetingConnected(): Boolean {
        return if (meetingSession != null) {
            // SFUを有効にしてないときは False (SFU Ready状態を含む)
            if (WebRtc.instance.isSfuMode) {
                if (WebRtc.instance.mStatus == WebRtc.Status.Connected) {
                    true
                } else false
            } else false
        } else false
    }
}
