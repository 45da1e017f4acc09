package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.UploadDataSource
import com.dordeza.UVCCameraXacti.data.UploadRepository
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.ui.await
import com.dordeza.stub.CloudServer
import com.google.gson.Gson
import io.realm.Realm
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A recorded item goes through the upload of the item list: sent to the stand-in cloud it ends
 * Uploaded; refused (its camera is not registered) it goes back to the upload queue.
 */
@RunWith(RobolectricTestRunner::class)
class UploadStateTest {
    private lateinit var server: CloudServer
    private lateinit var store: File
    private lateinit var dir: File

    @Before
    fun startServer() {
        store = Files.createTempDirectory("store").toFile()
        dir = Files.createTempDirectory("items").toFile()
        server = CloudServer(File("stubs/cloud-data"), store).start()
        server.pointAppHere()
    }

    @After
    fun stopServer() = server.stop()

    private fun upload(name: String, serial: String): UploadResult {
        val media = File(dir, name).apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val inf = File(dir, "$name.inf").apply { writeText("{\"CAMERA\":{\"SERIAL\":\"$serial\"}}") }
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.insert(FileItemObject(name, media.path, inf.path, 3000).apply { statusEnum = FileItemObjectStatus.WaitingUpload })
        }
        val token = Gson().toJson((LoginDataSource().login("user@example.com", "password") as Result.Success).data)
        // What ItemCtrlViewModelFactory builds (its cache would hand the previous test's model).
        val viewModel = ItemCtrlViewModel(UploadRepository(UploadDataSource()))
        viewModel.upload(token, media, inf, name)
        return viewModel.uploadResult.await()
    }

    private fun item(name: String): FileItemObject =
        Realm.getDefaultInstance().where(FileItemObject::class.java).equalTo("name", name).findFirst()!!

    /** The error result is posted before the stored item changes, so its state is waited for. */
    private fun awaitStatus(name: String, status: FileItemObjectStatus) {
        repeat(500) {
            if (item(name).statusEnum == status) return
            Thread.sleep(10)
        }
        assertEquals(status, item(name).statusEnum)
    }

    @Test
    fun acceptedUploadEndsUploaded() {
        val result = upload("20261201_100000.mp4", "00P000000001")
        assertNull(result.error)
        assertEquals("20261201_100000.mp4", result.success!!.name)
        assertEquals(FileItemObjectStatus.Uploaded, item("20261201_100000.mp4").statusEnum)
        assertEquals(100, item("20261201_100000.mp4").uploadProgress)
        assertEquals(3000L, File(store, "1/00P000000001/20261201_100000.mp4").length())
    }

    @Test
    fun refusedUploadIsQueuedAgain() {
        val result = upload("20261201_110000.mp4", "00P999999999")
        assertEquals("20261201_110000.mp4", result.error!!.fileName)
        // The refused item is marked OnError, and the upload helper at once queues every OnError
        // item again while it waits for the network to answer.
        awaitStatus("20261201_110000.mp4", FileItemObjectStatus.WaitingUpload)
        assertEquals(0, item("20261201_110000.mp4").uploadProgress)
        assertFalse(File(store, "1/00P999999999/20261201_110000.mp4").exists())
    }
}
