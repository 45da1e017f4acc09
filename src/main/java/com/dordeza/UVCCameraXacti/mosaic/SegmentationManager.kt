/*
 * Runs interactive segmentation at a tapped point and reduces the resulting mask to a bounding
 * rectangle in the original image's pixels. Both paths shrink 1920x1080 images by 3 and 1280x720
 * images by 2 before segmenting, then scale the box back up. run is asynchronous: it stores the
 * image and the scale factor, and the result arrives in onResults, which posts segmented or
 * segmentError to the delegate on the main dispatcher. syncRun uses a second helper built with
 * false and returns the rectangle directly.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.utils.InteractiveSegmentationHelper
import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar

class SegmentationManager(private val delegate: SegmentationManagerDelegate?) : InteractiveSegmentationHelper.InteractiveSegmentationListener {

    private val TAG = "SegmentationManager"
    private var DEBUG = false

    private lateinit var interactiveSegmentationHelper: InteractiveSegmentationHelper
    private lateinit var interactiveSegmentationHelperSync: InteractiveSegmentationHelper
    private lateinit var savedImage : Bitmap
    /**
     * Holds the scale factor of the latest run. onResults reads it together with savedImage, so an
     * overlapping run replaces both before an earlier result is delivered.
     */
    private var asyncSaling : Int = 1

    private fun resizeBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        return if (bitmap.width != newWidth || bitmap.height != newHeight) Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true) else bitmap
    }

    /**
     * Turns a full-size point into a 0..1 fraction of the scaled bitmap. For example, 1920x1080
     * with scaling 3 gives a 640x360 bitmap, and (960, 540) becomes 960 / 3 / 640 = 0.5 and 540 /
     * 3 / 360 = 0.5.
     */
    private fun downsizePoint(point: PointF, image: Bitmap, scaling: Int): PointF {
        return if (scaling == 1) {
            PointF(point.x / image.width, point.y / image.height)
        } else {
            PointF(point.x / scaling / image.width, point.y / scaling / image.height)
        }
    }

    /**
     * Maps mask coordinates back to full size. With scaling 3, (10, 20, 100, 200) becomes (30, 60,
     * 300, 600).
     */
    fun uppersizeRect(rect: RectF, scaling: Int) : RectF {
        return if (scaling == 1) rect else RectF(rect.left * scaling, rect.top * scaling, rect.right * scaling, rect.bottom * scaling)
    }

    fun run(image: Bitmap, point : PointF) {
        if (DEBUG) LogUtil.d(TAG, "SegmentationManager run start x:" + point.x + ", y:" + point.y)


        // Any other size is segmented at full resolution, with scaling 1.
        asyncSaling = if (image.width == 1920 && image.height == 1080) 3 else if (image.width == 1280 && image.height == 720) 2 else 1

        var sharedPrefs = XacApplication.context
        // The helper is created on the first call with this class as listener and is reused after
        // that.
        if (!::interactiveSegmentationHelper.isInitialized) {interactiveSegmentationHelper = InteractiveSegmentationHelper(sharedPrefs, this) }

        // This must be set before segment starts, because onResults hands savedImage to the
        // delegate.
        savedImage = image
        val scaledBitmap = resizeBitmap(image, image.width / asyncSaling, image.height / asyncSaling)
        interactiveSegmentationHelper.setInputImage(scaledBitmap)


        val downscaledPoint = downsizePoint(point, scaledBitmap, asyncSaling)
        interactiveSegmentationHelper.segment(downscaledPoint.x, downscaledPoint.y)









    }


    fun syncRun(image: Bitmap, point : PointF) : RectF {

        var sharedPrefs = XacApplication.context

        if (!::interactiveSegmentationHelperSync.isInitialized) {
            interactiveSegmentationHelperSync = InteractiveSegmentationHelper(sharedPrefs, this, false)
        }

        // A right edge of -1, left of its left edge of 0, marks "no object". Scaling keeps it
        // negative: with scaling 3 it becomes -3.
        var rectRes = RectF(0f, 0f, -1f, 0f)
        var scaling = if (image.width == 1920 && image.height == 1080) 3 else if (image.width == 1280 && image.height == 720) 2 else 1
        try {
            // Scaling the bitmap down by the scaling factor
            val scaledBitmap = resizeBitmap(image, image.width / scaling, image.height / scaling)
            interactiveSegmentationHelperSync.setInputImage(scaledBitmap)
            val downscaledPoint = downsizePoint(point, scaledBitmap, scaling)
            val result = interactiveSegmentationHelperSync.syncResultSegment(downscaledPoint.x, downscaledPoint.y)

            if (result != null) {
                var minX = result.maskWidth
                var minY = result.maskHeight
                var maxX = 0
                var maxY = 0
                var i = 0

                for (y in 0 until result.maskHeight) {
                    for (x in 0 until result.maskWidth) {
                        // The mask holds one byte per pixel in row-major order, and a zero byte
                        // counts as an object pixel.
                        val pixelVal = result.byteBuffer[i++]
                        if (pixelVal == 0.toByte()) {
                            minX = minOf(minX, x)
                            minY = minOf(minY, y)
                            maxX = maxOf(maxX, x)
                            maxY = maxOf(maxY, y)
                        }
                    }
                }

                // If no pixel is zero, minX stays at maskWidth and fails this test. An object only
                // one pixel wide or tall also fails, leaving the default rectangle.
                if (minX < maxX && minY < maxY) {
                    rectRes = RectF(minX.toFloat(), minY.toFloat(), maxX.toFloat(), maxY.toFloat())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The corners are inclusive mask pixel indices, scaled back by the same factor used to
        // shrink the image.
        var rect = uppersizeRect(rectRes, scaling)
        LogUtil.e("SegmentationManager",  "Retrack Result $rect")
        return rect
    }

    private fun segmentImage(image: Mat, point: PointF): Mat {
        return Mat(image.size(), CvType.CV_8UC1, Scalar(255.0))
    }

    override fun onError(error: String) {
        TODO("Not yet implemented")
    }

    override fun onResults(result: InteractiveSegmentationHelper.ResultBundle?) {

        // A null result throws here because of the !! operator.
        var minX = result?.maskWidth!!
        var minY = result?.maskHeight!!
        var maxX = 0
        var maxY = 0

        var pos = 0

        for (y in 0 until result.maskHeight) {
            for (x in 0 until result.maskWidth) {
                // A null byteBuffer gives a null pixelVal, which never equals zero, so such a
                // pixel counts as background.
                val pixelVal = result.byteBuffer?.get(pos++)
                if (pixelVal == 0.toByte()) {
                    minX = minOf(minX, x)
                    minY = minOf(minY, y)
                    maxX = maxOf(maxX, x)
                    maxY = maxOf(maxY, y)
                }
            }
        }

        if (minX < maxX && minY < maxY) {
            val rect = RectF(minX.toFloat(), minY.toFloat(), maxX.toFloat(), maxY.toFloat())

            // Both delegate callbacks are posted to the main dispatcher. savedImage and
            // asyncSaling are read when the coroutine runs, not when the result arrived.
            CoroutineScope(Dispatchers.Main).launch {

                if (asyncSaling > 1) {
                    val upperRect = uppersizeRect(rect, asyncSaling)
                    delegate?.segmented(savedImage, upperRect)
                } else {
                    delegate?.segmented(savedImage, rect)
                }
            }
        }  else {

            CoroutineScope(Dispatchers.Main).launch {
                delegate?.segmentError()
            }
        }


    }
}
