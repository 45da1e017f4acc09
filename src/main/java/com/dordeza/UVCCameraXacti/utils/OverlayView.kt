/*
 * Masks detected faces in camera frames and on screen, either with mosaic patches or with solid
 * coloured rectangles. processYUV21Image decodes an NV21 frame to a bitmap on an IO coroutine,
 * burns the face masks into it, then hands it to processPaintImage. That step adds either a frozen
 * remote-pointer frame or a timestamp and returns the bitmap plus NV21 re-encodings through a
 * callback. processMosaic must run first for mosaic masks, because it fills the mosaicBitmap and
 * rect of the shared FaceInfo objects that onDraw and drawFaceBoxOnBitmap later draw.
 * setRemotePointerMode changes the pointer state from outside, and the next processed frames pick
 * it up.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.google.android.renderscript.Toolkit
import com.google.android.renderscript.YuvFormat
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.webCommand.ServerRequestJsonParser.ColorSelect

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//人脸遮罩、马赛克
class OverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * rect is in frame pixel coordinates and is replaced by getFaceBitmap with the enlarged,
     * clamped mask area. mosaicBitmap stays null until getFaceBitmap crops one, and faces without
     * it draw nothing in MOSAIC style.
     */
    data class FaceInfo(
        var rect: Rect,
        var mosaicBitmap: Bitmap?
    )
    /**
     * MOSAIC draws each face's precomputed mosaicBitmap, while NORMAL fills the scaled face rect
     * with currentColor.
     */
    enum class FaceMaskStyle {
        MOSAIC,
        NORMAL
    }
    /**
     * Raw NV21 buffer with its size; createBlackNV21Image builds such buffers as width*height luma
     * bytes followed by half as many interleaved chroma bytes.
     */
    data class ImageYUVNv21(
        val data: ByteArray,
        val width: Int,
        val height: Int
    )
    var currentStyle: FaceMaskStyle = FaceMaskStyle.MOSAIC

    /**
     * Factor by which the mask grows around the face centre: 1 keeps the detected size, 1.5 makes
     * a 100 px face a 150 px mask.
     */
    var sizeMultiplier = 1f

    //default color, updated by setFaceMaskStyle
    private var currentColor = COLOR_GRAY

    /**
     * Shared by onDraw and the frame-drawing paths, which each set color before filling;
     * drawRemotePointer also changes textSize and strokeWidth on it.
     */
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    /**
     * Faces drawn by onDraw; holds the caller's FaceInfo objects, so later changes made by
     * getFaceBitmap show up here too.
     */
    private val faceInfoList: ArrayList<FaceInfo> = ArrayList()
    /**
     * Scratch rect refilled for every face, so the draw loops allocate no Rect per face.
     */
    private val reusableRect = Rect()
    private val scope = CoroutineScope(Job() + Dispatchers.IO)

    private var isRemotePointerFreezeMode = false
    /**
     * One-shot request, set when freeze mode is switched on, to capture the next processed frame
     * as the frozen background.
     */
    private var isRemotePointerGetNow = false
    private var mRemotePointerFreezeX = 0
    private var mRemotePointerFreezeY = 0
    private lateinit var mPointerBitmap: Bitmap
    /**
     * Frozen frame shown in freeze mode; it is a blank 1920x1080 bitmap until the first capture
     * replaces it.
     */
    private var mRemotePointerBitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)
    /**
     * Colour of the image now held in mPointerBitmap, compared by setRemotePointerMode to skip
     * reloading the same image.
     */
    private var pointerBitmapToColor = ColorSelect.YELLOW

    fun clearFaceInfoS(){
        faceInfoList.clear()
    }

    /**
     * Copies the entries into the view's own list, so later edits to the caller's list don't
     * change what is drawn, though the FaceInfo objects stay shared.
     */
    fun setFaceInfoS(faceInfoList: List<FaceInfo> ){
        this.faceInfoList.clear()
        this.faceInfoList.addAll(faceInfoList)
    }

    fun setFaceMaskSize(faceMaskSize: Int) {
        sizeMultiplier = when (faceMaskSize) {
            SettingManager.FaceMaskSize.SMALL.value -> 1.0F // 1x
            SettingManager.FaceMaskSize.LARGE.value -> 1.5F // 1.5x
            else -> 1.0F
        }
    }
    /**
     * Every value except MOSAIC selects NORMAL. The colour changes only in NORMAL, so switching to
     * MOSAIC keeps the last fill colour for later.
     */
    fun setFaceMaskStyle(faceMaskStyle: Int) {
        val newStyle = when (faceMaskStyle) {
            SettingManager.FaceMaskStyle.MOSAIC.value -> FaceMaskStyle.MOSAIC
            else -> FaceMaskStyle.NORMAL
        }
        currentStyle = newStyle

        if (currentStyle == FaceMaskStyle.NORMAL) {
            currentColor = when (faceMaskStyle) {
                SettingManager.FaceMaskStyle.GRAY.value -> COLOR_GRAY
                SettingManager.FaceMaskStyle.LIGHT_BLUE.value -> COLOR_LIGHT_BLUE
                SettingManager.FaceMaskStyle.LIGHT_GREEN.value -> COLOR_LIGHT_GREEN
                SettingManager.FaceMaskStyle.LIGHT_ORANGE.value -> COLOR_ORANGE
                else -> COLOR_GRAY
            }
        }
    }

    /**
     * Mosaic patches go into it.rect unscaled because getFaceBitmap already replaced that rect
     * with the enlarged area. Solid fills scale here instead: rect (100,100,200,200) at 1.5 has
     * centre 150 and half size 75, giving (75,75,225,225).
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        faceInfoList.forEach {
            val centerX = it.rect.centerX()
            val centerY = it.rect.centerY()

            // Float halves keep odd sizes exact until toInt truncates the edges.
            val halfWidth = (it.rect.width() * sizeMultiplier) / 2
            val halfHeight = (it.rect.height() * sizeMultiplier) / 2

            reusableRect.set(
                (centerX - halfWidth).toInt(),
                (centerY - halfHeight).toInt(),
                (centerX + halfWidth).toInt(),
                (centerY + halfHeight).toInt()
            )

            when (currentStyle) {
                FaceMaskStyle.MOSAIC -> {
                    it.mosaicBitmap?.let { bitmap ->
                        canvas.drawBitmap(bitmap, null, it.rect, paint)
                    }
                }
                FaceMaskStyle.NORMAL -> {
                    paint.color = currentColor
                    canvas.drawRect(RectF(reusableRect), paint)
                }
            }
        }
    }

    /**
     * Same drawing as onDraw, but burned into the frame bitmap itself through a Canvas, so the
     * bitmap must be mutable. The same instance is returned.
     */
    private fun drawFaceBoxOnBitmap(bitmap: Bitmap, faceInfoS: List<FaceInfo>): Bitmap {
        val canvas = Canvas(bitmap)
        faceInfoS.forEach {
            val centerX = it.rect.centerX()
            val centerY = it.rect.centerY()

            val halfWidth = (it.rect.width() * sizeMultiplier) / 2
            val halfHeight = (it.rect.height() * sizeMultiplier) / 2

            reusableRect.set(
                (centerX - halfWidth).toInt(),
                (centerY - halfHeight).toInt(),
                (centerX + halfWidth).toInt(),
                (centerY + halfHeight).toInt()
            )

            when (currentStyle) {
                FaceMaskStyle.MOSAIC -> {
                    it.mosaicBitmap?.let { mosaic ->
                        canvas.drawBitmap(mosaic, null, it.rect, paint)
                    }
                }
                FaceMaskStyle.NORMAL -> {
                    paint.color = currentColor
                    canvas.drawRect(RectF(reusableRect), paint)
                }
            }
        }
        return bitmap
    }

    /**
     * Samples the top-left pixel of each block and fills the whole blockSize square with it. At
     * 40, pixel (0,0) colours x and y from 0 to 40. Blocks at the right and bottom edges are
     * clipped by the canvas. blockSize must be at least 1, because a zero step makes Kotlin's step
     * throw.
     */
    private fun applyMosaic(bitmap: Bitmap, blockSize: Float): Bitmap {
        val mosaicBitmap = bitmap.copy(bitmap.config, true)
        val width = mosaicBitmap.width
        val height = mosaicBitmap.height
        val canvas = Canvas(mosaicBitmap)
        val paint = Paint()
        for (y in 0 until height step blockSize.toInt()) {
            for (x in 0 until width step blockSize.toInt()) {
                // Blocks are painted in row order and never cover a later block's top-left pixel,
                // so reading from the bitmap being painted still yields original colours.
                val color = mosaicBitmap.getPixel(x, y)
                paint.color = color
                canvas.drawRect(
                    x.toFloat(), y.toFloat(),
                    (x + blockSize), (y + blockSize), paint
                )
            }
        }
        return mosaicBitmap
    }

    /**
     * Mosaics the whole frame once, then crops each face's enlarged area from it. That avoids a
     * mosaic pass per face and keeps block edges aligned to the frame grid. The crops are stored
     * on the FaceInfo objects, and the drawing onto originalBitmap only affects that local bitmap.
     */
    private fun getFaceBitmap(originalBitmap: Bitmap, faceInfoSOrigin: List<FaceInfo>, faceInfoS: List<FaceInfo>){
        val mosaicBitmap = applyMosaic(originalBitmap, 40f)
        val canvas = Canvas(originalBitmap)
        val paint = Paint()

        faceInfoSOrigin.forEachIndexed { index, faceInfo ->
            val faceRect = faceInfo.rect
            val faceWidth = faceRect.width()
            val faceHeight = faceRect.height()

            // The margin on each side is size*(multiplier-1)/2. A 100 px face at 1.5 grows by 25
            // px per side, and at 1.0 by none. Edges are then clamped to the frame.
            val left = (faceRect.left - (faceWidth * (sizeMultiplier - 1) / 2)).coerceAtLeast(0f).toInt()
            val top = (faceRect.top - (faceHeight * (sizeMultiplier - 1) / 2)).coerceAtLeast(0f).toInt()
            val right = (faceRect.right + (faceWidth * (sizeMultiplier - 1) / 2)).coerceAtMost(originalBitmap.width.toFloat()).toInt()
            val bottom = (faceRect.bottom + (faceHeight * (sizeMultiplier - 1) / 2)).coerceAtMost(originalBitmap.height.toFloat()).toInt()

            // A face lying wholly outside the frame clamps to an empty area, and cropping zero
            // width or height would throw, so it is skipped.
            if (left < right && top < bottom) {
                val faceBitmap = Bitmap.createBitmap(mosaicBitmap, left, top, (right - left), (bottom - top))
                val scaledRect = Rect(left, top, right, bottom)
                canvas.drawBitmap(faceBitmap, null, RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()), paint)
                faceInfo.mosaicBitmap = faceBitmap
                faceInfo.rect = scaledRect
                // faceInfoS is matched to faceInfoSOrigin by position, so both lists must list
                // faces in the same order; extra origin entries are ignored.
                if (index < faceInfoS.size) {
                    faceInfoS[index].mosaicBitmap = faceBitmap
                }
            }
        }
    }

    interface CompleteCallback {
        fun onComplete(yuvNV21: Bitmap, resultNv21: ByteArray)
    }

    /**
     * intermediateNv21 is the frame before any pointer overlay; resultNv21 is what should be shown
     * or sent.
     */
    interface CompleteRemotePointerCallback {
        fun onComplete(yuvNV21: Bitmap, intermediateNv21: ImageYUVNv21, resultNv21: ImageYUVNv21)
    }

    /**
     * Returns at once; the callback runs later on an IO thread, not the main thread.
     */
    fun processYUV21Image(
        nv21: ByteArray,
        width: Int,
        height: Int,
        faceInfoS: List<FaceInfo>?,
        callback: CompleteRemotePointerCallback
    ) {
        // NV21 convert Bitmap
        scope.launch{
            var bitmap = yuv420ToRBGBitmap(nv21, width, height)
            if(faceInfoS != null){
                bitmap = drawFaceBoxOnBitmap(bitmap, faceInfoS)
            }
            processPaintImage(bitmap, callback)
        }
    }
    /**
     * In freeze mode the intermediate image is the live masked frame and the result is the frozen
     * frame with the pointer. Otherwise the timestamp, if enabled, goes into both, and without it
     * both are the same object. Timestamps are never added in freeze mode.
     */
    fun processPaintImage(
        bitmap: Bitmap,
        callback: CompleteRemotePointerCallback
    ){
        var bitmap: Bitmap = bitmap
        // Bitmap convert NV21
        var intermediateNv21Image = ImageYUVNv21(bitmapToNv21(bitmap), bitmap.width, bitmap.height)
        var resultNv21Image = intermediateNv21Image
        if(isRemotePointerFreezeMode){
            bitmap = drawRemotePointer(bitmap)
            resultNv21Image = ImageYUVNv21(bitmapToNv21(bitmap), bitmap.width, bitmap.height)
        } else {
            if (TimeStampUtil.isTimeStamp()) {
                bitmap = TimeStampUtil.embedTimestampFromBitmap(bitmap)
                resultNv21Image = ImageYUVNv21(bitmapToNv21(bitmap), bitmap.width, bitmap.height)
                // A new wrapper around the same byte array, so both images share data.
                intermediateNv21Image = ImageYUVNv21(resultNv21Image.data, resultNv21Image.width, resultNv21Image.height)
            }
        }
        callback.onComplete(bitmap, intermediateNv21Image, resultNv21Image)
    }
    /**
     * Runs on the caller's thread, and its only output is the mosaic crops and rects written into
     * the given FaceInfo objects.
     */
    fun processMosaic(
        nv21: ByteArray,
        width: Int,
        height: Int,
        faceInfoSOrigin: List<FaceInfo>,
        faceInfoS: List<FaceInfo>
    ) {
        // NV21 convert Bitmap
        val bitmap = yuv420ToRBGBitmap(nv21, width, height)
        getFaceBitmap(bitmap, faceInfoSOrigin, faceInfoS)
    }

    private val pointerBitmapLock = Any()
    private val pointerModeLock = Any()

    /**
     * Only a change from off to on requests a new frozen capture, so repeated calls with freeze on
     * just move the pointer. The pointer image then loads asynchronously. The first load is always
     * yellow whatever colour is passed, and a later call with another colour swaps it.
     */
    fun setRemotePointerMode(
        isRemotePointerFreezeMode: Boolean,
        mRemotePointerFreezeX: Int,
        mRemotePointerFreezeY: Int,
        color: ColorSelect)
    {
        synchronized(pointerModeLock) {
            if(isRemotePointerFreezeMode && !this.isRemotePointerFreezeMode){
                this.isRemotePointerGetNow = true
            }
            this.isRemotePointerFreezeMode = isRemotePointerFreezeMode
            this.mRemotePointerFreezeX = mRemotePointerFreezeX
            this.mRemotePointerFreezeY = mRemotePointerFreezeY
        }

        scope.launch(Dispatchers.IO) {
            val bitmap:Bitmap
            val select:ColorSelect
            if(::mPointerBitmap.isInitialized){
                if (color != pointerBitmapToColor) {
                    val id = getColorResourceID(color)
                    bitmap = loadBitmap(id)
                    select = color
                } else { return@launch }
            } else {
                // first load always uses the yellow pointer
                bitmap = loadBitmap(R.drawable.cursor_remote_yellow)
                select = ColorSelect.YELLOW
            }

            synchronized(pointerBitmapLock){
                mPointerBitmap = bitmap
                pointerBitmapToColor = select
            }
            // invalidate is called on the main thread, the view's UI thread.
            withContext(Dispatchers.Main) {
                invalidate()
            }
        }
    }
    private suspend fun loadBitmap(resourceID: Int): Bitmap {
        return withContext(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeResource(context.resources, resourceID)
            bitmap
        }
    }
    private fun getColorResourceID(color: ColorSelect): Int {
        return when (color) {
            ColorSelect.YELLOW -> R.drawable.cursor_remote_yellow
            ColorSelect.RED -> R.drawable.cursor_remote_red
            ColorSelect.BLUE -> R.drawable.cursor_remote_blue
            ColorSelect.SKYBLUE -> R.drawable.cursor_remote_skyblue
            ColorSelect.GRAY -> R.drawable.cursor_remote_gray
            ColorSelect.WHITE -> R.drawable.cursor_remote_white
        }
    }

    /**
     * Captures the frozen frame once on request, then each frame draws onto a fresh copy of it,
     * leaving the stored frame clean. The live frame is returned unchanged when freeze mode is
     * off.
     */
    private fun drawRemotePointer(bitmap: Bitmap): Bitmap{
        var maskBitmap = bitmap

        synchronized(pointerModeLock) {
            if (isRemotePointerGetNow) {
                mRemotePointerBitmap = bitmap.copy(bitmap.config, true)
                isRemotePointerGetNow = false
            }
        }

        if (isRemotePointerFreezeMode) {
            maskBitmap = mRemotePointerBitmap.copy(mRemotePointerBitmap.config, true)
        }

        if (isRemotePointerFreezeMode) {
            val canvas = Canvas(maskBitmap)
            val isPortrait = (mRemotePointerBitmap.height > mRemotePointerBitmap.width)
            val bitmapLongSide = if (isPortrait) mRemotePointerBitmap.height else mRemotePointerBitmap.width
            // Scales text, margins and pointer to the frozen frame's long side: a 3840x2160 frame
            // gives 2, so 240 px text at x 160 and y 80 plus the text height.
            val scaleFactor = bitmapLongSide / COMPARISON_VALUE

            val bound = Rect()
            paint.color = Color.YELLOW
            paint.strokeWidth = 5f
            paint.textSize = FONT_SIZE_REMOTE_POINTER_MODE * scaleFactor
            // The measured height puts the text baseline below the top margin, so the glyphs start
            // inside the frame.
            paint.getTextBounds(REMOTE_POINTER_FREEZE_MODE, 0, REMOTE_POINTER_FREEZE_MODE.length, bound)
            canvas.drawText(
                REMOTE_POINTER_FREEZE_MODE,
                SMALL_MARGIN_REMOTE_POINTER_MODE * scaleFactor,
                (LARGE_MARGIN_REMOTE_POINTER_MODE * scaleFactor) + bound.height(),
                paint
            )

            // A zero in either coordinate means no pointer position, so only the label is drawn.
            if ((mRemotePointerFreezeX != 0) && (mRemotePointerFreezeY != 0) && ::mPointerBitmap.isInitialized) {
                // The pointer image scales by 0.01875 times scaleFactor, which is 0.0375 on a
                // 3840-wide frame.
                val canvasScaleSide = SCALE_FACTOR_REMOTE_POINTER * scaleFactor
                val matrix = Matrix()
                matrix.postScale(canvasScaleSide, canvasScaleSide)
                val pointerBitmap = Bitmap.createBitmap(mPointerBitmap, 0, 0, mPointerBitmap.width, mPointerBitmap.height, matrix, true)

                var pointX = mRemotePointerFreezeX.toFloat()
                var pointY = mRemotePointerFreezeY.toFloat()
                // Only the right and bottom edges are clamped. On a 1920-wide frame with a 36 px
                // pointer, x 1900 becomes 1884, keeping the image's top-left anchored inside.
                val isOverBounds = pointX > (mRemotePointerBitmap.width - pointerBitmap.width)
                pointX = if (isOverBounds) (mRemotePointerBitmap.width - pointerBitmap.width).toFloat() else pointX
                val isOverBounds2 = pointY > (mRemotePointerBitmap.height - pointerBitmap.height)
                pointY = if (isOverBounds2) (mRemotePointerBitmap.height - pointerBitmap.height).toFloat() else pointY
                canvas.drawBitmap(pointerBitmap, pointX, pointY, paint)
            }
        }
        return maskBitmap
    }

    companion object {
        /**
         * Fill colours for NORMAL-style masks chosen by setFaceMaskStyle.
         */
        val COLOR_GRAY = Color.rgb(128, 128, 128)
        val COLOR_LIGHT_BLUE = Color.rgb(1, 255, 254)
        val COLOR_LIGHT_GREEN = Color.rgb(0, 255, 0)
        val COLOR_ORANGE = Color.rgb(255, 107, 53)


        private const val FONT_SIZE_REMOTE_POINTER_MODE: Float = 120f
        private const val SMALL_MARGIN_REMOTE_POINTER_MODE = 80f
        private const val LARGE_MARGIN_REMOTE_POINTER_MODE = 40f
        private const val COMPARISON_VALUE = 1920f

        /**
         * Label drawn at the top-left of every frame in freeze mode.
         */
        private const val REMOTE_POINTER_FREEZE_MODE = "遠隔指示中"

        private const val SCALE_FACTOR_REMOTE_POINTER = 0.01875f

        const val CORNER_RADIUS = 15f
        const val SMALL: Float = 1.0f
        const val LARGE: Float = 1.5f

        //from bitmap convert to nv21
        @JvmStatic
        fun bitmapToNv21(bitmap: Bitmap): ByteArray {
            val inputHeight = bitmap.height
            val inputWidth = bitmap.width
            val nv21: ByteArray

            if (bitmap.config == Bitmap.Config.ARGB_8888) {
                val argB8888 = ByteBuffer.allocate(bitmap.byteCount)
                bitmap.copyPixelsToBuffer(argB8888)
                nv21 = JniHelper.argbByteToNv21(argB8888.array(), inputWidth, inputHeight)
            } else {
                val argB8888 = IntArray(inputHeight * inputWidth)
                bitmap.getPixels(argB8888, 0, inputWidth, 0, 0, inputWidth, inputHeight)
                nv21 = JniHelper.argbToNv21(argB8888, inputWidth, inputHeight)
            }
            return nv21
        }

        // from nv21 convert bitmap
        @JvmStatic
        fun yuv420ToRBGBitmap(byteArr: ByteArray, width: Int, height: Int): Bitmap {
            // Decodes with the RenderScript Toolkit; byteArr must hold a full NV21 frame of the
            // given size.
            val bitmap = Toolkit.yuvToRgbBitmap(byteArr, width, height, YuvFormat.NV21)
            return bitmap
        }

        @JvmStatic
        fun createBlackNV21Image(width: Int, height: Int): ByteArray {
            val ySize = width * height
            val uvSize = ySize / 2
            val nv21Image = ByteArray(ySize + uvSize)
            nv21Image.fill(0, 0, ySize)  // Y = 0 (black)
            nv21Image.fill(0x80.toByte(), ySize, ySize + uvSize)  // UV = 128 (no chroma)
            return nv21Image
        }
    }
}
