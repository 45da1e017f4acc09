/*
 * Exercises CameraSettingMenuActivity under Robolectric against a wired camera from
 * UVCCameraHelper, a WifiCamera and a CloudServer serving stubs/cloud-data. Before each test the
 * wired camera is registered, granted and given camera information in slot 0. After each test it
 * is released and slot 0 of both CameraInformation and CameraSetting is cleared, since these
 * singletons keep state between tests. The "ConnectionMode" flag in the "appsettings" preferences
 * decides which camera the screen talks to. waitFor pumps the main looper while polling, so that
 * background work and the UI callbacks it posts can both finish. Both firmware tests share one
 * flow through three confirmation dialogs; a test may corrupt the served file partway through and
 * then inspect the activity's status, error and saved file before the flow tears the activity
 * down.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.stub.CloudServer
import com.dordeza.stub.WifiCamera
import com.jiangdg.usbcamera.UVCCameraHelper
import io.realm.Realm
import java.io.File
import java.net.URL
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Camera settings and camera firmware update on the camera settings screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraSettingMenuActivityTest {

    /**
     * Gives each test its own folders for the cloud server's store and for copied cloud data, and
     * deletes them afterwards.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The same getInstance object is registered in the setup and released in the teardown.
     */
    private val usbCamera = UVCCameraHelper.getInstance()

    @Before
    fun plugInTheWiredCamera() {
        usbCamera.registerUSB()
        usbCamera.requestPermission(0)
        idle()
        // Slot 0 gets a model, a firmware version and a serial, so the screen has camera
        // information from the moment it starts.
        CameraInformation.getInstance().setCameraInfo(0, CameraInformationData("CX-WE100", "10.05", "00P000000001"))
    }

    @After
    fun unplug() {
        usbCamera.release()
        CameraInformation.getInstance().resetCameraInfo(0)
        CameraSetting.getInstance().resetCameraInfo(0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 1000 times, 10 ms apart (at least 10 s), idling the looper before each check; it
     * returns false on timeout, so the caller's assertTrue fails.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(1000) {
            idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /**
     * The stored flag is the inverse of the argument, so wireless(true) writes ConnectionMode
     * false; commit writes synchronously, so an activity built next reads the new value.
     */
    private fun wireless(on: Boolean) {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            .edit().putBoolean("ConnectionMode", !on).commit()
    }

    /** Taps the row of the menu in the settings list, then the choice at the position in its popup. */
    private fun choose(activity: CameraSettingMenuActivity, title: String, position: Int) {
        val rows = activity.findViewById<ListView>(R.id.layout_settings_list)
        // Finds the row whose adapter item, a map, has the given title under "title"; first throws
        // NoSuchElementException when no row matches.
        val row = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as Map<*, *>)["title"] == title }
        rows.performItemClick(rows.adapter.getView(row, null, rows), row, row.toLong())
        // Lets the popup opened by the row click be built before its list is read through
        // mPopupBinding.
        idle()
        val choices = activity.mPopupBinding.layoutSettingsList
        choices.performItemClick(choices.adapter.getView(position, null, choices), position, position.toLong())
    }

    @Test
    fun aSettingChosenOnTheScreenReachesTheWiredCamera() {
        wireless(false)
        // Takes the opposite of the camera's current value (0 gives 1, 1 gives 0), so a change is
        // always visible; that number also serves as the choice's position.
        val mirror = 1 - usbCamera.getModelValue(1073741832)
        // use closes the controller when the block ends, taking the activity down through its
        // lifecycle.
        Robolectric.buildActivity(CameraSettingMenuActivity::class.java).setup().use { controller ->
            choose(controller.get(), controller.get().getString(R.string.settings_camera_menu_mirror), mirror)
            assertTrue(waitFor { usbCamera.getModelValue(1073741832) == mirror })
        }
    }

    @Test
    fun aSettingChosenOnTheScreenReachesTheWifiCamera() {
        val camera = WifiCamera(null, 30)
        camera.start(0, 0)
        try {
            wireless(true)
            // the application's start gives Realm the context the client finds the Wi-Fi network with
            Realm.init(ApplicationProvider.getApplicationContext())
            camera.pointAppHere()
            // the client must talk to the stand-in on loopback (it is made once, on first use)
            val url = Xaccma::class.java.getDeclaredField("mXaccmaUrl").apply { isAccessible = true }
                .get(CameraSettingMenuActivity.xaccma) as URL
            assertEquals(camera.httpPort(), url.port)
            Robolectric.buildActivity(CameraSettingMenuActivity::class.java).setup().use { controller ->
                val activity = controller.get()
                // The list fills only once the camera's menu has been read, so the test waits for
                // a non-empty adapter; a missing adapter counts as zero rows.
                assertTrue(waitFor { activity.findViewById<ListView>(R.id.layout_settings_list).adapter?.count ?: 0 > 0 })
                choose(activity, activity.getString(R.string.settings_camera_menu_mirror), 1)
                // The choice is first checked in the camera's own status map, then in the shared
                // CameraSetting for slot 0.
                assertTrue(waitFor { camera.status["VideoMirroring"] == "1" })
                // the next status read is what the screen shows
                assertTrue(waitFor {
                    CameraSetting.getInstance().getCameraSetting(0)?.videoMirroring == SettingManager.CameraVideoMirroring.ON
                })
            }
        } finally {
            // Runs in finally, so the wired mode is set back and the camera is stopped even after
            // a failed assertion.
            wireless(false)
            camera.stop()
        }
    }

    private fun pressOk(activity: CameraSettingMenuActivity, tag: String) {
        // Waits until the fragment is added and its dialog exists; the tag is the assertion
        // message, so a failure names the dialog that never appeared.
        assertTrue(tag, waitFor { activity.supportFragmentManager.findFragmentByTag(tag)?.let { (it as DialogFragment).dialog } != null })
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
        dialog.findViewById<View>(R.id.positive_button).performClick()
    }

    /**
     * Runs the firmware update from a tap on its row through the download; corrupt runs between the
     * firmware list and the download, check before the screen closes.
     */
    private fun updateFirmware(data: File, corrupt: () -> Unit = {}, check: (CameraSettingMenuActivity) -> Unit) {
        wireless(false)
        // The server serves the given data, with a fresh folder as its store; start returns the
        // server itself, which is kept for stopping.
        val server = CloudServer(data, tmp.newFolder("store")).start()
        server.pointAppHere()
        val controller = Robolectric.buildActivity(CameraSettingMenuActivity::class.java).setup()
        val activity = controller.get()
        // The dialogs must appear in this order (waiting, reconfirm, permission), and each wait
        // may take up to about 10 s.
        activity.findViewById<View>(R.id.layout_camera_fw_up).performClick()
        pressOk(activity, "WaitingUpdateFragment")
        corrupt()
        pressOk(activity, "FirmwareUpdateStartReconfirmFragment")
        pressOk(activity, "ConfirmPermissionFragment")
        // Either end state stops the wait, so the check, not this line, decides which one was
        // expected.
        assertTrue(waitFor { activity.mStatus == CameraSettingMenuActivity.Status.DownloadedFw || activity.mStatus == CameraSettingMenuActivity.Status.Error })
        try {
            check(activity)
        } finally {
            // Robolectric needs lifecycle steps in order, so pause comes before stop and destroy;
            // the server stops only after the activity is gone.
            controller.pause().stop().destroy()
            server.stop()
        }
    }

    @Test
    fun theFirmwareIsDownloadedFromTheFirmwareServerAndChecked() {
        // The path is relative to the test process's working directory; these bytes are what the
        // download must reproduce.
        val firmware = File("stubs/cloud-data/apps/firmware/WE100/firmware.bin").readBytes()
        updateFirmware(File("stubs/cloud-data")) { activity ->
            assertEquals(CameraSettingMenuActivity.Status.DownloadedFw, activity.mStatus)
            assertEquals(firmware.size.toLong(), activity.infoSize)
            // Formats the digest as lowercase hex, two digits per byte; the activity's value is
            // lowercased too, so only the digits must agree.
            val sha1 = MessageDigest.getInstance("SHA-1").digest(firmware).joinToString("") { "%02x".format(it) }
            assertEquals(sha1, activity.infoSha1.lowercase())
            // The download lands in the app's private files directory as firmware.bin and must
            // match byte for byte.
            assertTrue(activity.getFileStreamPath("firmware.bin").readBytes().contentEquals(firmware))
            // the wired camera is asked to restart as a mass storage device for the upload
            assertTrue(waitFor { usbCamera.getModelValue(0x40000040) == 1 })
        }
    }

    @Test
    fun theFirmwareUpdateStopsOnAWrongSha1() {
        val data = tmp.newFolder("cloud-data")
        // The copy leaves stubs/cloud-data untouched for the other tests, since this test rewrites
        // the firmware file.
        File("stubs/cloud-data").copyRecursively(data)
        val bin = File(data, "apps/firmware/WE100/firmware.bin")
        // the file changes after the firmware list gave its size and SHA-1: same size, other bytes
        updateFirmware(data, { bin.writeBytes(ByteArray(bin.length().toInt()) { 0x5A }) }) { activity ->
            assertEquals(CameraSettingMenuActivity.Status.Error, activity.mStatus)
            // A hash error is expected, not a size error, because the rewrite keeps the file's
            // length.
            assertEquals(CameraSettingMenuActivity.FwError.HashError, activity.mFwError)
            // A file that failed the check must not be left in the files directory.
            assertFalse(activity.getFileStreamPath("firmware.bin").exists())
            assertNotNull(activity.supportFragmentManager.findFragmentByTag("FirmwareUpdateErrorFragment"))
        }
    }
}
