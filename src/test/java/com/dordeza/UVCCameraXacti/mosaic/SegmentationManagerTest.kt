package com.dordeza.UVCCameraXacti.mosaic

import android.app.Application
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.utils.OpenCVLoaderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Target registration: a tap on an object gives the object's box, in the frame's pixels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SegmentationManagerTest {

    @Test
    fun syncRunGivesBoxOfTappedObject() {
        assertTrue(OpenCVLoaderManager.initOpenCV())
        XacApplication.context = ApplicationProvider.getApplicationContext()
        val w = 1280
        val h = 720
        val pixels = IntArray(w * h) { i ->
            val x = i % w
            val y = i / w
            if (x in 400 until 700 && y in 200 until 500) 0xFFC03020.toInt() else 0xFF2080F0.toInt()
        }
        val frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }

        val box = SegmentationManager(null).syncRun(frame, PointF(550f, 350f))

        // the frame is segmented at half size (1280x720 is shrunk by 2), so the box is within 2 pixels
        assertEquals(400f, box.left, 2f)
        assertEquals(200f, box.top, 2f)
        assertEquals(700f, box.right, 2f)
        assertEquals(500f, box.bottom, 2f)
    }
}
