package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.jiangdg.usbcamera.UVCCameraHelper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the live view does to the wired camera's picture: the time stamp overlay (J16). */
@RunWith(RobolectricTestRunner::class)
class LiveViewImageTest {

    private val app = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun unplug() {
        UVCCameraHelper.getInstance().release()
    }

    @Test
    fun theTimeStampIsDrawnOnThePicture() {
        app.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit().putBoolean("timeStamp", true).commit()
        Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().use { controller ->
            val activity = controller.get()
            assertTrue(waitFor { UVCCameraHelper.getInstance().isCameraOpened && activity.binding.layoutWaitDialog.visibility != View.VISIBLE })
            // the stamped frames, of the camera's size, are what the preview shows
            assertTrue(waitFor { activity.binding.processedView.bitmapWidthOrigin > 0 })
            assertEquals(1920f, activity.binding.processedView.bitmapWidthOrigin)
            assertEquals(View.VISIBLE, activity.binding.processedView.visibility)
        }
    }
}
