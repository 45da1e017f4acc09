package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskTargetRegistrationActivity
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.jiangdg.usbcamera.UVCCameraHelper
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Random
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What the live view does to the wired camera's picture: the time stamp overlay (J16), the privacy mask by registered target (J14). */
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
    private fun squares(): File {
        val random = Random(7)
        val picture = BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply {
            color = Color.GRAY
            fillRect(0, 0, 480, 270)
            repeat(400) {
                color = Color(random.nextInt(0xFFFFFF))
                fillRect(random.nextInt(480), random.nextInt(270), 4 + random.nextInt(16), 4 + random.nextInt(16))
            }
        }
        return File(app.cacheDir, "target.png").also { ImageIO.write(picture, "png", it) }
    }

    private fun touch(screen: PrivacyMaskTargetRegistrationActivity, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        screen.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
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
        val registration = Robolectric.buildActivity(PrivacyMaskTargetRegistrationActivity::class.java,
            Intent().putExtra("targetName", "Target 1")).setup()
        val screen = registration.get()
        val overlay = screen.findViewById<View>(R.id.overlay)
        assertTrue(waitFor { overlay.width > 0 && screen.nowBitmap != null })
        touch(screen, MotionEvent.ACTION_DOWN, overlay.width * 0.35f, overlay.height * 0.3f)
        touch(screen, MotionEvent.ACTION_UP, overlay.width * 0.65f, overlay.height * 0.7f)
        screen.findViewById<View>(R.id.button_registration).performClick()
        assertTrue(waitFor { screen.supportFragmentManager.findFragmentByTag("confirmRegistrationCompleate") != null })
        registration.pause().stop().destroy()
        // back in the live view with the same picture in front of the camera: the target is found
        live.restart().resume()
        val found = LiveViewActivity::class.java.getDeclaredField("mDetectedRect").apply { isAccessible = true }
        assertTrue(waitFor(3000) { found.get(live.get()) != null })
        live.pause().stop().destroy()
    }
}
