package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.dalralix.utils.RtspCameraInfo
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.StartTest
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.ui.common.CountTimer
import com.dordeza.UVCCameraXacti.ui.privacyMask.pressOk
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.stub.WifiCamera
import com.jiangdg.usbcamera.UVCCameraHelper
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs

/** The live view as the app opens it after XacApplication: the wired USB camera, the phone camera and the Wi-Fi camera with its status and recording. */
@RunWith(RobolectricTestRunner::class)
class LiveViewActivityTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Context>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the live view as SplashActivity starts it. */
    private fun liveView(): ActivityController<LiveViewActivity> =
        Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup()

    /** The last camera frame the live view took (its private buffer). */
    private fun frame(activity: LiveViewActivity, name: String) =
        LiveViewActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as ByteArray?

    @After
    fun unplug() {
        UVCCameraHelper.getInstance().release()
        System.clearProperty("camera.xaccma.url")
        System.clearProperty("camera.rtsp.url")
    }

    @Test
    fun theWiredCameraIsShownInThePreview() {
        liveView().use { controller ->
            val activity = controller.get()
            // the wait message gives way to the camera's picture once frames arrive
            assertTrue(waitFor { frame(activity, "mYuvBuf")?.size == 1920 * 1080 * 3 / 2 })
            assertEquals(View.VISIBLE, activity.binding.cameraView.visibility)
            assertNotEquals(View.VISIBLE, activity.binding.layoutWaitDialog.visibility)
        }
    }

    @Test
    fun aLiveViewThatIsLeftLeavesNoNetworkCallbackNorProcessObserver() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val callbacks = connectivity.networkCallbacks.toSet()
        val observers = process.observerCount
        // the user opens the live view, which watches the network and the app's lifecycle, then leaves it
        liveView().use { assertTrue(connectivity.networkCallbacks.size > callbacks.size) }
        assertEquals(callbacks, connectivity.networkCallbacks.toSet())
        assertEquals(observers, process.observerCount)
    }

    @Test
    fun thePhoneCameraIsShownInThePreview() {
        StartTest.givePhoneCameras()
        // App settings: the rear camera, under a serial of the organisation's permission file
        SettingManager(app).apply {
            smartPhoneInput = SettingManager.SmartPhoneInput.SMARTPHONE_REAR
            selectedAllowInCameraSerial = "00P000000001"
        }
        liveView().use { controller ->
            val activity = controller.get()
            // the rear camera's pictures reach the app's frame path, each going on towards remote live and RTMP
            assertTrue(waitFor { frame(activity, "mRtspYuvBuf") != null })
            Thread.sleep(500)
            idle()
            // without a crash, whose flag would drop the picture for the wait message
            assertFalse((activity.application as XacApplication).isCrash)
        }
    }

    @Test
    fun theWifiCameraIsOpenedAndItsStreamShownInThePreview() {
        val w = 640
        val h = 480
        // the host has no H.264 decoder: every input becomes one grey picture
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(100_000, w * h * 3 / 2) { input, output ->
            input.position(input.limit())
            while (output.hasRemaining()) output.put(0x80.toByte())
        })
        val file = File(tmp.root, "stream.h264")
        val ffmpeg = ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=${w}x$h:rate=10",
            "-frames:v", "5", "-c:v", "libx264", "-f", "h264", file.path).inheritIO().start()
        assertEquals(0, ffmpeg.waitFor())
        val camera = WifiCamera(file, 30)
        // the camera streams at the resolution it reports (VGA)
        camera.status["VideoResolution"] = "2"
        // a model with a battery, at 40 %
        camera.modelInfo["ModelName"] = "CX-WE500"
        camera.batteryStatus = 40
        camera.start(0, 0)
        camera.pointAppHere()
        // the phone is on the camera's Wi-Fi network
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit().putInt("connectsetting", SettingManager.ConnectSettings.Wireless.ordinal).commit()
        try {
            liveView().use { controller ->
                val activity = controller.get()
                assertTrue(waitFor { activity.binding.rtspView.isStarted })
                assertEquals("CX-WE500", RtspCameraInfo.model)
                // decoded pictures of the stream reach the app's frame path and the picture shows
                assertTrue(waitFor { frame(activity, "mRtspYuvBuf")?.size == w * h * 3 / 2 })
                assertEquals(View.VISIBLE, activity.binding.rtspView.visibility)
                assertNotEquals(View.VISIBLE, activity.binding.layoutWaitDialog.visibility)
                // the camera's battery level shows
                assertTrue(waitFor { activity.binding.cameraBattery.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.camera_battery_low })
            }
            // a model with a microphone (the WE500 has none): a short recording holds the camera's picture and its sound
            camera.modelInfo["ModelName"] = "WL100"
            liveView().use { controller ->
                val activity = controller.get()
                assertTrue(waitFor { frame(activity, "mRtspYuvBuf")?.size == w * h * 3 / 2 })
                val videos = File(UVCCameraHelper.ROOT_PATH, "Xacti Pro/Videos")
                ShadowStatFs.registerStats(videos.parentFile, 1 shl 20, 1 shl 20, 1 shl 20)
                activity.binding.ibuttonMovieOn.performClick()
                assertTrue(waitFor { activity.binding.recordingCounter.timerState == CountTimer.TimerState.Start })
                Thread.sleep(2000)
                activity.binding.ibuttonMovieOff.performClick()
                idle()
                pressOk(activity.supportFragmentManager.findFragmentByTag("RecordingStopFragment") as DialogFragment)
                assertTrue(waitFor { File(activity.DCIM_PATH, "Xacti Pro/Videos").list()?.any { it.endsWith(".inf") } == true })
                val video = videos.listFiles()!!.first { it.name.endsWith(".mp4") }
                val streams = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,duration", "-of", "csv=p=0", video.path)
                    .start().inputStream.bufferedReader().readText().trim().lines().map { it.split(",") }
                assertEquals(listOf("h264", "aac"), streams.map { it[0] })
                // the camera's 8-bit mu-law sound, each byte a 16-bit sample, lasts as long as the picture
                assertEquals(streams[0][1].toDouble(), streams[1][1].toDouble(), 0.5)
            }
        } finally {
            camera.stop()
        }
    }
}
