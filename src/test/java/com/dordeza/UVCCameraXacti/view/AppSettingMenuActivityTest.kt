/*
 * Drives AppSettingMenuActivity through Robolectric, with a CloudServer stub started before and
 * stopped after each test. choose clicks a row, then clicks an item of the popup list that click
 * opened. confirm idles the main looper so the tagged dialog fragment is shown, optionally types
 * into its editText, taps its positive button and idles again. Assertions read the activity's view
 * binding, the appsettings and NotificationSettings preferences, and SettingManager instances on
 * the same context.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import com.dordeza.stub.CloudServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A popup choice (the connection choice setting the mode) is stored and shown on its row; "initialise all" puts it back.
 * A text typed in a row's input dialog is stored and shown once OK is tapped.
 * Auto upload turned off clears its "upload all" flag.
 * Live & VOD and the notification switch change only after their own confirmation.
 * A one-button notice keeps its one button when the screen is recreated (rotation).
 */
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

    private fun choose(row: View, position: Int) {
        row.performClick()
        // latestPopupWindow is the last popup shown anywhere in the application, so it must be
        // read right after the row's click.
        val popup = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow
        val list = popup.contentView.findViewById<ListView>(R.id.layout_settings_list)
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    private fun confirm(activity: AppSettingMenuActivity, tag: String, text: String? = null) {
        // Fragment transactions run on the main looper, so idling is needed before
        // findFragmentByTag can see the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        // A wrong tag makes the cast fail, and a fragment without a dialog makes requireDialog
        // throw, so either fails the test here.
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
        text?.let { dialog.findViewById<EditText>(R.id.editText).setText(it) }
        dialog.findViewById<View>(R.id.positive_button).performClick()
        // Runs whatever the positive button queued before the assertions read the preferences.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun popupChoicesAreStoredAndShownAndInitialiseAllPutsThemBack() {
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
            val activity = c.get()
            val prefs = activity.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            // A function reference, so isWiredMode is called again after each change rather than
            // evaluated once.
            val wired = SettingManager(activity)::isWiredMode

            // Position 0 of the sleep mode popup is the "allow" choice, stored as 0.
            choose(activity.mBinding.layoutSleepMode, 0)
            assertEquals(0, prefs.getInt("sleep_mode", -1))
            assertEquals(activity.getString(R.string.settings_sleepmode_allow), activity.mBinding.sleepModeTvContent.text)
            // Position 0 of the connection popup is wired and wireless. It stores ConnectionMode
            // false, and isWiredMode then returns false.
            choose(activity.mBinding.rlayoutConnectsetting, 0)
            assertEquals(activity.getString(R.string.settings_connection_mode_wired_wireless), activity.mBinding.connectsettingTvContent.text)
            assertEquals(false to false, wired() to prefs.getBoolean("ConnectionMode", true))
            // Changed only so that "initialise all" has this value to restore; 8h is checked after
            // the reset.
            choose(activity.mBinding.rlayoutStoprecordtime, 0)

            // "Initialise all" asks first; the tag names its confirmation fragment.
            activity.mBinding.twInitAllAppPrefs.performClick()
            confirm(activity, "confirmDeleteAllDataFragment")
            assertEquals(1, prefs.getInt("sleep_mode", -1))
            assertEquals(activity.getString(R.string.settings_camera_stabilizer_off), activity.mBinding.sleepModeTvContent.text)
            assertEquals(activity.getString(R.string.settings_connection_mode_wired_wired), activity.mBinding.connectsettingTvContent.text)
            // The default passed to each read is the opposite of the expected value, so a removed
            // key fails rather than passes.
            assertEquals(true to true, wired() to prefs.getBoolean("ConnectionMode", false))
            assertEquals("8h", activity.mBinding.stoprecordtimeTvContent.text)
        }
    }

    @Test
    fun typedFileNamePrefixAndTimeStampTextAreStoredAndShown() {
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
            val activity = c.get()
            val settings = SettingManager(activity)

            activity.mBinding.rlayoutPrefixSetting.performClick()
            // Typed into the dialog before OK; both the setting and the row must show the text.
            confirm(activity, "ConfirmAddPrefixFragment", "Site-B")
            assertEquals("Site-B", settings.filenamePrefix)
            assertEquals("Site-B", activity.mBinding.prefixTvContent.text.toString())

            activity.mBinding.rlayoutOverlayString.performClick()
            // A slash and a space must be kept exactly as typed.
            confirm(activity, "ConfirmOverlayPrefixFragment", "Site-B/Unit 42")
            assertEquals("Site-B/Unit 42", settings.timeStampString)
            assertEquals("Site-B/Unit 42", activity.mBinding.overlayStringContent.text.toString())
        }
    }

    @Test
    fun autoUploadTurnedOffClearsUploadAll() {
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
            val activity = c.get()
            val prefs = activity.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            // A lambda, so both flags are read fresh after each step.
            val state = { prefs.getBoolean("AutoUpload", false) to prefs.getBoolean("allAutoUploadSetting", false) }

            activity.mBinding.swAutoUpload.performClick()
            confirm(activity, "ConfirmSubscribeAutoUploadServiceFragment")
            assertEquals(true to true, state())
            // No confirmation here: turning the switch off takes effect on the click and clears
            // both flags.
            activity.mBinding.swAutoUpload.performClick()
            assertEquals(false to false, state())
        }
    }

    @Test
    fun liveAndVodTurnedOnWhileRemoteLiveIsOnAsksForLiveAndVod() {
        // Logs in against the stub and stores the token under the "token" key of
        // EncryptedSharedManager before the screen starts.
        val token = (LoginDataSource().login("user@example.com", "password") as Result.Success).data.accessToken
        EncryptedSharedManager.create(ApplicationProvider.getApplicationContext()).edit().putString("token", token).commit()
        // logged in, with the remote live and Live & VOD menus allowed (as the settings screen sets them from the cloud)
        val webRtc = WebRtc.getInstance()
        // The WebRtc instance outlives the test, so both flags are set back to false in finally.
        webRtc.isWebRtcMenuShow = true
        webRtc.isLiveAndVodMenuShow = true
        try {
            Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
                val activity = c.get()
                val prefs = activity.getSharedPreferences("appsettings", Context.MODE_PRIVATE)

                // remote live is on by default
                activity.findViewById<View>(R.id.sw_live_and_vod).performClick()
                // Confirming turns Live & VOD on and remote live off. The defaults read are the
                // opposite values, so missing keys fail.
                confirm(activity, "ConfirmSwitchLiveAndVodMode")
                assertEquals(true to false, prefs.getBoolean("LiveAndVod", false) to prefs.getBoolean("RemoteLive", true))
            }
        } finally {
            webRtc.isWebRtcMenuShow = false
            webRtc.isLiveAndVodMenuShow = false
        }
    }

    @Test
    fun notificationSwitchTurnedOffAsksFirstAndIsStored() {
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
            val activity = c.get()
            val prefs = activity.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            // The notification switch is also checked in a second preferences file through
            // notificationsEnabled.
            val channel = activity.getSharedPreferences("NotificationSettings", Context.MODE_PRIVATE)

            activity.mBinding.swNotificationSettings.performClick()
            // Confirming the unsubscribe dialog must turn off both the app setting and the channel
            // flag.
            confirm(activity, "ConfirmUnsubscribeNotifyFragment")
            assertEquals(false to false, prefs.getBoolean("NotificationMode", true) to channel.getBoolean("notificationsEnabled", true))
        }
    }

    @Test
    fun qrModeNoticeKeepsItsOneButtonWhenTheScreenIsRecreated() {
        // the privacy mask is on; the user turns QR mode on, is told it can't be used, and rotates the phone
        SettingManager(ApplicationProvider.getApplicationContext()).setPrivacyMask(SettingManager.IsPrivacyMask.ON)
        // With the privacy mask on, the QR switch shows the not-usable notice that is checked
        // after recreation.
        Robolectric.buildActivity(AppSettingMenuActivity::class.java).setup().use { c ->
            c.get().mBinding.swQrMode.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // recreate destroys and rebuilds the activity as a rotation does. The looper is idled
            // so the restored dialog fragment is shown again.
            c.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            val activity = c.get()
            // The notice is found by its message string, used as its fragment tag.
            val tag = activity.getString(R.string.settings_dialog_qr_notuse)
            val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
            // The restored dialog must have the positive button and no negative button.
            assertNotNull(dialog.findViewById<View>(R.id.positive_button))
            assertNull(dialog.findViewById<View>(R.id.negative_button))
        }
    }
}
