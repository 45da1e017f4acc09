/*
 * Exercises the user information screen and the organisation switch under Robolectric, against one
 * CloudServer shared by the whole class. Before each test, the phone is marked online and a fresh
 * login token is written to EncryptedSharedManager. One test waits for the user information the
 * server returns. The other logs in through LoginActivity, opens SettingActivity, and starts
 * OrganizationSwitchActivity from the intent Settings asked for. It picks the second organisation,
 * passes the result back, and checks the new name, organization id, changed token and camera list.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListActivity
import com.dordeza.UVCCameraXacti.ui.await
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity
import com.dordeza.UVCCameraXacti.ui.login.LoginViewModel
import com.dordeza.UVCCameraXacti.ui.login.LoginViewModelFactory
import com.dordeza.UVCCameraXacti.ui.organization.OrganizationSwitchActivity
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.view.SettingActivity
import com.dordeza.stub.CloudServer
import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** User information and the organisation switch, against the stand-in cloud. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    companion object {
        private lateinit var server: CloudServer

        /** The cloud is up before the app, as at the start. */
        @BeforeClass @JvmStatic
        fun startServer() {
            // One server serves both tests and is stopped after the last one.
            server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
            server.pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
    /**
     * This is a getter, so each use calls create with the application context.
     */
    private val store get() = EncryptedSharedManager.create(ApplicationProvider.getApplicationContext<Context>())

    @Before
    fun logIn() {
        // the phone is online
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        // The active network is given the internet capability, so a connectivity check by the app
        // sees the phone online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // stored as the login screen stores it
        val login = LoginViewModelFactory().create(LoginViewModel::class.java)
        login.login("user@example.com", "password")
        // The token is stored as Gson JSON under "token". commit writes synchronously, so it is in
        // place before any screen reads it.
        store.edit().putString("token", Gson().toJson(login.loginResult.await().success!!.token)).commit()
    }

    /**
     * This polls up to 1000 times, idling the main looper and sleeping 10 ms between failed
     * checks. It returns false after about 10 seconds.
     */
    private fun waitFor(condition: () -> Boolean): Boolean = (0 until 1000).any {
        shadowOf(Looper.getMainLooper()).idle()
        condition() || run { Thread.sleep(10); false }
    }

    @Test
    fun theUserInformationComesFromTheCloud() {
        val screen = Robolectric.buildActivity(UserInformationActivity::class.java).setup().get()
        // The name arrives asynchronously. Once it shows, the id and role are checked directly.
        assertTrue(waitFor { screen.findViewById<TextView>(R.id.user_name).text.toString() == "Sample User" })
        assertEquals("U000001", screen.findViewById<TextView>(R.id.user_id).text.toString())
        // The role is shown as the string resource for ADMIN.
        assertEquals(screen.getString(R.string.settings_user_role_ADMIN), screen.findViewById<TextView>(R.id.user_role).text.toString())
    }

    @Test
    fun switchingTheOrganisationFromSettingsShowsTheNewOneAndItsCameras() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username).setText("user@example.com")
        login.findViewById<EditText>(R.id.password).setText("password")
        login.findViewById<Button>(R.id.login).performClick()
        // The login screen finishes once its login has gone through.
        assertTrue(waitFor { login.isFinishing })
        // Kept to prove that the switch stores a different token.
        val before = store.getString("token", "")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val name = settings.findViewById<TextView>(R.id.organization_name)
        assertEquals("[ Sample Organization ]", name.text.toString())
        name.performClick()
        // Settings started the switch screen for a result, so the same intent is used to build it
        // and later to route the result back.
        val request = shadowOf(settings).nextStartedActivityForResult.intent
        val switch = Robolectric.buildActivity(OrganizationSwitchActivity::class.java, request).setup().get()
        val list = switch.findViewById<ListView>(R.id.organization_list)
        // The adapter can still be null while the organisations load, hence the safe call. Two
        // entries are expected.
        assertTrue(waitFor { list.adapter?.count == 2 })
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        // The picked row is marked by "✓" under "checked" in its row map.
        assertTrue(waitFor { (list.adapter.getItem(1) as Map<*, *>)["checked"] == "✓" })
        switch.findViewById<View>(R.id.toolbar_nav_text).performClick()
        // The switch screen's result code is handed to Settings with no data, as if the switch
        // screen had finished.
        shadowOf(settings).receiveResult(request, shadowOf(switch).resultCode, null)
        assertEquals("[ Second Organization ]", name.text.toString())
        assertEquals("2", XacApplication.userAgentInfo.organizationID)
        // The switch must replace the stored token.
        assertNotEquals(before, store.getString("token", ""))
        // plan 01.00 asks for no code: the new token opens the camera list at once
        val menu = settings.findViewById<ListView>(R.id.listview_settings)
        // The camera list row is found by its "camera_list" tag instead of a fixed position,
        // building each row's view to read the tag.
        val row = (0 until menu.adapter.count).first { menu.adapter.getView(it, null, menu).tag == "camera_list" }
        menu.performItemClick(menu.adapter.getView(row, null, menu), row, row.toLong())
        // The camera list screen is built from the intent Settings just started.
        val cameras = Robolectric.buildActivity(CameraListActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val rows = cameras.findViewById<ListView>(R.id.cameraListView)
        assertTrue(waitFor { rows.adapter.count == 1 })
        // The only camera listed is the one belonging to the second organisation.
        assertEquals("00P000000002", (rows.adapter.getItem(0) as Map<*, *>)["camera_serial"])
    }
}
