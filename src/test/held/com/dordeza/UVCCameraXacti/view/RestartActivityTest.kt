package com.dordeza.UVCCameraXacti.view

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** "Restart application" in the app settings goes through RestartActivity back to the splash screen. */
@RunWith(RobolectricTestRunner::class)
class RestartActivityTest {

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
