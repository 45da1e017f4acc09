/*
 * Calls LoginViewModel.login against a CloudServer started for each test, then reads the
 * LoginResult the model posts. The right password yields a success carrying a Bearer token. A
 * wrong one yields the error string resource and no success.
 */
package com.dordeza.UVCCameraXacti.ui.login

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.await
import com.dordeza.stub.CloudServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login through LoginViewModel against the stand-in cloud, which checks the credentials. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    private lateinit var server: CloudServer

    @Before
    fun startServer() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * A new model comes from the factory for each call. The result is the value posted to
     * loginResult, read with the package's await helper.
     */
    private fun login(username: String, password: String): LoginResult {
        val viewModel = LoginViewModelFactory().create(LoginViewModel::class.java)
        viewModel.login(username, password)
        return viewModel.loginResult.await()
    }

    @Test
    fun rightPasswordGivesAToken() {
        val result = login("user@example.com", "password")
        assertNull(result.error)
        assertEquals("Bearer", result.success!!.token.tokenType)
        // Checks the token type and that a non-empty access token came back.
        assertTrue(result.success!!.token.accessToken.isNotEmpty())
    }

    @Test
    fun wrongPasswordIsRefused() {
        val result = login("user@example.com", "wrong")
        assertNull(result.success)
        // The error is a string resource id, not text.
        assertEquals(R.string.settings_login_message_error, result.error)
    }
}
