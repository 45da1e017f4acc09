package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.ui.privacyMask.registerTarget
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.jiangdg.usbcamera.UVCCameraHelper
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What the live view does to the wired camera's picture: the time stamp overlay, the privacy mask by registered target. */
@RunWith(RobolectricTestRunner::class)
class LiveViewImageTest {

    private val app = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun unplug() {
        UVCCameraHelper.getInstance().release()
        System.clearProperty("camera.usb.picture")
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

    /** Coloured squares on grey, as the camera's picture. */
    private fun squares(): File = File(app.cacheDir, "target.png").also { file ->
        file.outputStream().use { squares(7).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    @Config(qualifiers = "w800dp-h450dp-land")
    fun aRegisteredTargetHeldUnturnedToTheCameraIsFound() {
        System.setProperty("camera.usb.picture", squares().path)
        SettingManager(app).apply {
            setPrivacyMask(SettingManager.IsPrivacyMask.ON)
            setPrivacyMaskTarget(SettingManager.PrivacyMaskTarget.BACKGROUND)
        }
        val live = Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup()
        assertTrue(waitFor { UVCCameraHelper.getInstance().isCameraOpened })
        // the camera's stabilizer is on, as privacy mask by target asks
        UVCCameraHelper.getInstance().setModelValue(LiveViewActivity.XSTABILIZER_CONTROL, 1)
        assertTrue(waitFor { live.get().binding.layoutWaitDialog.visibility != View.VISIBLE })
        // the target is registered from the camera's picture (Settings, App settings, privacy mask, target register)
        live.pause().stop()
        registerTarget(RectF(0.35f, 0.3f, 0.65f, 0.7f)).pause().stop().destroy()
        // back in the live view with the same picture in front of the camera: the target is found
        live.restart().resume()
        val found = LiveViewActivity::class.java.getDeclaredField("mDetectedRect").apply { isAccessible = true }
        assertTrue(waitFor(3000) { found.get(live.get()) != null })
        live.pause().stop().destroy()
    }
}
