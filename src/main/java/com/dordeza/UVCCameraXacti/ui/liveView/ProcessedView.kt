/*
 * Draws camera frames, passed in as Bitmaps or raw RGBA bytes, onto a SurfaceView, fitted and
 * centred by a cached Matrix. updateBitmap rebuilds that matrix only when the surface, the
 * rotation mode or the frame size changes, and it records the fitted placement in the public
 * Origin fields. It then queues a BitmapDrawParams into a five-slot channel, which one consumer
 * coroutine drains, handing each frame to drawBitmap for painting and recycling. The surface
 * callbacks must run first, since they set the surface size and the translation centre, and
 * surfaceDestroyed stops both background jobs.
 */
package com.dordeza.UVCCameraXacti.ui.liveView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import com.dalralix.rtsp.widget.RtspSurfaceView
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.nio.ByteBuffer
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that layout inflation and
 * code construction use.
 */
class ProcessedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    companion object {
        private const val TAG = "ProcessedView"
        private const val DEBUG = false
    }
    /**
     * startDataConsumerJob returns early while this job is active, so at most one consumer drains
     * the channel.
     */
    private var dataConsumerJob: Job? = null
    private val mHolder: SurfaceHolder = holder
    /**
     * These Origin values are written only when the matrix is rebuilt, so they describe the fitted
     * placement before any per-frame vertical shift.
     */
    var bitmapWidthOrigin = 0.0f
    var leftOrigin = 0.0f
    var topOrigin = 0.0f
    var rightOrigin = 0.0f
    var bottomOrigin = 0.0f
    var scaleOrigin = 0.0f
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; drawBitmap and drawBlackBackground
     * skip drawing while it is false.
     */
    var isSurfaceAvailable = false

    // CoroutineScope
    private var scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    @Volatile
    private var pendingBitmap: Bitmap? = null
    // 최대 5 프레임 버퍼, 가득 차면 trySend 에서 새 프레임이 버려짐
    private val bitmapChannel = Channel<RtspSurfaceView.BitmapDrawParams>(
        capacity = 5
    )
    /**
     * Set inside the synchronized block in drawBitmap and cleared after posting;
     * onNewBitmapReceived and the consumer both drop frames while it is set.
     */
    @Volatile
    var isDrawing: Boolean = false
    var isRemotePointerMode: Boolean = false
    /**
     * Runs the channel consumer on Dispatchers.Default, separate from the scope that paints the
     * black background.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var backgroundDrawJob: Job? = null

    // 프레임 변환 정보 캐싱
    var mMatrix = Matrix()
    /**
     * Holds the nine matrix values captured right after a rebuild, before any per-frame vertical
     * shift is applied.
     */
    var matrixValueOrigin = FloatArray(9)
    /**
     * These defaults apply until surfaceChanged supplies the real size.
     */
    var surfaceWidth = 1920
    var surfaceHeight = 1080
    var mScale = 1f
    /**
     * Holds the last mapped bitmap rectangle from the portrait shift path; a frame shifts the
     * matrix only when its mapped top differs from this rectangle's top.
     */
    var currRectF = RectF(0f, 0f, surfaceWidth.toFloat(), surfaceHeight.toFloat())
    /**
     * surfaceCreated sets this back to true, so the matrix is rebuilt for a re-created surface.
     */
    private var isFirstTimeDraw = true
    private var orientationChangedFlag = false
    private var mTranslateX = 0f
    private var mTranslateY = 0f
    /**
     * Starts as null, so the first comparison with isSideway always differs and forces a rebuild.
     */
    private var prevRoll: Boolean? = null
    /**
     * The -1 sentinels likewise make the first frame's size count as changed.
     */
    private var prevBitmapWidth: Int = -1
    private var prevBitmapHeight: Int = -1

    init {
        // Registering here makes the surface lifecycle call the three callbacks below.
        mHolder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        LogUtil.d(TAG, "surfaceCreated")

        isFirstTimeDraw = true
        // 초기 Translate 좌표 설정 (나중에 surfaceChanged에서 갱신될 수 있음)
        mTranslateX = getScreenWidth() / 2f
        mTranslateY = getScreenHeight() / 2f

        isSurfaceAvailable = true
    }

    /**
     * Raising orientationChangedFlag makes the next updateBitmap rebuild the matrix; the
     * translation centre always comes from the callback's own width and height.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        LogUtil.d(TAG, "surfaceChanged")
        // Orientation/Resolution 변경 감지 -> 다음 프레임에서 행렬 재계산 유도
        if (Build.MODEL == "SCG08") {
            surfaceWidth = width
            surfaceHeight = height
        } else {
            // Display metrics give the full display size in the current orientation, which can
            // differ from the surface's width and height.
            surfaceWidth = getScreenWidth()
            surfaceHeight = getScreenHeight()
        }
        orientationChangedFlag = true
        mTranslateX = width / 2f
        mTranslateY = height / 2f
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        LogUtil.d(TAG, "surfaceDestroyed")
        isSurfaceAvailable = false
        // runBlocking holds this callback until any background paint finishes, so no canvas is
        // locked after the surface is gone.
        runBlocking { backgroundDrawJob?.cancelAndJoin() }
        backgroundDrawJob = null
        cancelDataConsumerJob()
    }

    private fun getScreenWidth(): Int {
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    private fun getScreenHeight(): Int {
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    fun updateBitmap(bitmap: Bitmap) {
        this.updateBitmap(bitmap, false)
    }

    /**
     * The array must hold width × height × 4 bytes, for example 8,294,400 for 1920×1080.
     */
    fun updateBitmapFromRGBA(rgba: ByteArray, width: Int, height: Int) {
        val bitmap = rgba8888ToBitmap(rgba, width, height)
        this.updateBitmap(bitmap, false)
    }


    /**
     * The bytes are copied into the new bitmap without conversion, so they must already be in the
     * bitmap's in-memory ARGB_8888 layout.
     */
    fun rgba8888ToBitmap(rgba: ByteArray, width: Int, height: Int): Bitmap {
        val buffer = ByteBuffer.wrap(rgba) // no copy
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            this.copyPixelsFromBuffer(buffer)
        }
    }

    /**
     * Computes the fit and rotation for one frame, rebuilds the cached matrix if anything changed,
     * works out the vertical band to draw, then queues the frame and ensures a consumer is
     * running.
     */
    fun updateBitmap(bitmap: Bitmap, isVerticalTollMode: Boolean) {
        var isSideway = false
        var w = surfaceWidth.toFloat()
        var h = surfaceHeight.toFloat()
        var bw = bitmap.width.toFloat()
        var bh = bitmap.height.toFloat()

        // In this mode, a frame whose orientation does not match the surface is drawn rotated 90°.
        // On a portrait surface the surface sides are swapped; on a landscape surface the bitmap
        // sides are swapped. Either way the fit compares matching sides.
        if (isVerticalTollMode) {
            if (w < h) {
                if (bw > bh) {
                    w = surfaceHeight.toFloat()
                    h = surfaceWidth.toFloat()
                    isSideway = true
                }
            } else {
                if (bh > bw) {
                    w = surfaceWidth.toFloat()
                    h = surfaceHeight.toFloat()
                    bw = bitmap.height.toFloat()
                    bh = bitmap.width.toFloat()
                    isSideway = true
                }
            }
        }



        // Scale 재계산 (해상도가 바뀌었을 경우를 대비)
        val scaleX = w / bw
        val scaleY = h / bh
        // Example: a 1080×1920 surface and a 1920×1080 frame give scaleX 0.5625 and scaleY ≈1.78,
        // so the scale is 0.5625 and the frame fills the width at 607.5 px tall.
        val targetScale = min(scaleX, scaleY)

        // Matrix 계산 (최초 1회 혹은 해상도/화면 변경 시에만)
        if (isFirstTimeDraw || orientationChangedFlag || isSideway != prevRoll || bitmap.width != prevBitmapWidth || bitmap.height != prevBitmapHeight) {
            mScale = targetScale
            orientationChangedFlag = false // 리셋

            // Clearing the flag lets the frame just computed be queued, even if an earlier draw
            // left it set.
            isDrawing = false

            // 1. 행렬 초기화
            mMatrix.reset()

            // 2. 스케일 적용
            mMatrix.postScale(mScale, mScale)

            // 90도 회전 적용
            if (isSideway) {
                // 회전 후 위치 보정 계산
                // 회전하면 좌상단(0,0)이 우상단으로 가거나 이동하기 때문에
                // (회전 축을 0,0으로 잡을 경우: x' = -y, y' = x)
                mMatrix.postRotate(90f, 0f, 0f)
                // A 90° turn about the origin maps (x,y) to (−y,x). A 1920×1080 frame at 0.5625
                // therefore spans x −607.5..0; this shift moves it to 0..607.5, and the next shift
                // centres it on the origin.
                mMatrix.postTranslate(bitmap.height * mScale, 0f)
                mMatrix.postTranslate(-(bitmap.height / 2) * mScale, -(bitmap.width / 2) * mScale)
            } else {
                // 일반 모드: 이미지 중심을 스크린 중심으로 이동
                mMatrix.postTranslate(-(bitmap.width / 2) * mScale, -(bitmap.height / 2) * mScale)
            }

            // Moves the centred image to the surface centre taken from surfaceChanged.
            mMatrix.postTranslate(mTranslateX, mTranslateY)
            isFirstTimeDraw = false

            // Remote Controller용 데이터 저장
            mMatrix.getValues(matrixValueOrigin)
            bitmapWidthOrigin = if (isSideway) bitmap.height.toFloat() else bitmap.width.toFloat()

            // A landscape surface records the horizontal bounds and a portrait surface the
            // vertical ones; the other pair keeps its earlier values.
            if (surfaceWidth > surfaceHeight) {
                leftOrigin = mTranslateX - ((if (isSideway) bitmap.height else bitmap.width) / 2) * mScale
                rightOrigin = mTranslateX + ((if (isSideway) bitmap.height else bitmap.width) / 2) * mScale
            } else {
                val bW = if (isSideway) bitmap.width else bitmap.height
                if (isSideway) {
                    topOrigin = mTranslateY - (bW / 2) * mScale
                    bottomOrigin = mTranslateY + (bW / 2) * mScale
                } else {
                    topOrigin = mTranslateY - (bW / 2) * mScale
                    bottomOrigin = mTranslateY + (bW / 2) * mScale
                }
            }
            scaleOrigin = mScale
            prevRoll = isSideway
            prevBitmapWidth = bitmap.width
            prevBitmapHeight = bitmap.height
        }

        // 매 프레임 계산 (회전 여부에 따른 분기)
        val w2 = if (isSideway) bitmap.width / 2 else bitmap.height / 2
        var top = mTranslateY - (w2) * mScale
        var bottom = mTranslateY + (w2) * mScale


        // For portrait, non-rotated frames, an image taller than the surface has its top kept
        // between −diff and 0. Example: a scaled height of 2400 on a 1920 surface gives diff 480.
        if (surfaceWidth < surfaceHeight && !isVerticalTollMode) {


            val matrixBitmapB4 = RectF(
                0f,
                0f,
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            )
            val matrixBitmapAfter = RectF()
            mMatrix.mapRect(matrixBitmapAfter, matrixBitmapB4)
            if (matrixBitmapAfter.top != currRectF.top) {
                val dTop = matrixBitmapAfter.top
                val dBottom = matrixBitmapAfter.bottom

                val diff = bitmap.height.toFloat() * mScale - surfaceHeight.toFloat()

                if (bitmap.height.toFloat() * mScale > surfaceHeight) {
                    when {
                        dTop < -diff -> {
                            top = -diff
                            bottom = diff + surfaceHeight.toFloat()
                        }

                        dBottom > surfaceHeight.toFloat() + diff -> {
                            top = 0f
                            bottom = diff + surfaceHeight.toFloat()
                        }

                        else -> {
                            top = matrixBitmapAfter.top
                            bottom = matrixBitmapAfter.bottom
                        }
                    }
                }

                // postTranslate accumulates on the shared mMatrix, so this vertical shift carries
                // into later frames until the next rebuild.
                val shift = top - matrixBitmapAfter.top
                mMatrix.postTranslate(
                    0f,
                    shift
                )
                val dstRectF = RectF()
                mMatrix.mapRect(dstRectF, matrixBitmapB4)
                // Saving the shifted rectangle means the next frame compares against the new
                // position and skips the shift if it is unchanged.
                currRectF = dstRectF
            }
        }

        // 그리기 파라미터를 채널로 전달하고 소비 작업 시작
        val rect = RectF(0f, top, surfaceWidth.toFloat(), bottom)
        onNewBitmapReceived(
            RtspSurfaceView.BitmapDrawParams(
                bitmap,
                rect,
                Matrix(mMatrix),
                System.currentTimeMillis()
            )
        )
        startDataConsumerJob()

    }

    /**
     * The synchronized check-and-set lets only one caller pass the guards and begin painting at a
     * time.
     */
    internal fun drawBitmap(bitmapDrawParams: RtspSurfaceView.BitmapDrawParams) {
        synchronized(this) {
            if (isDrawing) return
            if (!isSurfaceAvailable) return
            if (!holder.surface.isValid) return
            isDrawing = true
        }
        // Now render image using Canvas class.
        var canvas: Canvas? = null
        try {
            canvas = holder.lockCanvas()
            // The black fill covers the letterbox areas the image does not reach.
            canvas?.drawColor(Color.BLACK)
            if (surfaceWidth > surfaceHeight) {
                canvas?.clipRect(bitmapDrawParams.rect)
            }

            canvas?.drawBitmap(bitmapDrawParams.bitmap, bitmapDrawParams.matrix, null)
        } catch (e: Exception) {
            LogUtil.e(TAG, e)
        } finally {
            // Unlocking in finally posts the canvas even after an exception, so the surface is
            // never left locked.
            canvas?.let { holder.unlockCanvasAndPost(it) }
        }
        // The bitmap is recycled after the draw, so callers must not reuse a Bitmap once it is
        // passed to updateBitmap.
        bitmapDrawParams.bitmap.recycle()
        isDrawing = false
        pendingBitmap = null
    }

    /**
     * Frames that arrive while a draw is in progress are dropped here instead of queued.
     */
    private fun onNewBitmapReceived(bitmapDrawParams: RtspSurfaceView.BitmapDrawParams?) {
        if (isDrawing) {
            return
        }
        bitmapDrawParams?.let {
            bitmapChannel.trySend(it)
        }
    }

    private fun cancelDataConsumerJob() {
        // Blocks the calling thread until the consumer has finished cancelling.
        runBlocking {
            dataConsumerJob?.cancelAndJoin()
        }
        dataConsumerJob = null
    }

    fun drawBlackBackground() {
        // The job is kept so that surfaceDestroyed can wait for it.
        backgroundDrawJob = scope.launch {
            if (!isSurfaceAvailable) return@launch
            if (!holder.surface.isValid) return@launch
            var canvas: Canvas? = null
            try {
                canvas = holder.lockCanvas()
                canvas?.drawColor(Color.BLACK)
            } catch (e: Exception) {
                LogUtil.e(TAG, e)
            } finally {
                canvas?.let { holder.unlockCanvasAndPost(it) }
            }
        }
    }

    private fun startDataConsumerJob() {
        dataConsumerJob?.let { if (it.isActive) return }
        dataConsumerJob = coroutineScope.launch {
            var lastTimestamp = 0L
            while (this.isActive) {
                // receive suspends until a frame arrives, and cancelAndJoin ends the loop while it
                // waits.
                val bitmapDrawParams = bitmapChannel.receive()
                // 그리는 중이거나 오래된 프레임은 버림
                if (!isDrawing && bitmapDrawParams.timestamp > lastTimestamp) {
                    lastTimestamp = bitmapDrawParams.timestamp
                    drawBitmap(bitmapDrawParams)
                } else {
                    bitmapDrawParams.bitmap.recycle()
                }
            }
        }
    }



}
