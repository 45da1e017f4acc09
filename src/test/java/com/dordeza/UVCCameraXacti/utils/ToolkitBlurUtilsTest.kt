/*
 * Fills a 256x128 bitmap with random black and white pixels, blurs it with
 * ToolkitBlurUtils.blurExceptRect around a rectangle, and compares every output pixel with its
 * input.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Random

/** The privacy-mask blur of the live view: everything but the kept rectangle is blurred. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ToolkitBlurUtilsTest {

    @Test
    fun blurExceptRectBlursOnlyOutsideTheRect() {
        val w = 256
        val h = 128
        // Seed 1 makes the noise repeatable, and with noise a blur changes nearly every pixel,
        // unlike a flat area.
        val random = Random(1)
        val pixels = IntArray(w * h) { if (random.nextBoolean()) 0xFFFFFFFF.toInt() else 0xFF000000.toInt() }
        val bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        val rect = Rect(64, 32, 192, 96)

        val result = ToolkitBlurUtils.blurExceptRect(ApplicationProvider.getApplicationContext(), bitmap, rect, 101f)

        val out = IntArray(w * h)
        result.getPixels(out, 0, w, 0, 0, w, h)
        var changedOutside = 0
        for (y in 0 until h) {
            for (x in 0 until w) {
                // Rect.contains excludes the right and bottom edges, so the kept area is x 64 to
                // 191 and y 32 to 95.
                if (rect.contains(x, y)) {
                    assertEquals("pixel $x,$y", pixels[y * w + x], out[y * w + x])
                } else if (pixels[y * w + x] != out[y * w + x]) {
                    changedOutside++
                }
            }
        }
        // The outside area is 32768 - 128*64 = 24576 pixels, so more than 22118 of them must
        // differ.
        assertTrue("changed outside: $changedOutside", changedOutside > 0.9 * (w * h - rect.width() * rect.height()))
    }
}
