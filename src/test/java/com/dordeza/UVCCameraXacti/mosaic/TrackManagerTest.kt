/*
 * Starts a TrackManager on a box in one synthetic frame, then feeds it the same scene moved by (4,
 * 3) until the delegate first reports a box with a bitmap. It checks that the box moved by the
 * same amount, and only the first reported box is kept.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.app.Application
import android.graphics.Bitmap
import android.graphics.RectF
import com.dordeza.UVCCameraXacti.utils.OpenCVLoaderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Random
import java.util.concurrent.atomic.AtomicReference

/** Privacy mask on a tracked target: the box follows the target when the frame moves. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackManagerTest {

    /** Coloured squares on grey, moved by (dx, dy). */
    private fun frame(dx: Int, dy: Int): Bitmap {
        val w = 320
        val h = 240
        // The fixed seed draws the same 400 squares in both frames, so the moved frame differs
        // only by the shift. Squares are clipped to the frame on every side, so any shift stays in
        // bounds.
        val random = Random(3)
        val pixels = IntArray(w * h) { 0xFF808080.toInt() }
        repeat(400) {
            val x0 = random.nextInt(w) + dx
            val y0 = random.nextInt(h) + dy
            val size = 4 + random.nextInt(12)
            val colour = 0xFF000000.toInt() or random.nextInt(0xFFFFFF)
            for (y in maxOf(0, y0) until minOf(h, y0 + size)) {
                for (x in maxOf(0, x0) until minOf(w, x0 + size)) pixels[y * w + x] = colour
            }
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    @Test
    fun trackedBoxFollowsMovedTarget() {
        assertTrue(OpenCVLoaderManager.initOpenCV())
        val tracked = AtomicReference<RectF>()
        val manager = TrackManager(object : TrackManagerDelegate {
            override fun trackDetected(detectRect: RectF?) {}
            override fun trackDetected(bitmap: Bitmap, detectRect: RectF?) {
                // compareAndSet keeps the first non-null box and ignores later ones; a null rect
                // leaves the slot empty, and the loop keeps feeding frames.
                tracked.compareAndSet(null, detectRect)
            }
            override fun noTrackDetected(bitmap: Bitmap, lostTarget: Boolean) {}
            override fun trackEnd() {}
            override fun trackError() {}
            override fun exeReTrack(tar_image: Bitmap, tar_roi: RectF, live_image: Bitmap) {}
            override fun setCameraStable(isCameraStableFlag: Boolean) {}
        })

        manager.start(frame(0, 0), RectF(100f, 60f, 220f, 180f))
        val moved = frame(4, 3)
        // Up to 100 rounds, 100 ms apart, give the tracker about ten seconds. The expected box is
        // the start box (100, 60, 220, 180) plus (4, 3), within 2 pixels.
        for (i in 0 until 100) {
            if (tracked.get() != null) break
            Thread.sleep(100)
            manager.run(moved)
        }

        val box = tracked.get()
        assertEquals(104f, box.left, 2f)
        assertEquals(63f, box.top, 2f)
        assertEquals(224f, box.right, 2f)
        assertEquals(183f, box.bottom, 2f)
    }
}
