/*
 * Builds a synthetic NV21 frame, draws a ZXing-encoded QR code into its luma plane and passes it
 * to BarcodeUtils.scanBarcodes. The listener stores what it receives in an AtomicReference because
 * the result arrives off the test thread. The test then drives the main looper until a result
 * appears, and checks the single decoded value and its bounding rect.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.Application
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicReference

/** QR reading of the live view: a code drawn into an NV21 frame is reported with its box. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeUtilsTest {

    @Test
    fun readsQrCodeInNv21Frame() {
        val w = 320
        val h = 240
        // NV21 is a w*h luma plane followed by w*h/2 interleaved chroma bytes, so 320x240 gives
        // 76800 + 38400 = 115200 bytes. Luma 235 with neutral chroma 128 makes the frame plain
        // white.
        val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) 235.toByte() else 128.toByte() }
        val code = QRCodeWriter().encode("XACTI-QR-0042", BarcodeFormat.QR_CODE, 150, 150)
        for (y in 0 until code.height) {
            for (x in 0 until code.width) {
                // The 150x150 matrix, margin included, lands at x 90 to 239 and y 45 to 194 with
                // dark luma 16. The box assertions accept any rect inside that square that is
                // wider than 80.
                if (code[x, y]) frame[(45 + y) * w + 90 + x] = 16
            }
        }
        val detected = AtomicReference<List<DetectResult>>()
        BarcodeUtils(object : BarcodeUtils.ResultListener {
            override fun onDetect(detectResult: List<DetectResult>) {
                detected.set(detectResult)
            }
        }).scanBarcodes(frame, w, h)

        // ML Kit's task listeners run on the main looper while the worker waits for them
        for (i in 0 until 500) {
            // Up to 500 rounds of idling plus 10 ms sleeps, at least five seconds in all, before
            // the result is read.
            if (detected.get() != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val results = detected.get()
        assertEquals(1, results.size)
        assertEquals("XACTI-QR-0042", results[0].value)
        val box = results[0].rect
        assertTrue("box $box", box.left in 90..165 && box.right in 165..240 && box.top in 45..120 && box.bottom in 120..195)
        assertTrue("box $box", box.width() > 80)
    }
}
