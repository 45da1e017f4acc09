/*
 * Shows a live RTSP stream on a SurfaceView. RtspThread connects and feeds video NAL units into a
 * queue, and a decode thread drains that queue and calls onDecodeFrame. onDecodeFrame turns each
 * NV12 frame into NV21 and then into an RGB Bitmap, fits it to the surface with a shared Matrix,
 * and offers it to a bounded channel. A main-scope coroutine reads the channel and draws on the
 * surface canvas. Call init() before start(), because the URI and the Matrix it sets are
 * dereferenced later. The isProcessing and isDrawingActive flags let at most one frame be
 * converted and one drawn at a time.
 */
package com.dalralix.rtsp.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager

import com.dalralix.rtsp.RtspClient
import com.dalralix.rtsp.codec.AudioDecodeThread
import com.dalralix.rtsp.codec.FrameQueue
import com.dalralix.rtsp.codec.VideoDecodeThread
import com.dalralix.utils.NetUtils
import com.google.android.renderscript.Toolkit
import com.google.android.renderscript.YuvFormat

import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

open class RtspSurfaceView : SurfaceView {
    /**
     * One frame ready to draw. rect is used as a clip only in landscape, and timestamp is
     * wall-clock time, which the consumer uses to drop frames that are not newer. matrix is a copy
     * of the view's matrix taken when the frame is queued.
     */
    data class BitmapDrawParams(
        val bitmap: Bitmap,
        val rect: RectF,
        val matrix: android.graphics.Matrix,
        val timestamp: Long
    )

    companion object {
        /**
         * Used for both the connect call and the thread names when the URI carries no port, that
         * is when Uri.port is -1.
         */
        private const val DEFAULT_RTSP_PORT = 554

        private const val DEBUG = false
        private const val TAG = "RtspSurfaceView"
    }

    /**
     * Every callback except onRtspFirstFrameRendered is posted to the main looper. The
     * frame-rendered codec listener in onRtspClientConnected calls that one directly.
     */
    interface RtspStatusListener {
        fun onRtspStatusConnecting()
        fun onRtspStatusConnected()
        fun onRtspStatusDisconnected()
        fun onRtspStatusFailedUnauthorized()
        fun onRtspStatusFailed(message: String?)
        fun onRtspFirstFrameRendered()
        fun onRtspAudio(data: ByteArray, length: Int)
        fun onRtspDecoded(yuv: ByteArray, width: Int, height: Int)
        fun onOrientationChangedFlag()
    }

    var isBackground = false
    var isProcessedView = false

    /**
     * These defaults hold until surfaceChanged runs. Comparing them decides landscape (width >
     * height) or portrait for both fitting and clipping.
     */
    var surfaceWidth = 1920
    var surfaceHeight = 1080

    /**
     * Like the origin fields below, this is captured only when the fit is recomputed on the first
     * frame or after an orientation change. Only the left/right pair or the top/bottom pair is
     * updated, depending on orientation.
     */
    var bitmapWidthOrigin = 0f

    var leftOrigin = 0f // mTranslateX - (bitmapWidth / 2) * scale
    var rightOrigin = 0f // mTranslateX + (bitmapWidth / 2) * scale

    var topOrigin = 0f // mTranslateY - (bitmapHeight / 2) * scale
    var bottomOrigin = 0f // mTranslateY + (bitmapHeight / 2) * scale

    var scaleOrigin = 0f // surfaceHeight / bitmapHeight in landscape, surfaceWidth / bitmapWidth otherwise

    /**
     * Holds the 9 values of the fitted matrix. They are written back whenever mMatrix is found to
     * be the identity.
     */
    var matrixValueOrigin = FloatArray(9)

    /**
     * surfaceChanged sets this flag. The next decoded bitmap frame clears it after refitting the
     * matrix and notifying the listener.
     */
    var orientationChangedFlag: Boolean = false
    /**
     * init() creates this matrix. onDecodeFrame uses it with !!, so frames arriving before init()
     * would throw.
     */
    var mMatrix: Matrix? = null
    /**
     * Refitting sets this to the fit scale. The portrait vertical extent is computed from it on
     * every frame.
     */
    var mScale = 1.0f

