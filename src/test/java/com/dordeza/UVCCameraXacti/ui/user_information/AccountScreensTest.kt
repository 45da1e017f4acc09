package com.dordeza.UVCCameraXacti.ui.user_information

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.ui.await
import com.dordeza.UVCCameraXacti.ui.login.LoginViewModel
import com.dordeza.UVCCameraXacti.ui.login.LoginViewModelFactory
import com.dordeza.UVCCameraXacti.ui.organization.OrganizationSwitchActivity
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.stub.CloudServer
import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** User information and the organisation switch (J26), against the stand-in cloud. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private lateinit var server: CloudServer
    private val store get() = EncryptedSharedManager.create(ApplicationProvider.getApplicationContext<Context>())

    @Before
    fun logIn() {
        // the phone is online
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
        // stored as the login screen stores it
        val login = LoginViewModelFactory().create(LoginViewModel::class.java)
        login.login("user@example.com", "password")
        store.edit().putString("token", Gson().toJson(login.loginResult.await().success!!.token)).commit()
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(condition: () -> Boolean): Boolean = (0 until 1000).any {
        shadowOf(Looper.getMainLooper()).idle()
        condition() || run { Thread.sleep(10); false }
    }

    @Test
    fun theUserInformationComesFromTheCloud() {
        val screen = Robolectric.buildActivity(UserInformationActivity::class.java).setup().get()
        assertTrue(waitFor { screen.findViewById<TextView>(R.id.user_name).text.toString() == "Sample User" })
        assertEquals("U000001", screen.findViewById<TextView>(R.id.user_id).text.toString())
        assertEquals(screen.getString(R.string.settings_user_role_ADMIN), screen.findViewById<TextView>(R.id.user_role).text.toString())
    }

    @Test
    fun switchingTheOrganisationGivesANewTokenAndShowsIt() {
        val before = store.getString("token", "")
        val screen = Robolectric.buildActivity(OrganizationSwitchActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.organization_list)
        fun checked() = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Map<*, *> }
            .firstOrNull { it["checked"] == "✓" }?.get("item")
        assertTrue(waitFor { checked() == "Sample Organization" })
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        assertTrue(waitFor { checked() == "Second Organization" })
        assertEquals("Second Organization", store.getString("organization_name", ""))
        assertEquals("2", XacApplication.userAgentInfo.organizationID)
        assertNotEquals(before, store.getString("token", ""))
    }
}
