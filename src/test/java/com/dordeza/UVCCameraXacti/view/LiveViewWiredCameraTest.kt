package com.dordeza.UVCCameraXacti.view

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.StartTest
import com.dordeza.UVCCameraXacti.data.CameraSettingData
import com.dordeza.UVCCameraXacti.ui.common.CountTimer
import com.dordeza.UVCCameraXacti.ui.networkStrength.CellularStrengthStatus
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor
import com.dordeza.UVCCameraXacti.ui.networkStrength.WifiStrengthStatus
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskTargetRepository
import com.dordeza.UVCCameraXacti.ui.privacyMask.pressOk
import com.dordeza.UVCCameraXacti.ui.privacyMask.registerTarget
import com.dordeza.UVCCameraXacti.ui.waitFor
import com.dordeza.UVCCameraXacti.utils.DetectResult
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.jiangdg.usbcamera.UVCCameraHelper
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Random
import javax.imageio.ImageIO
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.SignalStrengthBuilder

/** Photos, recordings, camera controls, privacy mask by target and network strength from the live view of the wired camera. */
@RunWith(RobolectricTestRunner::class)
class LiveViewWiredCameraTest {

    companion object {
        // the start's stand-ins: the cloud and the Wi-Fi camera
        @BeforeClass @JvmStatic fun startStandIns() = StartTest.startStandIns()
        @AfterClass @JvmStatic fun stopStandIns() = StartTest.stopStandIns()
    }

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val store = File(UVCCameraHelper.ROOT_PATH, "Xacti Pro")
    private var started = false

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the live view as SplashActivity starts it, once the camera's picture shows. */
    private fun liveView(): ActivityController<LiveViewActivity> {
        // 4 GB free on the phone
        ShadowStatFs.registerStats(store, 1 shl 20, 1 shl 20, 1 shl 20)
        val controller = Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup()
        assertTrue(waitFor { UVCCameraHelper.getInstance().isCameraOpened && controller.get().binding.layoutWaitDialog.visibility != View.VISIBLE })
        // the camera's settings are read half a second after it connects
        assertTrue(waitFor { LiveViewActivity::class.java.getDeclaredField("mCameraSetting").apply { isAccessible = true }.get(controller.get()) != null })
        return controller
    }

    /** Starts the app as a new user does (StartTest.start) and returns the live view it reaches. */
    private fun fromTheStart(): LiveViewActivity {
        ShadowStatFs.registerStats(store, 1 shl 20, 1 shl 20, 1 shl 20)
        started = true
        return StartTest.start("wired-camera") as LiveViewActivity
    }

    private fun files(folder: String) = File(store, folder).listFiles()?.filter { it.length() > 0 } ?: emptyList()

