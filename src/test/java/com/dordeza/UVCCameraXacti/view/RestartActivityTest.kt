package com.dordeza.UVCCameraXacti.view

import android.app.Application
import android.os.Looper
import android.view.View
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

/** "Restart application" in the app settings goes through RestartActivity back to the splash screen. */
@RunWith(RobolectricTestRunner::class)
class RestartActivityTest {

    private lateinit var server: CloudServer

    @Before
    fun startCloud() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopCloud() = server.stop()

    @Test
    fun restartFromAppSettingsStartsTheSplashScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
            c.get().mBinding.swRestartApplication.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val confirm = c.get().supportFragmentManager.findFragmentByTag("confirmDeleteAllDataFragment") as DialogFragment
            confirm.requireDialog().findViewById<View>(R.id.positive_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(RestartActivity::class.java.name, restart.component!!.className)
        Robolectric.buildActivity(RestartActivity::class.java, restart).create().use {
            assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }
}
