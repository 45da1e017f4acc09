/*
 * Sends JSON command strings to the WebCommandCameraController instance inside runBlocking and
 * parses the replies. An unknown command gets "NG" under its id, and a request without an id gets
 * an empty reply. set_video is accepted and read back through get_video. get_status reports the
 * super zoom level derived from the angle info set on SuperZoomModel. Every call passes "0" as the
 * second argument.
 */
package com.dordeza.UVCCameraXacti.ui.webCommand

import com.dordeza.UVCCameraXacti.data.SuperZoomModel
import com.dordeza.UVCCameraXacti.data.camera.CurrentCameraAngleInfo
import com.dordeza.UVCCameraXacti.data.camera.SuperZoomLevel
import com.dordeza.UVCCameraXacti.utils.SettingManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebCommandCameraControllerTest {

    /** A command without a handler is answered NG under its id; a request without id gets no reply. */
    @Test
    fun unsupportedCommandIsRefusedAndMalformedRequestUnanswered() = runBlocking {
        val controller = WebCommandCameraController.getInstance()
        // The reply repeats the request's id, "9". Its data.result is "NG" because get_mosaic has
        // no handler.
        val ng = JSONObject(controller.execute("""{"id":"9","type":"command","data":{"command":"get_mosaic"}}""", "0"))
        assertEquals("9", ng.getString("id"))
        assertEquals("NG", ng.getJSONObject("data").getString("result"))
        // A request without "id" gets an empty string instead of a JSON reply.
        assertEquals("", controller.execute("""{"type":"command","data":{"command":"get_mode"}}""", "0"))
    }

    /** set_video takes the frame rate from "framerate" and the bitrate from "bitrateString". */
    @Test
    fun setVideoIsAcceptedAndStored() = runBlocking {
        val controller = WebCommandCameraController.getInstance()
        val set = JSONObject(controller.execute(
            """{"id":"3","type":"command","data":{"command":"set_video","resolution":"HD","framerate":"15","bitrateString":"2.0"}}""", "0"))
        assertEquals("OK", set.getJSONObject("data").getString("result"))
        // get_video returns the values set_video stored in the call before.
        val video = JSONObject(controller.execute("""{"id":"4","type":"command","data":{"command":"get_video"}}""", "0"))
            .getJSONObject("data")
        assertEquals("FPS15", video.getString("fps"))
        assertEquals("2.0", video.getString("bitrate"))
    }

    /** A camera with super zoom keeps it on firmware whose major number has two digits. */
    @Test
    fun statusReportsSuperZoomOnTwoDigitFirmware() = runBlocking {
        // Set before get_status. "v10.0" gives a major number of 10, two digits, for the
        // super-zoom check.
        SuperZoomModel.currentCameraAngleInfo =
            CurrentCameraAngleInfo("CX-WE300", "v10.0", SettingManager.CameraAngleMode.NORMAL)
        val status = JSONObject(WebCommandCameraController.getInstance()
            .execute("""{"id":"5","type":"command","data":{"command":"get_status"}}""", "0"))
        // superZoom is reported as the ordinal of the SuperZoomLevel value, here SUPER_ZOOM_VER1.
        assertEquals(SuperZoomLevel.SUPER_ZOOM_VER1.ordinal,
            status.getJSONObject("data").getJSONObject("function").getInt("superZoom"))
    }
}
