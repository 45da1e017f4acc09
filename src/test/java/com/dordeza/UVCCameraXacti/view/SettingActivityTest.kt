package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The settings menu shows the logged-out rows, and the logged-in ones once a token is stored. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private lateinit var server: CloudServer

    @Before
    fun startCloud() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopCloud() = server.stop()

    private fun rowTags(): List<String> =
        Robolectric.buildActivity(SettingActivity::class.java).setup().use { c ->
            val list = c.get().findViewById<ListView>(R.id.listview_settings)
            // the menu is attached from a coroutine (updateListView)
            repeat(500) { if (list.adapter == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
            (0 until list.adapter.count).map { list.adapter.getView(it, null, list).tag.toString() }
        }

    @Test
    fun listsLoggedOutRows() {
        assertEquals(listOf("login", "app_settings", "cam_settings", "mobile_settings", "information", "about"), rowTags())
    }

    @Test
    fun listsLoggedInRowsWithStoredToken() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val token = (LoginDataSource().login("user@example.com", "password") as Result.Success).data.accessToken
        EncryptedSharedManager.create(context).edit().putString("token", token).commit()
        val cm = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        assertEquals(
            listOf("user_info", "camera_list", "app_settings", "cam_settings", "mobile_settings", "information", "about", "logout"),
            rowTags()
        )
    }
}
