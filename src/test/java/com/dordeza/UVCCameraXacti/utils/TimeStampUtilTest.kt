/*
 * Loads OpenCV, sets XacApplication.context and writes the time stamp settings straight into the
 * appsettings preferences. It then stamps a uniform grey 640x360 bitmap with
 * TimeStampUtil.embedTimestampFromBitmap. The result is scanned pixel by pixel: the lower three
 * quarters must stay exactly grey, and enough light pixels must appear to show that white text was
 * drawn.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.application.XacApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Time stamp overlay: with the setting on (top left, white), the stamp is drawn there and nowhere else. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeStampUtilTest {

    @Test
    fun stampsTimeAtTopLeft() {
        assertTrue(OpenCVLoaderManager.initOpenCV())
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Set before embedTimestampFromBitmap runs.
        XacApplication.context = context
        // commit writes synchronously, so the settings are in place before stamping. Position and
        // colour are stored as enum ordinals.
        context.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit()
            .putBoolean("timeStamp", true)
            .putInt("timeStampPosition", SettingManager.TimeStampPosition.LeftUp.ordinal)
            .putInt("timeStampColor", SettingManager.TimeStampColor.White.ordinal)
            .putString("timeStampString", "CAM1")
            .commit()
        val w = 640
        val h = 360
        val grey = 0xFF404040.toInt()
        val frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(grey) }

        val stamped = TimeStampUtil.embedTimestampFromBitmap(frame)

        val pixels = IntArray(w * h)
        stamped.getPixels(pixels, 0, w, 0, 0, w, h)
        var light = 0
        for (y in 0 until h) {
            for (x in 0 until w) {
                val rgb = pixels[y * w + x] and 0xFFFFFF
                // Every row from h/4 = 90 down must keep the grey unchanged.
                if (y >= h / 4) assertEquals("pixel $x,$y", grey and 0xFFFFFF, rgb)
                // A pixel counts as light when its red channel is above 0xC0. The grey has 0x40,
                // so only drawn text counts.
                if (rgb shr 16 > 0xC0) light++
            }
        }
        assertTrue("light pixels: $light", light > 200)
    }
}
