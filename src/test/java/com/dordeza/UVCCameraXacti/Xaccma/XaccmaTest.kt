/*
 * Drives Xaccma against a WifiCamera that each test starts on the local machine. Commands go to
 * the camera over HTTP, and its replies fill mCameraInformationData and mCameraSettingData. Each
 * test builds its own Xaccma from Xaccma.xaccmaUrl, or from a URL with no listener. The camera is
 * started before every test and stopped after it. The camera URL properties are cleared after each
 * test, so the next test's address comes from its own camera.
 */
package com.dordeza.UVCCameraXacti.Xaccma

import android.os.Looper
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.stub.WifiCamera
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Wi-Fi camera job: commands go to the camera over HTTP and its replies become the app's camera data. */
@RunWith(RobolectricTestRunner::class)
class XaccmaTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh camera with its
     * own status and firmware.
     */
    private val camera = WifiCamera(null, 30)

    @Before
    fun startCamera() {
        camera.start(0, 0)
        // This comes after start, so the address the app is pointed at belongs to a camera that is
        // already running.
        camera.pointAppHere()
    }

    @After
    fun stopCamera() {
        camera.stop()
        // Both URL properties are cleared, or a later test could reach this test's stopped camera.
        System.clearProperty("camera.xaccma.url")
        System.clearProperty("camera.rtsp.url")
    }

    @Test
    fun openReadsTheModelAndASettingShowsInTheNextStatus() = runBlocking {
        // xaccmaUrl is read only after startCamera has run, so it names this test's camera.
        val xaccma = Xaccma(URL(Xaccma.xaccmaUrl))
        // The number passed to each call is its timeout in milliseconds, as the retry test below
        // measures; open comes first and must succeed before the other commands.
        assertEquals(XaccmaResult.Success, xaccma.open(3000).result)
        assertEquals(XaccmaResult.Success, xaccma.getCameraModelInfo(3000).result)
        // the display version stands for the version
        assertEquals(CameraInformationData("WL100", "v2.8g", "SN0000001"), xaccma.mCameraInformationData)

        // A successful set is followed by a status read, so the HD read back below comes from the
        // camera's reply, not from the value sent.
        assertEquals(XaccmaResult.Success, xaccma.setVideoResolution(3000, SettingManager.CameraResolution.HD).result)
        assertEquals(SettingManager.CameraResolution.HD, xaccma.mCameraSettingData!!.resolution)
        // every status field the camera reports becomes a setting
        assertTrue(xaccma.mCameraSettingData.toString(), "null" !in xaccma.mCameraSettingData.toString())
        // the camera counts zoom steps from 1, the app from 0
        assertEquals(XaccmaResult.Success, xaccma.setDigitalZoomCtrl(3000, SettingManager.CameraDigitalZoom.X3).result)
        // The camera stores the 1-based step "3" for the app's X3, and the next status maps it
        // back to X3.
        assertEquals("3", camera.status["DigitalZoomCtrl"])
        assertEquals(SettingManager.CameraDigitalZoom.X3, xaccma.mCameraSettingData!!.digitalZoom)
    }

    @Test
    fun firmwareIsUploadedToTheCamera() {
        // Byte i holds i mod 256, so a chunk uploaded out of place or lost would break
        // assertArrayEquals.
        val firmware = ByteArray(100_000) { it.toByte() }
        val results = ArrayList<String>()
        Xaccma(URL(Xaccma.xaccmaUrl)).cameraFirmwareUpdate(firmware, object : Xaccma.FirmwareUploadCallback {
            override fun onProgress(progress: Int) {}
            override fun onSuccess(response: String) { results.add("success $response") }
            override fun onFailure(errorMessage: String) { results.add("failure $errorMessage") }
        })
        // The result arrives by callback, so the main looper is drained up to 500 times with 10 ms
        // sleeps, about 5 seconds at most, stopping once any callback has recorded something.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty()) break
            Thread.sleep(10)
        }
        // Exactly one callback fires, onSuccess, and the reply names the 100000 bytes received;
        // the camera's stored copy must match byte for byte.
        assertEquals(listOf("success OK 100000"), results)
        assertArrayEquals(firmware, camera.firmware)
    }

    @Test
    fun withoutAnAnswerTheCommandIsRetriedUntilTheTimeout() = runBlocking {
        // nothing listens on port 1
        val xaccma = Xaccma(URL("http://127.0.0.1:1/xaccma.cgi"))
        val start = System.nanoTime()
        assertEquals(XaccmaResult.NetworkError, xaccma.open(1200).result)
        // Nanoseconds divided by 1_000_000 give milliseconds. Returning NetworkError before 1200
        // ms would mean open stopped retrying before its timeout.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 1200)
    }
}