    @After
    fun unplug() {
        if (started) StartTest().leave()
        UVCCameraHelper.getInstance().release()
        System.clearProperty("camera.usb.picture")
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
    fun afterTheSettingsATapBringsBackTheShutterAndItWritesAPhoto() {
        liveView().use { controller ->
            val activity = controller.get()
            activity.binding.bottomBar.layoutTabSetting.performClick()
            controller.pause()
            val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
            controller.stop()
            // back with the settings screen's live view tab: the live view comes to the front again
            settings.get().findViewById<View>(R.id.layout_tab_liveview).performClick()
            settings.pause()
            controller.restart().newIntent(shadowOf(settings.get()).nextStartedActivity).resume()
            settings.stop().destroy()
            // the controls hide after a few seconds; a single tap on the picture (the gesture layer
            // over it) shows them again
            assertTrue(waitFor { activity.binding.ibuttonCameraOn.visibility != View.VISIBLE })
            val picture = activity.binding.liveviewContent.run { getChildAt(childCount - 1) }
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(View.VISIBLE, activity.binding.ibuttonCameraOn.visibility)
            activity.binding.ibuttonCameraOn.performClick()
            assertTrue(waitFor { files("Photos").any { it.name.endsWith(".jpg") } })
        }
    }

    @Test
    fun theRecordButtonsStartAndStopARecording() {
        fromTheStart().let { activity ->
            // the camera's microphone is on (the default) and the phone lists it: no warning, the recording starts
            activity.binding.ibuttonMovieOn.performClick()
            assertTrue(waitFor { activity.binding.recordingCounter.timerState == CountTimer.TimerState.Start })
            // the split time comes: the recording goes on in a second file
            LiveViewActivity::class.java.getDeclaredField("mComparison").apply { isAccessible = true }.set(activity, Calendar.getInstance())
            assertTrue(waitFor { files("Videos").count { it.name.endsWith(".mp4") && it.length() > 1000 } == 2 })
            activity.binding.ibuttonMovieOff.performClick()
            idle()
            pressOk(activity.supportFragmentManager.findFragmentByTag("RecordingStopFragment") as DialogFragment)
            // the recording ends: the info file of each of its files is written
            assertTrue(waitFor { File(activity.DCIM_PATH, "Xacti Pro/Videos").list()?.count { it.endsWith(".inf") } == 2 })
            // each file is an MP4 of the camera's picture and sound that decodes, from a key frame
            for (video in files("Videos").map { it.path }.filter { it.endsWith(".mp4") }) {
                val decoded = run("ffprobe", "-v", "error", "-count_frames", "-show_entries", "stream=codec_name,nb_read_frames", "-of", "csv=p=0", video)
                assertTrue(decoded, Regex("h264,[1-9][0-9]*\naac,[1-9][0-9]*").matches(decoded))
                assertEquals("1", run("ffprobe", "-v", "error", "-select_streams", "v", "-read_intervals", "%+#1",
                    "-show_entries", "frame=key_frame", "-of", "csv=p=0", video))
            }
        }
    }

    @Test
    fun aRecordingEndsWhenThePreviewSurfaceGoesAway() {
        fromTheStart().let { activity ->
            activity.binding.ibuttonMovieOn.performClick()
            assertTrue(waitFor { activity.binding.recordingCounter.timerState == CountTimer.TimerState.Start })
            // the preview leaves the window, and its surface with it (the view's onSurfaceDestroy)
            val preview = activity.binding.cameraView
            (preview.parent as ViewGroup).removeView(preview)
            // the recording ends: its info file is written and the stop notice shows; the user
            // leaves the app with the notice still open (unplug, after the test)
            assertTrue(waitFor { File(activity.DCIM_PATH, "Xacti Pro/Videos").list()?.any { it.endsWith(".inf") } == true })
            val notice = { activity.supportFragmentManager.findFragmentByTag("RecordingStopReasonDialog") as DialogFragment? }
            assertTrue(waitFor { notice()?.dialog?.isShowing == true })
        }
    }

    @Test
    fun theRecordingNoticeShowsWhileTheLiveViewIsAwayAndGoesWhenItIsBack() {
        // the app settings leave the recording stop notice off, so the recording notice is posted
        app.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit()
            .putInt("recordingStopNotification", SettingManager.RecordingStopNotification.OFF.value).commit()
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        val title = { notices.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) } }
        StartTest.givePhoneEncoder()
        liveView().use { controller ->
            val activity = controller.get()
            // the phone lists the camera's microphone
            shadowOf(activity.getSystemService(AudioManager::class.java)).setInputDevices(
                listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_DEVICE).build()))
            activity.binding.ibuttonMovieOn.performClick()
            assertTrue(waitFor { activity.binding.recordingCounter.timerState == CountTimer.TimerState.Start })
            controller.pause()
            assertEquals(listOf(app.getString(R.string.liveview_dialog_title_mov_live)), title())
            controller.resume()
            assertEquals(emptyList<String>(), title())
            activity.binding.ibuttonMovieOff.performClick()
            idle()
            pressOk(activity.supportFragmentManager.findFragmentByTag("RecordingStopFragment") as DialogFragment)
            assertTrue(waitFor { File(activity.DCIM_PATH, "Xacti Pro/Videos").list()?.any { it.endsWith(".inf") } == true })
        }
    }

    /** What a program prints (its output and errors). */
    private fun run(vararg command: String) =
        ProcessBuilder(*command).redirectErrorStream(true).start().inputStream.bufferedReader().readText().trim()

    /** A 640x360 picture of a QR code, in the middle or within the left of the given width. */
    private fun qrPicture(text: String, width: Int = 640): String {
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, 360)
        val picture = BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 640) for (y in 0 until 360) picture.setRGB(x, y, if (x < width && qr[x, y]) 0 else 0xFFFFFF)
        val file = File(app.cacheDir, "$text.png")
        ImageIO.write(picture, "png", file)
        return file.path
    }

    /** The QR code an image shows. */
    private fun qrIn(image: File): String {
        val picture = ImageIO.read(image)
        val pixels = picture.getRGB(0, 0, picture.width, picture.height, null, 0, picture.width)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(picture.width, picture.height, pixels)))).text
    }

    @Test
    fun aQrCodeHeldToTheCameraIsReadInQrMode() {
        System.setProperty("camera.usb.picture", qrPicture("Site A"))
        // QR mode on, as its switch in App settings stores it: the QR safety alert goes off
        SettingManager(app).setQrCodeMode(SettingManager.IsQrCodeMode.ON)
        app.getSharedPreferences("appsettings", Context.MODE_PRIVATE).edit().putBoolean("qrSafetyAlert", false).commit()
        fromTheStart().let { activity ->
            assertTrue(waitFor { QrCodeUtils.getInstance().detectResultsSize == 1 })
            // the code read is registered as the QR base
            activity.binding.ibuttonQrbase.performClick()
            idle()
            assertNotNull(activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.settings_qr_system_all)))
            // another code held to the camera (at its left, clear of the NG mark) does not match the base:
            // the QR log names the base and NG images
            System.setProperty("camera.usb.picture", qrPicture("Site B", 200))
            UVCCameraHelper.getInstance().stopPreview()
            UVCCameraHelper.getInstance().startPreview(null)
            val read = QrCodeUtils::class.java.getDeclaredField("detectResults").apply { isAccessible = true }.get(QrCodeUtils.getInstance()) as List<DetectResult>
            assertTrue(waitFor { read.getOrNull(1)?.value == "Site B" })
            activity.findViewById<View>(R.id.ibutton_qrverify).performClick()
            val log = File(activity.DCIM_PATH, "Xacti Pro/Barcode").listFiles { f -> f.name.endsWith(".txt") }!!.single()
            val line = log.readText().trim().split(", ")
            assertEquals("×", line[6])
            // the images show the camera's picture: the base with its code, the NG image with the other
            val images = File(UVCCameraHelper.ROOT_PATH, "Xacti Pro/Barcode")
            assertEquals("Site A", qrIn(File(images, line[4])))
            assertEquals("Site B", qrIn(File(images, line[5])))
        }
    }

    @Test
    fun theZoomButtonsAndTheLockReachTheCamera() {
        liveView().use { controller ->
            val activity = controller.get()
            // tele and wide step the camera's zoom (X1 to X8) and the live view reads it back each second
            activity.binding.ibuttonZoomTele.performClick()
            activity.binding.ibuttonZoomTele.performClick()
            activity.binding.ibuttonZoomWide.performClick()
            assertEquals(2, UVCCameraHelper.getInstance().getModelValue(-2147467264))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            val setting = LiveViewActivity::class.java.getDeclaredField("mCameraSetting").apply { isAccessible = true }.get(activity) as CameraSettingData
            assertEquals(SettingManager.CameraDigitalZoom.X2, setting.digitalZoom)
            // the zoom stays within its range (and the camera, which keeps it, back at X1)
            activity.binding.ibuttonZoomWide.performClick()
            activity.binding.ibuttonZoomWide.performClick()
            assertEquals(1, UVCCameraHelper.getInstance().getModelValue(-2147467264))
            // a hold of one second on the lock locks the controls
            activity.binding.ibuttonLock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            activity.binding.ibuttonLock.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0f, 0f, 0))
            assertEquals(View.VISIBLE, activity.binding.ibuttonUnlock.visibility)
            assertEquals(View.INVISIBLE, activity.binding.rtmpCtlBtn.visibility)
        }
    }

    @Test
    fun signalStrengthChangesReachTheLiveView() {
        fromTheStart().let { activity ->
            // the phone's network is Wi-Fi, at -58 dBm, and the phone tells of the change
            val connectivity = activity.getSystemService(ConnectivityManager::class.java)
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(wifi).setTransportInfo(ShadowWifiInfo.newInstance().apply { shadowOf(this).setRssi(-58) })
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
            activity.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
            // the strength the live view is handed (onNetworkStrengthChanged) is the new one
            val monitor = LiveViewActivity::class.java.getDeclaredField("networkMonitor").apply { isAccessible = true }.get(activity) as NetworkMonitor
            assertTrue(waitFor { monitor.mWifiStrength == WifiStrengthStatus.Good })
            // the phone, allowed to read its state and on mobile data, hears a good LTE signal (-80 dBm)
            shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            val telephony = shadowOf(activity.getSystemService(TelephonyManager::class.java))
            telephony.setDataEnabled(true)
            telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(listOf(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build())).build())
            assertTrue(waitFor { monitor.mCellularStrength == CellularStrengthStatus.Excellent })
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h450dp-land") // the registration screen asks for landscape
    fun eachRegisteredViewOfTheTargetIsLookedFor() {
        SettingManager(app).apply {
            setPrivacyMask(SettingManager.IsPrivacyMask.ON)
            privacyMaskTarget = SettingManager.PrivacyMaskTarget.BACKGROUND
        }
        // the target's front (left) and back (right) in front of the camera, its stabilizer on as privacy mask by target asks
        val views = listOf(squares(1), squares(2))
        val both = views[0].copy(Bitmap.Config.ARGB_8888, true)
        Canvas(both).drawBitmap(views[1], Rect(960, 0, 1920, 1080), Rect(960, 0, 1920, 1080), null)
        val picture = File(app.cacheDir, "target.png")
        picture.outputStream().use { both.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("camera.usb.picture", picture.path)
        val live = liveView()
        UVCCameraHelper.getInstance().setModelValue(LiveViewActivity.XSTABILIZER_CONTROL, 1)
        live.pause().stop()
        // registered with two views on the screen, the front, then the back; back and confirm
        val screen = registerTarget(RectF(0.05f, 0.25f, 0.45f, 0.75f), RectF(0.55f, 0.25f, 0.95f, 0.75f))
        screen.get().onBackPressedDispatcher.onBackPressed()
        idle()
        pressOk(screen.get().supportFragmentManager.findFragmentByTag("confirmReturn") as DialogFragment)
        idle()
        screen.pause().stop().destroy()
        // the camera is unplugged (the live view stays stopped: its end would end the app)
        UVCCameraHelper.getInstance().release()
        // the repository, an object, reads the settings of the process's first application (an earlier test's)
        PrivacyMaskTargetRepository.settingManager.apply {
            privacyMaskTargetDir = SettingManager(app).privacyMaskTargetDir
            setPrivacyMask(SettingManager.IsPrivacyMask.ON)
            privacyMaskTarget = SettingManager.PrivacyMaskTarget.BACKGROUND
        }
        // and chosen, as the registration screen does when it is left
        assertTrue(PrivacyMaskTargetRepository.updateSelectedItem())
        assertEquals(2, PrivacyMaskTargetRepository.mosaicFeaturesDataList!!.size)
        // plugged in again, the camera shows the back alone
        picture.outputStream().use { views[1].compress(Bitmap.CompressFormat.PNG, 100, it) }
        Robolectric.buildActivity(LiveViewActivity::class.java,
            Intent(app, LiveViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().use { controller ->
            assertTrue(waitFor { UVCCameraHelper.getInstance().isCameraOpened })
            // the camera's stabilizer is on, as privacy mask by target asks
            UVCCameraHelper.getInstance().setModelValue(LiveViewActivity.XSTABILIZER_CONTROL, 1)
            val found = LiveViewActivity::class.java.getDeclaredField("mDetectedRect").apply { isAccessible = true }
            assertTrue(waitFor(3000) { found.get(controller.get()) != null })
        }
    }
}

/** Coloured squares on grey, of the camera's picture size. */
fun squares(seed: Long) = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888).apply {
    val random = Random(seed)
    val canvas = Canvas(this)
    canvas.drawColor(Color.GRAY)
    repeat(400) {
        val x = random.nextInt(1920).toFloat()
        val y = random.nextInt(1080).toFloat()
        canvas.drawRect(x, y, x + 16 + random.nextInt(64), y + 16 + random.nextInt(64), Paint().apply { color = 0xFF000000.toInt() or random.nextInt(0xFFFFFF) })
    }
}
