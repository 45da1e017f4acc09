/*
 * Runs an OpenCV MedianFlow tracker over camera bitmaps on a background coroutine scope and
 * reports every outcome to a TrackManagerDelegate. start seeds the tracker with a region of
 * interest on a downscaled copy of the frame, run feeds later frames, and stop or stopForTabChg
 * tear the tracker down. Every path goes through mainProcess. While no observation is held, it
 * only compares consecutive frames to report camera stability; otherwise trackingProcess updates,
 * validates and reports or drops the tracked box. Frame-out, low-overlap and prolonged-loss checks
 * end tracking or request a re-track.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Rect2d
import org.opencv.tracking.Tracker
import org.opencv.tracking.TrackerMedianFlow
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TrackManager(
    private val delegate: TrackManagerDelegate?
) {
    private val TAG = "TrackManager"
    private var tracker: Tracker? = null
    private var isStarted = false

    private var mLastObservation: Rect2d? = null
    private var lastImage: Bitmap? = null

    /**
     * All tracking work is launched on this scope, which uses Dispatchers.Default.
     */
    private var trackQueue: CoroutineScope = CoroutineScope(Dispatchers.Default)

    private var isDetected = false

    private var lostTraget = false
    /**
     * Time at which the tracker first failed after a successful detection; lostTargetElapsedTime
     * is measured from it.
     */
    private var lostTargetFirstTime: Long = System.currentTimeMillis()
    private var lostTargetElapsedTime: Long = 0

    /**
     * Divisor applied to frames and rectangles before they reach the tracker; start sets it from
     * the frame size.
     */
    private var scaleRatio = 1

    /**
     * Set from when run hands a frame on until mainProcess ends; run drops incoming frames while
     * it is true.
     */
    private var isTracking = false

    /**
     * While this flag is on, any frame difference above cameraStableCheckThresh latches
     * cameraStableCheckResult to false until the next startCameraStableCheck.
     */
    private var cameraStableCheckFlg = false
    private var cameraStableCheckThresh = 0
    private var cameraStableCheckResult = true
    private var differenceValue = 0

    fun start(image: Bitmap?, roiRect: RectF) {

        isDetected = false
        // Example: a 1920x1080 frame is tracked at 640x360 with ratio 3, and a 1280x720 frame at
        // 640x360 with ratio 2; any other size is tracked at full resolution.
        scaleRatio = if (image != null && image.width == 1920 && image.height == 1080) {
            3
        } else if (image != null && image.width == 1280 && image.height == 720) {
            2
        } else {
            1
        }

        image?.let {
            // The ROI is kept in full-frame coordinates; toScale divides it only for the tracker's
            // init.
            mLastObservation = rectfToRect2d(roiRect)
            lostTraget = false

            // An existing tracker is reused; only trackingExit nulls it, so the next start creates
            // a new one.
            if (tracker == null) {
                tracker = TrackerMedianFlow.create()
            }
            tracker?.init(bitmapToMatScale(it, scaleRatio), toScale(mLastObservation, scaleRatio))

            // mLastObservation is set but isStarted is still false here, so mainProcess passes the
            // start frame to trackingProcess, which returns at once; isStarted is raised only
            // afterwards, so later frames are tracked.
            trackQueue.launch {
                try {
                    mainProcess(it)
                    isStarted = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    delegate?.trackError()
                }
            }
        }
    }

    fun run(image: Bitmap?) {
        image?.let {
            // Frames that arrive while a previous mainProcess is running are dropped, not queued.
            if (isTracking) {
                return
            }
            isTracking = true

            trackQueue.launch {
                try {
                    mainProcess(it)
                } catch (e: Exception) {
                    isTracking = false
                    e.printStackTrace()
                    delegate?.trackError()
                }
            }
        }
    }

    /**
     * The frame itself is not examined: isLastFrame makes mainProcess go straight to trackingExit,
     * which sends trackEnd.
     */
    fun stop(image: Bitmap?) {
        image?.let {
            trackQueue.launch {
                try {
                    mainProcess(it, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    delegate?.trackError()
                }

            }
        }
    }

    /**
     * Runs trackingExit even when start never completed, so the delegate gets trackEnd regardless
     * of isStarted.
     */
    fun stop() {
        trackQueue.launch {
            try {
                mainProcess(null, true)
            } catch (e: Exception) {
                e.printStackTrace()
                delegate?.trackError()
            }

        }
    }

    /**
     * Unlike stop, this ends tracking only after start has completed, and it clears isStarted so
     * trackingProcess ignores frames until the next start.
     */
    fun stopForTabChg() {
        trackQueue.launch {
            if (isStarted) {
                isTracking = false

                trackingExit()
                isStarted = false
            }
        }

    }


    /**
     * Gives a filtered downscale for ratios above 1 and a mutable ARGB_8888 copy at 1; with
     * integer division, 1920x1080 at scale 3 becomes 640x360.
     */
    private fun bitmapToMatScale(bitmap: Bitmap?, scale: Int): Mat {
        val mat = Mat()
        val scaledBitmap = if (scale == 1) {
            bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            bitmap?.let {
                Bitmap.createScaledBitmap(it, it.width / scale, it.height / scale, true)
            }
        }
        Utils.bitmapToMat(scaledBitmap, mat)
        if (scaledBitmap != null && scaledBitmap !== bitmap) {
            scaledBitmap.recycle()
        }
        return mat
    }

    /**
     * Uses double division, so x = 100 at scale 3 becomes about 33.33; a null rectangle stays
     * null.
     */
    private fun toScale(rect: Rect2d?, scale: Int): Rect2d? {

        return rect?.let {
            Rect2d(rect.x / scale, rect.y / scale, rect.width / scale, rect.height / scale)
        }

    }

    /**
     * Maps tracker output back to full-frame coordinates, the inverse of toScale.
     */
    private fun fromScale(rect: Rect2d, scale: Int): Rect2d {
        return Rect2d(rect.x * scale, rect.y * scale, rect.width * scale, rect.height * scale)
    }

    @Synchronized
    private fun mainProcess(image: Bitmap?, isLastFrame: Boolean = false) {
        isTracking = true

        LogUtil.d(TAG, "Last Observation : $mLastObservation")
        // With no observation and no last frame, the frame is only compared with the previous one
        // for stability and kept as lastImage; no tracking happens.
        if (mLastObservation == null && !isLastFrame) {
            lastImage?.let {
                val isCameraStableFlag = image?.let {
                    // Compares a 50x50 centre region and counts an average RGB difference under 50
                    // as stable.
                    isCameraStable(it, lastImage!!, 50, 50.0)
                }
                isCameraStableFlag?.let {
                    delegate?.setCameraStable(it)
                }
            }
            lastImage = image
            isTracking = false
            return
        }

        if (isLastFrame) {
            trackingExit()
        } else {
            image?.let {
                trackingProcess(it)
            }
        }

        isTracking = false
    }


    /**
     * Returns the box in full-frame coordinates, or null when start has not completed or tracking
     * ended here.
     */
    private fun trackingProcess(image: Bitmap): Rect2d? {
        if (!isStarted) {
            return null
        }
        var newRect = Rect2d(0.0, 0.0, 0.0, 0.0)

        // update fills newRect in place; with no tracker, updated is false and newRect stays at
        // zero size.
        val frameMat = bitmapToMatScale(image, scaleRatio)
        val updated: Boolean = tracker?.update(frameMat, newRect) ?: false
        frameMat.release()

        newRect = fromScale(newRect, scaleRatio)

        if (updated) {
            lostTargetElapsedTime = 0
            lostTraget = false

            // A successful update still ends tracking if the box has left the frame or has moved
            // away from the previous box.
            if (checkFrameOut(image, rect2dToRectf(newRect))) {
                trackingExit()
                return null
            }

            mLastObservation?.let {
                if (checkOverlapped(it, newRect)) {
                    trackingExit()
                    return null
                }
            }

            if (lostTraget) {
                trackingExit()
                return null
            }

            // The last accepted frame and box are kept as the reference that exeReTrack receives.
            lastImage = image
            mLastObservation = newRect
            isDetected = true

            delegate?.trackDetected(image, rect2dToRectf(newRect))

        } else {
            // The loss timer starts only after at least one detection; failures before the first
            // detection never set lostTraget.
            if (!lostTraget && isDetected) {
                lostTraget = true
                lostTargetFirstTime = System.currentTimeMillis()
            }

            if (lostTraget) {
                lostTargetElapsedTime = System.currentTimeMillis() - lostTargetFirstTime
            }

            isTracking = false
            delegate?.noTrackDetected(image, lostTraget)

            mLastObservation?.let {
                // After more than 100 ms of continuous loss, dropping the observation sends
                // mainProcess back to stability checking, and the delegate gets the last good
                // frame and box to find the target again.
                if (lostTargetElapsedTime > 100) {
                    lostTraget = false
                    lostTargetElapsedTime = 0

                    mLastObservation = null

                    delegate?.exeReTrack(lastImage!!, rect2dToRectf(it), image)

                }
            }
        }

        return newRect

    }


    /**
     * Releases the tracker and forgets the observation; isStarted is left unchanged.
     */
    private fun trackingExit() {
        tracker?.clear()
        tracker = null

        mLastObservation = null

        delegate?.trackEnd()

        LogUtil.d("TrackManger", "trackingExit....")
    }


    /**
     * Returns the fraction of rect1's area that rect2 covers; a 100x100 rect1 with a 50x100
     * overlap gives 0.5.
     */
    private fun calculateOverlapRatio(rect1: RectF, rect2: RectF): Float {
        // Find the intersection of the two rectangles
        val intersection = RectF(rect1)
        intersection.intersect(rect2)

        // Calculate the area of the intersection
        val intersectionArea = intersection.width() * intersection.height()

        // Calculate the areas of the two rectangles
        val area1 = rect1.width() * rect1.height()

        // Calculate the overlap ratio as the ratio of the intersection area to the area of rect1
        return intersectionArea / area1
    }

    /**
     * The box counts as out only if it is narrower than a quarter of the width and crosses a side
     * edge, or shorter than a third of the height and crosses the top or bottom. On 1920x1080 the
     * margin is 480, so a 400-wide box with left -10 is out and a 600-wide box is not.
     */
    private fun checkFrameOut(image: Bitmap, newObservation: RectF): Boolean {

        var frameOutFlag = false

        val l = newObservation.left
        val t = newObservation.top
        val w = newObservation.width()
        val h = newObservation.height()

        val margin_x = image.width.toFloat() / 4
        val margin_y = image.height.toFloat() / 3

        if (w < margin_x && (l < 0 || (image.width - w - l) < 0)) {
            frameOutFlag = true
        }

        if (h < margin_y && (t < 0 || (image.height - h - t) < 0)) {
            frameOutFlag = true
        }

        return frameOutFlag
    }

    // True when less than 75% of the old rectangle is covered by the new one
    private fun checkOverlapped(old: Rect2d, rect2d: Rect2d): Boolean {
        // Example: a 100x100 old box against a copy shifted 30 in x overlaps 70x100, ratio 0.7,
        // which counts as moved; disjoint boxes clamp to ratio 0.
        val xmin = Math.max(old.x, rect2d.x)
        val ymin = Math.max(old.y, rect2d.y)
        val xmax = Math.min(old.x + old.width, rect2d.x + rect2d.width)
        val ymax = Math.min(old.y + old.height, rect2d.y + rect2d.height)

        val xlan = Math.max(0.0, (xmax - xmin))
        val ylan = Math.max(0.0, (ymax - ymin))

        val intersect = xlan * ylan
        val actual = old.width * old.height

        val ratio = intersect / actual

        return if (ratio < 0.75) {
            true
        } else
            false
    }

    /**
     * Converts edge-based RectF to Rect2d's origin-plus-size form; rect2dToRectf is the inverse.
     */
    private fun rectfToRect2d(rectF: RectF): Rect2d {
        return Rect2d(
            rectF.left.toDouble(),
            rectF.top.toDouble(),
            rectF.width().toDouble(),
            rectF.height().toDouble()
        )
    }

    private fun rect2dToRectf(rect2d: Rect2d): RectF {
        return RectF(
            rect2d.x.toFloat(),
            rect2d.y.toFloat(),
            (rect2d.x + rect2d.width).toFloat(),
            (rect2d.y + rect2d.height).toFloat()
        )
    }


    /**
     * Averages the summed absolute R, G and B differences over a centred square, so results range
     * from 0 to 765. Unequal sizes give null. It also stores the truncated value in
     * differenceValue for isCameraStable. Example: size 50 on 1920x1080 scans x 935 to 984 and y
     * 515 to 564, 2500 pixels.
     */
    fun pixelDifference(image1: Bitmap, image2: Bitmap, regionSize: Int): Double? {
        // Ensure the images have the same dimensions
        if (image1.width != image2.width || image1.height != image2.height) {
            return null
        }

        val width = image1.width
        val height = image1.height
        val centerX = width / 2
        val centerY = height / 2
        val startX = max(0, centerX - regionSize / 2)
        val startY = max(0, centerY - regionSize / 2)
        val endX = min(width, centerX + regionSize / 2)
        val endY = min(height, centerY + regionSize / 2)

        var totalDifference = 0.0
        var pixelCount = 0

        for (y in startY until endY) {
            for (x in startX until endX) {
                val pixel1 = image1.getPixel(x, y)
                val pixel2 = image2.getPixel(x, y)

                val r1 = Color.red(pixel1)
                val g1 = Color.green(pixel1)
                val b1 = Color.blue(pixel1)

                val r2 = Color.red(pixel2)
                val g2 = Color.green(pixel2)
                val b2 = Color.blue(pixel2)

                // Calculate the difference for each color channel and add to the total
                totalDifference += (abs(r1 - r2) + abs(g1 - g2) + abs(b1 - b2))

                pixelCount++
            }
        }

        val averageDifference = totalDifference / pixelCount
        differenceValue = averageDifference.toInt()

        return totalDifference / pixelCount
    }

    /**
     * threshold decides only the returned flag; the latched check separately compares the
     * truncated difference with cameraStableCheckThresh. Unequal sizes return false.
     */
    public fun isCameraStable(
        image1: Bitmap,
        image2: Bitmap,
        regionSize: Int,
        threshold: Double
    ): Boolean {
        var stableFlag = false

        val diffValue_ = pixelDifference(image1, image2, regionSize)

        if (diffValue_ != null) {
            LogUtil.d(TAG, "DifferenceValue:$differenceValue")
            if (cameraStableCheckFlg && cameraStableCheckResult) {
                if (cameraStableCheckThresh < differenceValue) {
                    cameraStableCheckResult = false
                }
            }
            stableFlag = (diffValue_ < threshold)

        }
        return stableFlag
    }

    /**
     * Arms the latched check with a true result, which isCameraStable clears on the first frame
     * pair whose difference exceeds threshold.
     */
    fun startCameraStableCheck(threshold: Int) {
        LogUtil.i(TAG, "start image stable checker")
        cameraStableCheckFlg = true
        cameraStableCheckThresh = threshold
        cameraStableCheckResult = true
    }

    /**
     * Disarms the check and reports whether every pair compared since start stayed at or below the
     * threshold.
     */
    fun stopCameraStableCheck(): Boolean {
        LogUtil.i(TAG, "stop image stable checker")
        cameraStableCheckFlg = false
        return cameraStableCheckResult
    }

}
