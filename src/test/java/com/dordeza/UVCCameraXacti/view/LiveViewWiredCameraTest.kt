package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowStatFs

/** Photos (J8), recordings (J9) and camera controls (J13) from the live view of the wired camera. */
@RunWith(RobolectricTestRunner::class)
class LiveViewWiredCameraTest {

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val store = File(UVCCameraHelper.ROOT_PATH, "Xacti Pro")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the app's main thread run, its clock going with real time, until the condition holds. */
    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Opens the live view as SplashActivity starts it, once the camera's picture shows. */
    private fun liveView(): ActivityController<LiveViewActivity> {
        // 4 GB free on the phone
        ShadowStatFs.registerStats(store, 1 shl 20, 1 shl 20, 1 shl 20)
        val controller = Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup()
        // the camera's microphone is a USB audio input of the phone (the host keeps one list per audio service)
        shadowOf(controller.get().getSystemService(AudioManager::class.java)).setInputDevices(
            listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_DEVICE).build()))
        assertTrue(waitFor { UVCCameraHelper.getInstance().isCameraOpened && controller.get().binding.layoutWaitDialog.visibility != View.VISIBLE })
        // the camera's settings are read half a second after it connects
        assertTrue(waitFor { LiveViewActivity::class.java.getDeclaredField("mCameraSetting").apply { isAccessible = true }.get(controller.get()) != null })
        return controller
    }

    private fun files(folder: String) = File(store, folder).listFiles()?.filter { it.length() > 0 } ?: emptyList()

    @After
    fun unplug() {
        UVCCameraHelper.getInstance().release()
    }

    @Test
    fun theShutterButtonWritesAPhoto() {
        liveView().use { controller ->
            controller.get().binding.ibuttonCameraOn.performClick()
            assertTrue(waitFor { files("Photos").any { it.name.endsWith(".jpg") } })
            val jpeg = files("Photos").first().readBytes()
            assertTrue(jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
        }
    }

    @Test
    fun theRecordButtonsStartAndStopARecording() {
        liveView().use { controller ->
            val activity = controller.get()
            activity.binding.ibuttonMovieOn.performClick()
            assertTrue(waitFor { files("Videos").isNotEmpty() })
            activity.binding.ibuttonMovieOff.performClick()
            idle()
            val confirm = activity.supportFragmentManager.findFragmentByTag("RecordingStopFragment") as DialogFragment
            confirm.dialog!!.findViewById<View>(R.id.positive_button).performClick()
            // the recording ends: its info file is written
            assertTrue(waitFor { File(activity.DCIM_PATH, "Xacti Pro/Videos").list()?.any { it.endsWith(".inf") } == true })
        }
    }

    @Test
    fun theZoomButtonsAndTheLockReachTheCamera() {
        liveView().use { controller ->
            val activity = controller.get()
            activity.binding.ibuttonZoomTele.performClick()
            assertEquals(10, UVCCameraHelper.getInstance().getModelValue(-2147467264))
            activity.binding.ibuttonZoomWide.performClick()
            assertEquals(9, UVCCameraHelper.getInstance().getModelValue(-2147467264))
            // a hold of one second on the lock locks the controls
            activity.binding.ibuttonLock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            activity.binding.ibuttonLock.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0f, 0f, 0))
            assertEquals(View.VISIBLE, activity.binding.ibuttonUnlock.visibility)
            assertEquals(View.INVISIBLE, activity.binding.rtmpCtlBtn.visibility)
        }
    }
}
