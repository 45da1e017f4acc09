package com.dordeza.UVCCameraXacti.ui.webCommand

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
        val ng = JSONObject(controller.execute("""{"id":"9","type":"command","data":{"command":"get_mosaic"}}""", "0"))
        assertEquals("9", ng.getString("id"))
        assertEquals("NG", ng.getJSONObject("data").getString("result"))
        assertEquals("", controller.execute("""{"type":"command","data":{"command":"get_mode"}}""", "0"))
    }
}
