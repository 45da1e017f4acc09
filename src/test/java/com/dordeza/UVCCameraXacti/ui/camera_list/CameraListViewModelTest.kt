/*
 * Starts a CloudServer over the canned data in stubs/cloud-data with an empty store, then logs in.
 * It passes the serialized login data to the camera list view model and checks the parsed camera
 * and organization.
 */
package com.dordeza.UVCCameraXacti.ui.camera_list

import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.ui.await
import com.dordeza.stub.CloudServer
import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The camera list screen's model reads the cloud's camera reply for the logged-in organization. */
@RunWith(RobolectricTestRunner::class)
class CameraListViewModelTest {
    private lateinit var server: CloudServer

    @Before
    fun startServer() {
        server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
        server.pointAppHere()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun parsesTheCamerasOfTheOrganization() {
        // The cast to Result.Success throws if the login fails, which ends the test there.
        val login = LoginDataSource().login("user@example.com", "password") as Result.Success
        val viewModel = CameraListViewModelFactory().create(CameraListViewModel::class.java)
        // cameras takes the login data as a JSON string, so it is serialized with Gson first. The
        // result is then awaited by running the main looper.
        viewModel.cameras(Gson().toJson(login.data))
        val list = viewModel.cameraListResult.await().success!!.cameraList
        assertEquals(1, list.items.size)
        val camera = list.items[0]
        assertEquals(101, camera.id)
        assertEquals("00P000000001", camera.camera_serial)
        assertEquals("Wearable 1", camera.name)
        assertEquals(5368709120L, camera.quota)
        assertEquals(1, camera.organization.id)
        assertEquals("Sample Organization", list.organization!!.name)
    }
}
