/*
 * Builds two synthetic frames from the same seeded scene, with the second rotated and shifted. It
 * registers the features inside a box on the first frame through storeFeature, then asks
 * targetMatching to find that box in the second. The delegate keeps the one registered
 * TargetFeature, hands it back for any index and records the match point. Two latches let the test
 * wait, with a timeout, for registration and then for the match result.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.app.Application
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import com.dordeza.UVCCameraXacti.utils.OpenCVLoaderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.KeyPoint
import org.opencv.core.Mat
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Random
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Privacy mask on a registered target: the target's features are stored from one frame and found
 * again in a frame where the scene has moved.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureMatchingManagerTest {

    /** Coloured squares on grey; the second frame is the first turned by 4 degrees about (160, 120) and moved by (30, 20). */
    private fun frame(moved: Boolean): Bitmap {
        val w = 320
        val h = 240
        // The fixed seed draws the same 300 squares in both frames, sized 4 to 19 pixels and
        // clipped at the right and bottom edges.
        val random = Random(7)
        val scene = IntArray(w * h) { 0xFF808080.toInt() }
        repeat(300) {
            val x0 = random.nextInt(w)
            val y0 = random.nextInt(h)
            val size = 4 + random.nextInt(16)
            val colour = 0xFF000000.toInt() or random.nextInt(0xFFFFFF)
            for (y in y0 until minOf(h, y0 + size)) {
                for (x in x0 until minOf(w, x0 + size)) scene[y * w + x] = colour
            }
        }
        val a = Math.toRadians(if (moved) 4.0 else 0.0)
        val t = if (moved) 1 else 0
        // Each output pixel samples the scene at its offset from (190, 140), turned about (160,
        // 120). So the scene point (160, 120), the centre of the registered box, appears at (190,
        // 140), and samples that fall outside the scene are grey.
        val pixels = IntArray(w * h) { i ->
            val qx = i % w - 160.0 - 30 * t
            val qy = i / w - 120.0 - 20 * t
            val px = (cos(a) * qx + sin(a) * qy + 160).roundToInt()
            val py = (-sin(a) * qx + cos(a) * qy + 120).roundToInt()
            if (px in 0 until w && py in 0 until h) scene[py * w + px] else 0xFF808080.toInt()
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    @Test
    fun findsRegisteredTargetInShiftedFrame() {
        assertTrue(OpenCVLoaderManager.initOpenCV())
        val registered = CountDownLatch(1)
        val matched = CountDownLatch(1)
        var target: TargetFeature? = null
        var found: PointF? = null
        val manager = FeatureMatchingManager(object : FeatureMatchingManagerDelegate {
            override fun setMatchingImage(image: Bitmap) {}
            override fun CameraStableCheckStart(threshold: Int) {}
            override fun getMatching(centerpos: PointF) {}
            override fun getMatchingTestFlg() = false
            override fun getTargetImage(): Bitmap = throw UnsupportedOperationException()
            override fun getTargetFeature(index: Int) = target
            // Counting down after the assignment makes target, and likewise found below, visible
            // to the test thread once await returns.
            override fun registerFeatureInfo(rect: RectF, keypoints: List<KeyPoint>, descriptors: Mat) {
                target = TargetFeature(rect, keypoints, descriptors)
                registered.countDown()
            }
            override fun matchingSucceeded(image: Bitmap, point: PointF) {
                found = point
                matched.countDown()
            }
            // An error also releases the latch. This leaves found null, so the !! below fails at
            // once instead of after the timeout.
            override fun matchingError() {
                matched.countDown()
            }
            override fun setReTrackRect(rect: RectF?) {}
            override fun getTargetFeatureInfo() = if (target == null) 0 else 1
        })

        manager.storeFeature(frame(false), RectF(100f, 60f, 220f, 180f))
        assertTrue(registered.await(20, TimeUnit.SECONDS))
        manager.targetMatching(frame(true))
        assertTrue(matched.await(20, TimeUnit.SECONDS))

        assertEquals(190f, found!!.x, 6f)
        assertEquals(140f, found!!.y, 6f)
    }
}