    /**
     * The centre of the surface. The matrix places the bitmap's centre here.
     */
    private var mTranslateX = 0f
    private var mTranslateY = 0f

    /**
     * The bitmap rect last mapped in portrait. When a frame maps to the same top, the portrait
     * clamp and shift are skipped.
     */
    var currRectF = RectF(0f, 0f, surfaceWidth.toFloat(), surfaceHeight.toFloat())

    private var firstFrameRendered = false
    private lateinit var uri: Uri
    private var username: String? = null
    private var password: String? = null
    private var userAgent: String? = null
    private var mSocket: Socket? = null
    private var requestVideo = true
    private var requestAudio = true
    private var requestUdpTransport = true
    private var resolutionWidth = 1920
    private var resolutionHeight = 1080
    private var rtspThread: RtspThread? = null
    /**
     * The RTSP callbacks push video frames here and VideoDecodeThread consumes them. The queue is
     * cleared on every connect, so frames from an earlier session are not decoded.
     */
    private var videoFrameQueue = FrameQueue(20)
    private var audioFrameQueue = FrameQueue(10)
    private val uiHandler = Handler(Looper.getMainLooper())
    private var statusListener: RtspStatusListener? = null
    private var videoDecodeThread: VideoDecodeThread? = null
    private var audioDecodeThread: AudioDecodeThread? = null
    /**
     * Starts as AVC. An SDP video codec of 1 switches it to HEVC, and any other code keeps the
     * previous value.
     */
    private var videoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC
    private var audioMimeType: String = ""
    private var audioSampleRate = 0
    private var audioChannelCount = 0
    private var audioCodecConfig: ByteArray? = null

    /**
     * Created lazily by yuv420ToBitmap. start() drops these references so the next call rebuilds
     * them.
     */
    private var script: ScriptIntrinsicYuvToRGB? = null
    private var rs: RenderScript? = null
    private var input: Allocation? = null
    private var out: Allocation? = null

    /**
     * Forces a refit on the first frame after each start().
     */
    private var isFirstTimeDraw: Boolean = true

    /**
     * The NV21 output buffer. It is reused for every frame, so its contents are overwritten by the
     * next decode.
     */
    private lateinit var reusableByteArray: ByteArray

    /**
     * Holds up to 5 pending frames. onNewBitmapReceived uses trySend, so a full channel drops the
     * frame and never blocks the decode thread.
     */
    private val bitmapChannel = Channel<BitmapDrawParams>(5)
    private var dataConsumerJob: Job? = null

    var debug = false

    /**
     * True while drawBitmap holds the canvas. While it is set, the producer skips enqueueing, the
     * consumer recycles frames instead of drawing them, and surfaceDestroyed waits.
     */
    @Volatile
    private var isDrawingActive = false

    /**
     * True while a decoded frame is being converted. Decoder callbacks that arrive in the meantime
     * are skipped.
     */
    @Volatile
    private var isProcessing = false

    /**
     * Counts consecutive skipped frames. At 20 it forces the pts gate forward.
     */
    private var skippedCount = 0

    /**
     * Frames whose pts is at or below this value are skipped, so output timestamps only move
     * forward. start() resets it to -1.
     */
    private var lastProcessedPts: Long = -1
    private var firstFrameTimestamp: Long = -1

