/*
 * Drives two correction screens under Robolectric by tapping a row, then a choice in the popup
 * that row opens, and checks where the choice ends up. The gaze case reads the choice back through
 * SettingManager and compares the row's text with the enum's string. The AP band case first plugs
 * in the wired camera through the shared UVCCameraHelper and seeds its value as "24", so the
 * screen must show 2.4GHz. It then chooses position 1, polls the camera until the value reads "5",
 * and expects 5GHz on the row once the popup is cancelled.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.jiangdg.usbcamera.UVCCameraHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Gaze correction and the camera's AP wireless band. */
@RunWith(RobolectricTestRunner::class)
class CameraCorrectionScreensTest {

    /**
     * Runs every task queued on the main looper, so posted callbacks finish before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the row, then the choice at the position in the popup it opens; returns the popup's view. */
    private fun choose(activity: Activity, row: Int, position: Int): View {
        activity.findViewById<View>(row).performClick()
        // The row click shows a popup window, and the application shadow returns the most recently
        // shown one, so this must follow the click directly.
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView
        val choices = popup.findViewById<ListView>(R.id.layout_settings_list)
        // performItemClick needs a row view, so the adapter builds a fresh one; the position
        // doubles as the item id.
        choices.performItemClick(choices.adapter.getView(position, null, choices), position, position.toLong())
        return popup
    }

    @Test
    fun theGazeCorrectionChosenIsKeptAndShown() {
        val screen = Robolectric.buildActivity(GazeCorrectionActivity::class.java).setup().get()
        choose(screen, R.id.layout_gaze_correction_item, 1)
        val chosen = SettingManager.GazeCorrection.fromInt(1)
        assertEquals(chosen, SettingManager(screen).gazeCorrection)
        assertEquals(screen.getString(chosen.stringId), screen.findViewById<TextView>(R.id.gaze_correction_tv_content).text.toString())
    }

    @Test
    fun theApWirelessBandChosenReachesTheWiredCamera() {
        val camera = UVCCameraHelper.getInstance()
        camera.registerUSB()
        camera.requestPermission(0)
        // Lets the work posted by registration and the permission request for device 0 run before
        // the camera is used.
        idle()
        try {
            camera.setModelBytesValue(1074790400, "24".toByteArray())
            val screen = Robolectric.buildActivity(ApWirelessBandCorrectionActivity::class.java).setup().get()
            val shown = screen.findViewById<TextView>(R.id.camera_ap_wireless_band_correction_tv_content)
            assertEquals("2.4GHz", shown.text.toString())
            val popup = choose(screen, R.id.layout_camera_ap_wireless_band_correction_item, 1)
            // Polls up to 500 times, 10 ms apart (about 5 s), idling the looper each round, until
            // the camera's stored bytes read "5".
            assertTrue((0 until 500).any { idle(); Thread.sleep(10); String(camera.getModelBytesValue(1074790400)) == "5" })
            popup.findViewById<View>(R.id.ic_cancel).performClick()
            assertEquals("5GHz", shown.text.toString())
        } finally {
            // Released even when an assertion fails, because getInstance hands every test the same
            // helper.
            camera.release()
        }
    }
}
