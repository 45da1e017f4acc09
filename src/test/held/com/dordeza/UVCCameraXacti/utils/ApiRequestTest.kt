package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.data.model.OAuthToken
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {

    /** Login posts the password grant as JSON; later calls carry the bearer token and the app's headers. */
    @Test
    fun sendsWhatTheCloudExpects() {
        val seen = mutableMapOf<String, Pair<Map<String, String>, String>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            seen[ex.requestMethod + " " + ex.requestURI.path] =
                ex.requestHeaders.mapValues { it.value.first() } to ex.requestBody.readBytes().decodeToString()
            val reply = """{"token_type":"Bearer","expires_in":3600,"access_token":"A1","refresh_token":"R1","data":{}}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong()); ex.responseBody.use { it.write(reply) }
        }
        server.start()
        System.setProperty("uvccameraxacti.api.base", "http://127.0.0.1:${server.address.port}")
        try {
            val token = ApiRequest("").login("user1", "pass1")!!
            val (_, loginBody) = seen["POST /oauth/token"]!!
            val sent = JSONObject(loginBody)
            assertEquals("password", sent.getString("grant_type"))
            assertEquals("user1", sent.getString("username"))
            assertEquals("pass1", sent.getString("password"))

            val oauth = OAuthToken(token.getString("token_type"), token.getLong("expires_in"),
                token.getString("access_token"), token.getString("refresh_token"))
            ApiRequest(Gson().toJson(oauth)).me()
            val (headers, _) = seen["GET /api/mobile/me"]!!
            assertEquals("Bearer A1", headers["Authorization"])
            assertEquals("XMLHttpRequest", headers["X-requested-with"])
            assertTrue(headers["User-agent"], headers["User-agent"]!!.contains("SN=00P999999999"))
        } finally {
            System.clearProperty("uvccameraxacti.api.base")
            server.stop(0)
        }
    }
}