    private val videoDecodeListener: VideoDecodeThread.VideoDecodeListener =
        object : VideoDecodeThread.VideoDecodeListener {
            // The frame pipeline has these steps: gate by pts and the busy flag, copy the valid
            // bytes, convert to NV21, build and fit a Bitmap, enqueue it for drawing, then post
            // the raw NV21 to the listener. isProcessing is cleared only at the end, so a second
            // frame cannot enter while one is in progress.
            override fun onDecodeFrame(
                buffer: ByteBuffer, info: MediaCodec.BufferInfo,
                width: Int, height: Int,
                pts: Long,
            ) {
                // Inside this object expression, this is the listener object, so the lock only
                // serialises calls into this listener.
                synchronized(this) {
                    if (isProcessing || pts <= lastProcessedPts) {
                        skippedCount++
                        if(skippedCount >= 20) {
                            Log.w("onDecodeFrame", "Skipping frames 20 times, force updating lastProcessedPts. pts: $pts lastProcessedPts: $lastProcessedPts")
                            lastProcessedPts = pts
                            skippedCount = 0
                        }
                        Log.e("onDecodeFrame", "pts: $pts  lastProcessedPts: $lastProcessedPts  ")
                        return
                    }
                    // This lock disables processing of next rendered frame.
                    // It's released once the current frame has been handled.
                    isProcessing = true
                    skippedCount = 0
                }

                // This is written outside the lock. isProcessing is already true here, so other
                // callbacks return before reading it.
                lastProcessedPts = pts

                // Extract YUV and make RGB Bitmap.
                buffer.position(info.offset)
                // Restricts the copy to the bytes the codec reported for this frame, as given by
                // offset and size.
                buffer.limit(info.offset + info.size)
                val yuv = ByteArray(buffer.remaining())
                buffer.get(yuv)


                if (!firstFrameRendered) {
                    // Allocated only until the first frame renders, so its size comes from early
                    // frames. For 1920x1080 that is 3,110,400 bytes: a full Y plane plus half as
                    // much chroma. Later frames must fit it.
                    reusableByteArray = ByteArray(width * height * 3 / 2)
                }

                // Returns reusableByteArray itself, not a new array.
                val nv21 = nv12ToNV21(yuv, width, height)

                // 백그라운드スレッド에서 Bitmap 생성 로직
                if (!isBackground && !isProcessedView) {
                    val nowBitmap = yuv420ToRBGBitmap(nv21, width, height)

                    // Landscape fits the frame height to the surface height, and portrait fits the
                    // frame width to the surface width. For a 1920x1080 frame, a 2400x1080 surface
                    // gives 1.0, and a 1080x2400 surface gives 1080/1920 = 0.5625.
                    val scaleWidth = if (surfaceWidth > surfaceHeight) surfaceHeight.toFloat() / height.toFloat() else surfaceWidth.toFloat() / width.toFloat()

                    if (isFirstTimeDraw || orientationChangedFlag) {
                        mScale = scaleWidth
                        if (orientationChangedFlag) {
                            uiHandler.post {
                                statusListener?.onOrientationChangedFlag()
                            }
                        }
                        orientationChangedFlag = false
                        // Clears the draw flag so onNewBitmapReceived does not hold back this
                        // refitted frame.
                        isDrawingActive = false

                        // The order matters: scale first, then move the scaled bitmap's centre to
                        // the origin, then move it to the surface centre. The half sizes use
                        // integer division before scaling. For example, 1920/2 * 0.5625 = 540, and
                        // adding mTranslateX 540 puts the left edge at 0.
                        mMatrix!!.reset()
                        mMatrix!!.postScale(scaleWidth, scaleWidth)
                        mMatrix!!.postTranslate(-nowBitmap.width / 2 * scaleWidth, -nowBitmap.height / 2 * scaleWidth)
                        mMatrix!!.postTranslate(mTranslateX, mTranslateY)
                        isFirstTimeDraw = false

                        mMatrix?.getValues(matrixValueOrigin)

                        bitmapWidthOrigin = nowBitmap.width.toFloat()

                        if (surfaceWidth > surfaceHeight) {
                            leftOrigin = mTranslateX - (nowBitmap.width / 2 * scaleWidth)
                            rightOrigin = mTranslateX + (nowBitmap.width / 2 * scaleWidth)
                        } else {
                            topOrigin = mTranslateY - (nowBitmap.height / 2 * scaleWidth)
                            bottomOrigin = mTranslateY + (nowBitmap.height / 2 * scaleWidth)
                        }

                        scaleOrigin = scaleWidth
                    }

                    // If the matrix has become the identity, the last fitted values are restored
                    // before mapping and drawing.
                    if (mMatrix!!.isIdentity) {
                        mMatrix!!.setValues(matrixValueOrigin)
                    }

                    // The default vertical extent is the scaled bitmap height centred on
                    // mTranslateY. The portrait branch below may replace it.
                    var initTop = mTranslateY - (nowBitmap.height / 2 * mScale)
                    var initBottom = mTranslateY + (nowBitmap.height / 2 * mScale)

                    // In portrait, the bitmap is mapped through the current matrix. If its top
                    // moved since the last frame, a new top is chosen and the matrix is shifted
                    // vertically to match. For a 1080-high bitmap at scale 3.0 on a 2400-high
                    // surface, biggerSize is 840. A mapped top below -840 is pulled to -840, and a
                    // bottom beyond 3240 resets the top to 0.
                    if (surfaceWidth < surfaceHeight) {
                        val rectf = RectF(0f, 0f, nowBitmap.width.toFloat(), nowBitmap.height.toFloat())
                        val rectfAfter = RectF()
                        mMatrix?.mapRect(rectfAfter, rectf)

                        if (rectfAfter.top != currRectF.top) {
                            if (nowBitmap.height * mScale > surfaceHeight) {
                                val biggerSize = nowBitmap.height * mScale - surfaceHeight

                                if (rectfAfter.top < -biggerSize) {
                                    initTop = -biggerSize
                                    initBottom = surfaceHeight + biggerSize
                                } else if (rectfAfter.bottom > surfaceHeight + biggerSize) {
                                    initTop = 0f
                                    initBottom = surfaceHeight + biggerSize
                                } else {
                                    initTop = rectfAfter.top
                                    initBottom = rectfAfter.bottom
                                }
                            }
                            // When the bitmap is not taller than the surface, initTop stays at the
                            // centred value, so this shift recentres it vertically.
                            val yDelta = initTop - rectfAfter.top
                            mMatrix?.postTranslate(0f, yDelta)
                            mMatrix?.mapRect(rectfAfter, rectf)
                            currRectF = rectfAfter
                        }
                    }

                    // In landscape this rect is the horizontal span of the scaled bitmap at full
                    // surface height, and drawBitmap clips to it. In portrait it is only carried
                    // along, because drawBitmap clips only in landscape.
                    val targetDrawRect = if (surfaceWidth > surfaceHeight) {
                        RectF(
                            mTranslateX - (nowBitmap.width / 2 * scaleWidth),
                            0f,
                            mTranslateX + (nowBitmap.width / 2 * scaleWidth),
                            surfaceHeight.toFloat(),
                        )
                    } else {
                        RectF(0f, initTop, surfaceWidth.toFloat(), initBottom)
                    }

                    // The consumer compares this wall-clock value with the last drawn frame and
                    // skips frames that are not strictly newer.
                    val currentTimestamp = System.currentTimeMillis()

                    onNewBitmapReceived(
                        BitmapDrawParams(
                            bitmap = nowBitmap,
                            rect = targetDrawRect,
                            matrix = Matrix(mMatrix!!),
                            timestamp = currentTimestamp
                        )
                    )
                }

                if (!firstFrameRendered) {
                    // The consumer coroutine starts only once the first frame is decoded in each
                    // session.
                    startDataConsumerJob()
                    uiHandler.post {
                        statusListener?.onRtspFirstFrameRendered()
                    }
                    firstFrameRendered = true
                }

                val nv21Copy = nv21.copyOf()
                uiHandler.post {
                    // A copy is posted because the buffer is overwritten by the next decoded frame
                    // before the main thread may run this.
                    statusListener?.onRtspDecoded(nv21Copy, width, height)
                }

                isProcessing = false
            }

