/*
 * Tests the firmware update path at three levels. It computes the latest version from two server
 * files, checks a downloaded body against its size and SHA-1, and runs FirmwareUpdateViewModel end
 * to end against a CloudServer stub. The stub is started once for the whole class in @BeforeClass
 * and stopped in @AfterClass. The first test serves its two version files from a separate JDK
 * HttpServer and passes that server's URL straight to createDownloadService.
 */
package com.dordeza.UVCCameraXacti.utils

import android.os.Looper
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.data.model.WebAccessResult
import com.dordeza.UVCCameraXacti.ui.await
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModel
import com.dordeza.stub.CloudServer
import com.jiangdg.usbcamera.UVCCameraHelper
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateProcedureTest {

    companion object {
        private lateinit var server: CloudServer

        // the firmware server's address is read once, when the procedure is first used
        @BeforeClass @JvmStatic
        fun startCloud() {
            // Fixtures come from stubs/cloud-data relative to the working directory, and each run
            // gets a fresh temporary store directory.
            server = CloudServer(File("stubs/cloud-data"), Files.createTempDirectory("store").toFile()).start()
            server.pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopCloud() = server.stop()
    }

    /** Latest version = (FIRST_DISPLAY_VERSION + VERSION - FIRST_PRIVATE_VERSION) / 10, from the firmware server. */
    @Test
    fun latestVersionFromServerFiles() {
        // A second server on its own free port; only the two firmware paths in files have a body
        // to send.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val files = mapOf(
            "/apps/firmware/T1/display_version.txt" to """{"FIRST_DISPLAY_VERSION":100,"FIRST_PRIVATE_VERSION":3}""",
            "/apps/firmware/T1/firmware_info2.txt" to """[{"VERSION":5,"URL":"u","SHA1":"ab","SIZE":4}]"""
        )
        server.createContext("/") { ex ->
            val body = files[ex.requestURI.path]!!.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val service = FirmwareUpdateProcedure.getInstance()
                .createDownloadService(RetrofitInterface::class.java, "http://127.0.0.1:${server.address.port}/")
            // A mutable holder that fetchLatestWebFirmwareInformation fills with its
            // WebAccessResult.
            val result = Ref.ObjectRef<WebAccessResult<Any>>()
            runBlocking {
                fetchLatestWebFirmwareInformation(
                    "apps/firmware/T1/display_version.txt", "apps/firmware/T1/firmware_info2.txt", result,
                    service.getFirmwareVersion("a", "T1"), service.getFirmwareInfo2("a", "T1")
                )
            }
            val info = (result.element as WebAccessResult.Success).data as FirmwareUpdateProcedure.WebFirmwareInfo
            // Worked from the served files: (100 + 5 - 3) / 10 = 10.2.
            assertEquals(10.2, info.fwVersion, 1e-9)
        } finally {
            server.stop(0)
        }
    }

    /** A download is kept only when its size and SHA-1 match the firmware list. */
    @Test
    fun downloadIsCheckedBySizeAndSha1() {
        val data = "firmware".toByteArray()
        // Lower-case hex of the digest, two digits per byte, the form given to WebFirmwareInfo as
        // the expected hash.
        val sha1 = MessageDigest.getInstance("SHA-1").digest(data).joinToString("") { "%02x".format(it) }
        val file = File.createTempFile("fwb", ".bin")
        val procedure = FirmwareUpdateProcedure.getInstance()
        val ok = procedure.doDownloadFirmware(data.toResponseBody(), file,
            FirmwareUpdateProcedure.WebFirmwareInfo(1.0, "u", sha1, data.size.toLong()))
        assertTrue(ok is WebAccessResult.Success)
        // The same temp file is reused. A mismatch is reported by throwing DownloadDataException
        // with message HashError, not by returning a failure result.
        try {
            // Every occurrence of the first hex digit is swapped for another digit, so the hash
            // differs while the size still matches and only the hash check can reject it.
            procedure.doDownloadFirmware(data.toResponseBody(), file,
                FirmwareUpdateProcedure.WebFirmwareInfo(1.0, "u", sha1.replace(sha1[0], if (sha1[0] == '0') '1' else '0'), data.size.toLong()))
            fail("hash mismatch accepted")
        } catch (e: FirmwareUpdateProcedure.DownloadDataException) {
            assertEquals("HashError", e.message)
        }
    }

    /** With a wired camera already on the server's latest firmware, the update ends as succeeded and stops running. */
    @Test
    fun cameraOnTheLatestFirmwareFinishesTheUpdate() {
        val usbCamera = UVCCameraHelper.getInstance()
        // Registers USB and asks permission for device 0. Idling the main looper runs whatever
        // these calls queued on it before the camera info is set.
        usbCamera.registerUSB()
        usbCamera.requestPermission(0)
        shadowOf(Looper.getMainLooper()).idle()
        // The test relies on the stub data treating version 10.05 of this model as the latest
        // firmware, so the update can end in Succeeded.
        CameraInformation.getInstance().setCameraInfo(0, CameraInformationData("CX-WE100", "10.05", "00P000000001"))
        try {
            val update = FirmwareUpdateViewModel()
            update.start()
            assertEquals(FirmwareUpdateProcedure.Reason.Succeeded, update.resultReason.await())
            assertFalse(update.isRunning())
        } finally {
            // Releasing the helper and resetting slot 0 keep this wired camera from carrying into
            // other tests in the same process.
            usbCamera.release()
            CameraInformation.getInstance().resetCameraInfo(0)
        }
    }
}
