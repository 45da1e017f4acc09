/*
 * Drives LoginActivity under Robolectric against a CloudServer started for each test from
 * stubs/cloud-data and a temporary store; pointAppHere makes it the app's backend. One test checks
 * that the login button follows both fields. Another logs in as the SMS account, waits for
 * TwoFactorAuthDialog, types the code the server recorded, and expects LiveViewActivity to start
 * and a Bearer token to be stored. The third turns required login on, points the permissions base
 * at an unused port, and checks that the setting survives the failed fetch. idleUntil pumps the
 * main looper while network replies arrive.
 */
package com.dordeza.UVCCameraXacti.ui.login

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.TwoFactorAuthDialog
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.TwoFactorAuthInputView
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModel
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.stub.CloudServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login screen: its button follows the fields; a user whose login asks for a code by SMS gets in once the code sent is typed in the dialog. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Assigned in startServer before each test and stopped after it.
     */
    private lateinit var server: CloudServer

    @Before
    fun startServer() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * This makes up to 500 rounds of idling the main looper, checking, and sleeping 10 ms, which
     * is about 5 seconds. Unlike a boolean wait, it fails the test by throwing.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun theLogInButtonIsEnabledOnlyWhileBothFieldsAreFilled() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.login)
        activity.findViewById<EditText>(R.id.username).setText("user@example.com")
        activity.findViewById<EditText>(R.id.password).setText("password")
        // setText runs the field listeners at once, so the button state can be checked straight
        // away without idling.
        assertTrue(button.isEnabled)
        activity.findViewById<EditText>(R.id.password).setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun codeLoginFinishesWithTheCodeSent() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With both fields empty after setup, the button starts disabled.
        assertFalse(activity.findViewById<Button>(R.id.login).isEnabled)
        activity.findViewById<EditText>(R.id.username).setText("sms@example.com")
        activity.findViewById<EditText>(R.id.password).setText("password")
        activity.findViewById<Button>(R.id.login).performClick()

        // This is assigned on every pass of the lambda, so it holds the dialog found on the last
        // check.
        var dialog: TwoFactorAuthDialog? = null
        idleUntil {
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<TwoFactorAuthDialog>().firstOrNull()
            // A dialog that has been added may still have no view, so the wait lasts until its
            // view exists and requireView below can return it.
            dialog?.view != null
        }
        val input = dialog!!.requireView().findViewById<TwoFactorAuthInputView>(R.id.passcodeView)
        val auth = dialog!!.requireView().findViewById<Button>(R.id.authButton)
        // The server keeps the code it issued for this account; !! fails the test if none was
        // sent.
        val code = server.sentCode("sms@example.com")!!
        // With only the first five characters typed, the auth button must stay unclickable.
        // Appending the remainder makes it clickable.
        input.setText(code.substring(0, 5))
        assertFalse(auth.isClickable)
        input.append(code.substring(5))
        assertTrue(auth.isClickable)
        auth.performClick()

        // The activity finishes once the code is accepted. Only then are the next started activity
        // and the stored token checked.
        idleUntil { activity.isFinishing }
        assertEquals(LiveViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The token is read from the store under "token". It must contain the Bearer token type.
        assertTrue(EncryptedSharedManager.create(activity).getString("token", "")!!.contains("Bearer"))
    }

    @Test
    fun requiredLoginStaysOnWhenThePermissionServerDoesNotAnswer() {
        // Required login is on from an earlier permission file; the user logs in while the permission server is down
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Reading settingManager here creates it at its first use, so the flag set next lands in
        // the store the permission file writes to.
        val settings = PrivateLoginServers.settingManager // the store the permission file writes to (made at its first use)
        settings.setRequiredLoginEnabled(true)
        // Cleared so that the wait below lasts until the permission load has run again during this
        // login.
        PrivateLoginServers.isQrLoaded = false
        UserInformationViewModel.deleteUserInformation() // no user cached by an earlier login
        val base = System.getProperty("uvccameraxacti.permissions.base")
        // ServerSocket(0) takes a free port, and use closes it at once, so the https address
        // points at a port nothing is expected to listen on.
        System.setProperty("uvccameraxacti.permissions.base", "https://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            activity.findViewById<EditText>(R.id.username).setText("user@example.com")
            activity.findViewById<EditText>(R.id.password).setText("password")
            activity.findViewById<Button>(R.id.login).performClick()
            // The wait covers both the finished login and the permission load reporting back, even
            // though that load fails.
            idleUntil { activity.isFinishing && PrivateLoginServers.isQrLoaded }
        } finally {
            // The previous base is restored whatever happened inside the try.
            System.setProperty("uvccameraxacti.permissions.base", base)
            UserInformationViewModel.deleteUserInformation() // logged out again for the other cases
        }
        // A permission server that does not answer must leave required login on.
        assertTrue(settings.isRequiredLoginEnabled)
    }
}