            // Only reports the failure to the listener. The decode and RTSP threads are left as
            // they are.
            override fun onDecoderException() {
                uiHandler.post {
                    statusListener?.onRtspStatusFailed("DecoderException");
                }
            }
        }

    /**
     * Called from the RTSP thread. It fills the frame queues and forwards status to the main
     * looper.
     */
    private val proxyClientListener: RtspClient.RtspClientListener =
        object : RtspClient.RtspClientListener {
            override fun onRtspConnecting() {
                uiHandler.post {
                    statusListener?.onRtspStatusConnecting()
                }
            }

            override fun onRtspConnected(sdpInfo: RtspClient.SdpInfo) {

                // Codec codes 0 and 1 choose AVC/HEVC and AAC/G.711 mu-law, and other codes keep
                // the previous types. SPS and PPS are joined and pushed first with timestamp 0, so
                // the decoder sees its configuration before any picture. For example, a 10-byte
                // SPS and a 4-byte PPS give a 14-byte buffer with the PPS at offset 10.
                sdpInfo.videoTrack?.let { videoTrack ->
                    // Reset the queue of video frames
                    videoFrameQueue.clear()

                    // Pick the decoder MIME types
                    when (videoTrack.videoCodec) {
                        0 -> videoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC
                        1 -> videoMimeType = MediaFormat.MIMETYPE_VIDEO_HEVC
                    }
                    when (sdpInfo.audioTrack?.audioCodec) {
                        0 -> audioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC
                        1 -> audioMimeType = MediaFormat.MIMETYPE_AUDIO_G711_MLAW
                    }
                    val sps = videoTrack.sps
                    val pps = videoTrack.pps
                    if (sps != null && pps != null) {
                        val buffer = ByteArray(sps.size + pps.size)
                        sps.copyInto(buffer, 0, 0, sps.size)
                        pps.copyInto(buffer, sps.size, 0, pps.size)
                        videoFrameQueue.push(FrameQueue.Frame(buffer, 0, buffer.size, 0))
                    }
                }

                // The audio parameters are only stored here. onRtspClientConnected starts the
                // video decoder alone.
                sdpInfo.audioTrack?.let { audioTrack ->
                    // Reset the queue of audio samples
                    audioFrameQueue.clear()

                    when (audioTrack.audioCodec) {
                        0 -> audioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC
                        1 -> audioMimeType = MediaFormat.MIMETYPE_AUDIO_G711_MLAW
                    }
                    audioSampleRate = audioTrack.sampleRateHz
                    audioChannelCount = audioTrack.channels
                    audioCodecConfig = audioTrack.config
                }
                // Runs after the queues are reset and seeded, so the decode thread starts on the
                // configuration frame.
                onRtspClientConnected()
                uiHandler.post {
                    statusListener?.onRtspStatusConnected()
                }
            }

            override fun onRtspVideoNalUnitReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {
                // Zero-length units are dropped so they never reach the decoder queue.
                if (length > 0)
                    videoFrameQueue.push(FrameQueue.Frame(data, offset, length, timestamp))
            }

            override fun onRtspAudioSampleReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {
                // The sample goes straight to the listener without queueing.
                uiHandler.post {
                    statusListener?.onRtspAudio(data, length)
                }
            }

            override fun onRtspDisconnected() {
                uiHandler.post {
                    statusListener?.onRtspStatusDisconnected()
                }
            }

            override fun onRtspFailedUnauthorized() {
                uiHandler.post {
                    statusListener?.onRtspStatusFailedUnauthorized()
                }
            }

            override fun onRtspFailed(message: String?) {
                uiHandler.post {
                    statusListener?.onRtspStatusFailed(message)
                }
            }
        }

    private val surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        // Centres on the full screen metrics until surfaceChanged supplies the real size.
        override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
            mTranslateX = getScreenWidth() / 2f
            mTranslateY = getScreenHeight() / 2f
        }

        override fun surfaceChanged(
            surfaceHolder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
            // For the one Build.MODEL listed, the callback's size is used; other devices use
            // screen metrics. The centre always comes from the callback's width and height.
            if(Build.MODEL == "SCG08") {
                surfaceWidth = width
                surfaceHeight = height
            }else{
                surfaceWidth = getScreenWidth()
                surfaceHeight = getScreenHeight()
            }

            // Makes the next decoded frame refit the matrix and notify the listener.
            orientationChangedFlag = true

            mTranslateX = (width / 2f)
            mTranslateY = (height / 2f)
        }

        override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
            // Wait up to 500 ms for an ongoing draw to finish
            var surfaceTimeStamp = System.currentTimeMillis()
            // Returns at once when nothing is drawing. Otherwise it loops on the calling thread
            // until the flag clears or 500 ms pass.
            while(isDrawingActive) {
                if(System.currentTimeMillis() - surfaceTimeStamp < 500){
                } else {
                    break
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Registers the callback so surface size changes reach the fitting logic.
        holder.addCallback(surfaceCallback)
    }

    /**
     * Initialize RTSP client.
     */
    fun init(uri: Uri, username: String?, password: String?, socket: Socket) {
        init(uri, username, password, null, socket)
    }

    /**
     * Stores the connection settings and the socket for the next RtspThread. It also makes a fresh
     * Matrix with scale 1, which the frame callback requires.
     */
    fun init(uri: Uri, username: String?, password: String?, userAgent: String?, socket: Socket) {
        this.uri = uri
        this.username = username
        this.password = password
        this.userAgent = userAgent
        mSocket = socket

        mMatrix = Matrix()
        mScale = 1.0f
    }

    /**
     * Start RTSP client.
     */
    fun start(requestVideo: Boolean,
              requestAudio: Boolean,
              resolutionWidth: Int,
              resolutionHeight: Int,
              requestUdpTransport: Boolean) {
        // Signals any previous thread to stop without waiting for it. The decoders are stopped
        // here, because that thread's run() leaves them to the new session.
        if (rtspThread != null && rtspThread != null) {
            rtspThread!!.stopAsync()
        }
        stopDecoders()
        this.requestVideo = requestVideo
        this.requestAudio = requestAudio
        this.requestUdpTransport = requestUdpTransport
        this.resolutionWidth = resolutionWidth
        this.resolutionHeight = resolutionHeight
        // Makes the new session's first frame refit the matrix.
        this.isFirstTimeDraw = true
        this.firstFrameTimestamp = -1


        // Dropping these makes yuv420ToBitmap rebuild its allocations, which can then match a new
        // frame size.
        script = null

        rs = null

        input = null
        out = null

        // Resets the pts gate so the new stream's timestamps are not compared with the old
        // session's.
        lastProcessedPts = -1
        skippedCount = 0

        rtspThread = RtspThread()
        // uriName produces host:port, so the thread name identifies the stream.
        rtspThread!!.name = "RTSP IO thread [" + uriName + "]"
        rtspThread!!.start()
    }

    /**
     * Stop RTSP client.
     */
    fun stop() {
        // Signals the thread and forgets it at once, so isStarted turns false before the thread
        // has actually exited.
        if (rtspThread != null) rtspThread!!.stopAsync()
        rtspThread = null
    }

    /**
     * Only reports whether a thread reference is held, not whether it is connected.
     */
    val isStarted: Boolean
        get() = rtspThread != null

    fun setStatusListener(listener: RtspStatusListener) {
        this.statusListener = listener
    }

    /**
     * Called at the start of RtspThread.run, before the socket is connected.
     */
    private fun onRtspClientStarted() {
        uiHandler.post {
            statusListener?.onRtspStatusConnecting()
        }
    }

    private fun onRtspClientConnected() {
        // Start video processor if video is presented in stream
        if (videoMimeType.isNotEmpty()) {
            firstFrameRendered = false
            val listener: MediaCodec.OnFrameRenderedListener = object : MediaCodec.OnFrameRenderedListener {
                override fun onFrameRendered(codec: MediaCodec, presentationTimeUs: Long, nanoTime: Long) {
                    // The notification is called directly, not posted to the main looper, and
                    // firstFrameRendered is shared with onDecodeFrame.
                    if (!firstFrameRendered) {
                        if (statusListener != null) {
                            statusListener!!.onRtspFirstFrameRendered()
                        }
                    }
                    firstFrameRendered = true
                }
            }
            videoDecodeThread = VideoDecodeThread(
                null,
                videoMimeType,
                resolutionWidth,
                resolutionHeight,
                videoFrameQueue,
                listener,
                videoDecodeListener
            )
            videoDecodeThread!!.name = "RTSP video thread [$uriName]"
            videoDecodeThread!!.start()
        }
    }

    /**
     * Runs at the end of every RtspThread.run, whether it ended normally or with an error. Unless
     * start() has since replaced this thread, it reports disconnection and stops the decoders.
     */
    private fun onRtspClientStopped() {
        if (rtspThread != null && rtspThread !== Thread.currentThread()) return
        uiHandler.post {
            statusListener?.onRtspStatusDisconnected()
        }
        stopDecoders()
        rtspThread = null
    }

    /**
     * Asks the decode threads to stop without joining them, then cancels the draw consumer.
     */
    private fun stopDecoders() {
        // Stop audio/video decoders
        Log.e(TAG, "stopDecoders()")
        if (videoDecodeThread != null) videoDecodeThread!!.stopAsync()
        videoDecodeThread = null
        if (audioDecodeThread != null) audioDecodeThread!!.stopAsync()
        audioDecodeThread = null
        cancelDataConsumerJob()
    }

    private val uriName: String
        get() {
            // A URI with no port gives host:554.
            val p = if (uri.port == -1) DEFAULT_RTSP_PORT else uri.port
            return uri.host + ':' + p
        }

    /**
     * Converts the NV21 buffer straight to a Bitmap with the Toolkit. onDecodeFrame calls it for
     * every drawn frame, and subclasses may replace it.
     */
    open fun yuv420ToRBGBitmap(byteArr: ByteArray, width: Int, height: Int): Bitmap {
        return Toolkit.yuvToRgbBitmap(byteArr, width, height, YuvFormat.NV21)
    }

    /**
     * Converts YUV420 raw byte frame into Bitmap.
     */
    open fun yuv420ToBitmap(byteArr: ByteArray, width: Int, height: Int, context: Context): Bitmap {
        // Created once per start(). The allocations keep the width and height from the first call,
        // so byteArr must always be width*height*3/2 bytes for that size.
        if (script == null) {
            // We need to generate BitMap containing Frame byte array
            rs = RenderScript.create(context)
            script = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs))

            // Create the input allocation  memory for Renderscript to work with
            val typeYUV = Type.Builder(rs, Element.U8(rs)).setX(width * height * 3 / 2)
            input = Allocation.createTyped(rs, typeYUV.create(), Allocation.USAGE_SCRIPT)

            // Create the output allocation
            val rgbaType = Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height)
            out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT)
        }
        input!!.copyFrom(byteArr)

        // Assign input for the script
        script!!.setInput(input)

        // Run the script for every pixel on the input allocation and put the result in out
        script!!.forEach(out)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        out!!.copyTo(bitmap)

        return bitmap
    }

    /**
     * Copies the Y plane unchanged, then swaps each chroma byte pair from UV to VU order. For a
     * 4x2 frame, len is 8, and bytes 8..11 U0 V0 U1 V1 become V0 U0 V1 U1. The loop runs to the
     * end of the reused buffer, so nv12 must be at least as long.
     */
    private fun nv12ToNV21(nv12: ByteArray, width: Int, height: Int): ByteArray {
        val len = width * height;
        val nv21 = reusableByteArray
        System.arraycopy(nv12, 0, nv21, 0, len);

        var i = len;
        while (i < nv21.size) {
            nv21[i] = nv12[i + 1];
            nv21[i + 1] = nv12[i];
            i += 2;
        }
        return nv21;
    }

    private fun startDataConsumerJob() {
        // Receives on the main dispatcher and draws on Default. lastTimestamp is local to this
        // job, so a new job accepts any frame first. A frame that arrives while drawing is active,
        // or that is not newer, is recycled without being drawn.
        dataConsumerJob = CoroutineScope(Dispatchers.Main).launch {
            var lastTimestamp: Long = 0
            while (isActive) {
                val params = bitmapChannel.receive()

                if (!isDrawingActive && params.timestamp > lastTimestamp) {
                    lastTimestamp = params.timestamp
                    withContext(Dispatchers.Default) {
                        drawBitmap(params)
                    }
                } else {
                    withContext(Dispatchers.Default) {
                        params.bitmap.recycle()
                    }
                }
            }
        }
    }

    internal fun drawBitmap(bitmapDrawParams: BitmapDrawParams) {
        // The lock guards against two callers entering at once. A second caller returns at once
        // and leaves its bitmap for its caller.
        synchronized(this) {
            if (isDrawingActive) return
            isDrawingActive = true
        }
        // Draws only when a canvas is returned. If it is null, nothing is drawn, but the bitmap is
        // still recycled below.
        val canvas: Canvas? = holder.lockCanvas()
        try {
            canvas?.drawColor(Color.BLACK)
            if (surfaceWidth > surfaceHeight) {
                // Clips only in landscape, to the scaled bitmap's horizontal span.
                canvas?.clipRect(bitmapDrawParams.rect)
            }
            canvas?.drawBitmap(bitmapDrawParams.bitmap, bitmapDrawParams.matrix, null)
        } finally {
            canvas?.let {
                holder.unlockCanvasAndPost(it)
            }
        }
        // The bitmap is recycled here, so it must not be used again after this frame is drawn.
        bitmapDrawParams.bitmap.recycle() // Recycle the bitmap after drawing
        isDrawingActive = false
    }

    private fun onNewBitmapReceived(bitmapDrawParams: BitmapDrawParams?) {
        // A frame that arrives while drawing is active is neither queued nor recycled here.
        if (isDrawingActive) return
        bitmapDrawParams?.let {
            if (!bitmapChannel.trySend(it).isSuccess) {
                // Handle the case where offer failed
                Log.e(TAG,"onNewBitmapReceived offer error")
            }
        }
    }

    private fun cancelDataConsumerJob() {
        dataConsumerJob?.cancel()
    }

    private fun getScreenWidth(): Int {
        // Returns the current display's width in pixels for its present orientation.
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    private fun getScreenHeight(): Int {
        // Returns the current display's height in pixels for its present orientation.
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    /**
     * start() creates one of these per session. rtspStopped is shared with the RtspClient, so
     * stopAsync sets it and interrupts the thread to end client.execute.
     */
    inner class RtspThread : Thread() {
        private val rtspStopped = AtomicBoolean(false)
        fun stopAsync() {
            rtspStopped.set(true)
            interrupt()
        }

        /**
         * Connects with a timeout argument of 5000, builds the client from the stored settings,
         * and blocks in execute until the session ends. Any exception is printed.
         * onRtspClientStopped always runs afterwards and, unless start() has replaced this thread,
         * stops the decoders.
         */
        override fun run() {
            onRtspClientStarted()
            val port = if (uri.port == -1) DEFAULT_RTSP_PORT else uri.port
            var socket: Socket? = null
            try {
                socket = NetUtils.setSocketAndConnect(uri.host.toString(), port, 5000, mSocket)
                val client = RtspClient.Builder(socket, uri.toString(), rtspStopped, proxyClientListener)
                    .requestVideo(requestVideo)
                    .requestAudio(requestAudio)
                    .requestUdpTransport(requestUdpTransport)
                    .withDebug(debug)
                    .withUserAgent(userAgent)
                    .withCredentials(username, password)
                    .build()

                client.execute()

                NetUtils.closeSocket(socket)
            } catch (e: Exception) {
                e.printStackTrace()
                socket?.let { NetUtils.closeSocket(it) }
            }
            onRtspClientStopped()
        }
    }
}
