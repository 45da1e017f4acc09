/*
 * Runs GazeCorrectionActivity with a CloudServer serving stubs/cloud-data, using a fresh temporary
 * store that is started before and stopped after each test. The test taps the gaze correction row
 * and then the second choice in the popup that row opens. The choice is read back through a new
 * SettingManager on the application context and compared with the text the row shows.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Application
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.stub.CloudServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A gaze correction chosen in the popup is stored in the settings and shown on its row. */
@RunWith(RobolectricTestRunner::class)
class GazeCorrectionActivityTest {

    /**
     * Set in the Before method and stopped in the After method, so each test has its own server.
     */
    private lateinit var server: CloudServer

    @Before
    fun startCloud() {
        // A new temporary store per test keeps data the server stores from one run out of the
        // next.
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopCloud() = server.stop()

    @Test
    fun chosenGazeCorrectionIsStoredAndShown() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Robolectric.buildActivity(GazeCorrectionActivity::class.java).setup().use { c ->
            c.get().findViewById<View>(R.id.layout_gaze_correction_item).performClick()
            // The application shadow returns the most recently shown popup, so it is read right
            // after the row click.
            val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.layout_settings_list)
            // Position 1 is both the clicked row and its item id; the adapter builds the row view
            // that performItemClick needs.
            list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
            val stored = SettingManager(app).gazeCorrection
            assertEquals(SettingManager.GazeCorrection.fromInt(1), stored)
            assertEquals(app.getString(stored.stringId), c.get().findViewById<TextView>(R.id.gaze_correction_tv_content).text)
        }
    }
}
