package com.dordeza.UVCCameraXacti.view

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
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

/** A popup choice is stored under its preference key and shown on its row; "initialise all" puts it back. */
@RunWith(RobolectricTestRunner::class)
class AppSettingMenuActivityTest {

    private lateinit var server: CloudServer

    @Before
    fun startCloud() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopCloud() = server.stop()

    @Test
    fun popupChoiceIsStoredAndShownAndInitialiseAllPutsItBack() {
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
            val activity = c.get()
            val prefs = activity.getSharedPreferences("appsettings", Context.MODE_PRIVATE)

            activity.mBinding.layoutSleepMode.performClick()
            val popup = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow
            val list = popup.contentView.findViewById<ListView>(R.id.layout_settings_list)
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
            assertEquals(0, prefs.getInt("sleep_mode", -1))
            assertEquals(activity.getString(R.string.settings_sleepmode_allow), activity.mBinding.sleepModeTvContent.text)

            activity.mBinding.twInitAllAppPrefs.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val confirm = activity.supportFragmentManager.findFragmentByTag("confirmDeleteAllDataFragment") as DialogFragment
            confirm.requireDialog().findViewById<View>(R.id.positive_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, prefs.getInt("sleep_mode", -1))
            assertEquals(activity.getString(R.string.settings_camera_stabilizer_off), activity.mBinding.sleepModeTvContent.text)
        }
    }
}
