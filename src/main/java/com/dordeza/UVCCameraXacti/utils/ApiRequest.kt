/*
 * Wraps the app's REST backend: each public method builds one OkHttp request, runs it as a
 * blocking call on the shared client from OkHttpWrapper.getInstance(), and turns the reply into a
 * JSONObject, a raw string or a typed exception. Every method except login parses the token
 * property as OAuthToken JSON, so token must hold such JSON before any of them is called.
 * requestAuth supplies the bearer and X-Requested-With headers, and the caller then picks the HTTP
 * method. Most methods also store the reply status in responseCode, which the caller reads after
 * the call to tell a success body from an error body.
 */
package com.dordeza.UVCCameraXacti.utils

import com.google.gson.Gson
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.FileAlreadyUploadedException
import com.dordeza.UVCCameraXacti.data.model.OAuthToken
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST
import org.json.JSONObject

/**
 * One instance holds one token and one endpoint. Because execute() blocks, every method must be
 * called off the Android main thread.
 */
class ApiRequest(var token: String?) {

    /**
     * Read once when the instance is built, so a later change to AppValue.endpoint() only reaches
     * instances created after it.
     */
    val url: String = AppValue.endpoint()
    /**
     * Holds the status of the last reply seen by this instance and is 0 until the first one.
     * logout, getKvsAuthInfo and setGpsLocation never write it, so after those calls it still
     * shows an earlier status.
     */
    var responseCode : Int = 0

    /**
     * Posts a password-grant JSON body to /oauth/token without an Authorization header. Any reply
     * body that parses is returned whatever its status, so a 401 error object also comes back
     * non-null and only responseCode tells the two apart. Returns null on a network failure or a
     * body that is not JSON.
     */
    fun login(username: String, password: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val json = JSONObject()
        json.put("grant_type", "password")
        json.put("client_id", "YOUR_CLIENT_ID")
        json.put("client_secret", "YOUR_CLIENT_SECRET")
        json.put("username", username)
        json.put("password", password)
        val link = "$url/oauth/token"
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = Request.Builder()
            .url(link)
            .post(body)
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            // Reading the body consumes it, which is why close() comes after the string has been
            // captured.
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
                return jObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The reply body is read and discarded, and the status is not recorded, so the caller cannot
     * tell whether the logout succeeded.
     */
    fun logout() {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/user/logout"
        val request: Request = requestAuth(link, oauthToken)
            .post(EMPTY_REQUEST)
            .build()
        try {
            val response = client.newCall(request).execute()
            response.body!!.string()
            response.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the plain getters, this maps statuses to outcomes. 401 and 405 raise
     * UnauthorizedException, and 400 raises BadRequestException carrying the body's "message". Any
     * other status returns the parsed body. Only IOException is caught here, so the custom
     * exceptions and a JSON parse failure are not absorbed by this method.
     */
    fun me(): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/me"
        val request: Request = requestAuth(link, oauthToken)
            .get()
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            // The status is tested only after the body has been read and the response closed, so
            // the body string is still available to every branch.
            when(response.code) {
                401, 405 -> throw UnauthorizedException(response.code, "unauthorized")
                400 -> {
                    jObj = JSONObject(res)
                    throw BadRequestException(response.code, jObj.getString("message"))
                }
                else -> return JSONObject(res)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Fetches the cameras list. It returns null both on a network failure and on a body that is
     * not JSON, and the caller inspects responseCode for errors.
     */
    fun cameras(): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/cameras"
        val request: Request = requestAuth(link, oauthToken)
            .get()
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
                return jObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The serial is appended to the query string as given, for example "?camera_serial=ABC" for
     * "ABC".
     */
    fun getLiveSupportConfig(cameraSerial : String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/live_support/config?camera_serial=" + cameraSerial
        val request: Request = requestAuth(link, oauthToken)
            .get()
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
                return jObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * attendeeId follows a defaulted parameter and has no default of its own, so a call that skips
     * disableMobile must pass attendeeId by name. 401 and 403 raise UnauthorizedException, and 429
     * raises BadRequestException with the body's "message". Other statuses return the parsed body.
     * The method returns null on the early exit or on a network failure.
     */
    fun setChannelStatus(channelName : String, uuid: String,
                         status: String, disableMobile: Boolean = false, attendeeId: String?): JSONObject? {
        // The free-service camera serial is only reported while a firmware update is running
        if (XacApplication.userAgentInfo.cameraSerialNumber == "00P999999999" &&
            FirmwareUpdateProcedure.getInstance().isRunning().not()) return null
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/live_support/status"
        val json = JSONObject()
        json.put("live_support_channel_name", channelName)
        json.put("uuid", uuid)
        json.put("status", status)
        json.put("disable_mobile", disableMobile)
        // attendee_id is only sent for a non-empty value, so both null and "" leave the key out of
        // the body.
        if (attendeeId != null && attendeeId != "") json.put("attendee_id", attendeeId)
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link, oauthToken)
            .put(body)
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            when (response.code) {
                401, 403 -> throw UnauthorizedException(response.code, "unauthorized")
                429 -> {
                    jObj = JSONObject(res)
                    throw BadRequestException(response.code, jObj.getString("message"))
                }
                else -> return JSONObject(res)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Registers the device token under the device's Build.MODEL name, with the os and bundle_id
     * fixed. The reply is handled like the plain getters: parsed JSON, or null on a network or
     * parse failure.
     */
    fun setMobileToken(deviceToken: String, uuid: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/live_support/token"
        val json = JSONObject()
        json.put("name", android.os.Build.MODEL)
        json.put("uuid", uuid)
        json.put("token", deviceToken)
        json.put("os", "android")
        json.put("bundle_id", "com.dordeza.uvccameraxacti.pro")
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link, oauthToken)
            .put(body)
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
                return jObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the raw body string rather than JSON, or null on a network failure. The uuid is only
     * added when channelName is empty. For example, "" gives
     * {"live_support_channel_name":"","uuid":"u1"}, while "ch1" sends only the channel name.
     */
    fun unsetMobile(channelName : String, uuid: String): String? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/live_support/unset"
        val json = JSONObject()
        json.put("live_support_channel_name", channelName)
        if (channelName.isEmpty()) json.put("uuid", uuid)
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link, oauthToken)
            .put(body)
            .build()
        var res: String?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            res = response.body!!.string()
            response.close()
        } catch (e: IOException) {
            e.printStackTrace()
            res = null
        }
        return res
    }

    /**
     * The caller supplies the finished multipart or wrapped body. This method never returns null:
     * it either returns the parsed reply or throws.
     */
    fun upload(wrapBody: RequestBody, tag: String): JSONObject {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/upload"
        // The tag is stored on the Request, so code holding the call or its request can read it
        // back with tag().
        val request: Request = requestAuth(link, oauthToken)
            .tag(tag)
            .post(wrapBody)
            .build()
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            // The body is parsed before the status is checked, so a non-JSON body fails here for
            // every status, including error statuses.
            val jObj = JSONObject(res)
            when (response.code) {
                401 -> throw UnauthorizedException(response.code, "unauthorized")
                400 -> throw BadRequestException(response.code, jObj.getString("message"))
                // A 200 reply whose message is exactly "Uploaded Item." is turned into
                // FileAlreadyUploadedException. Any other 200 reply returns the body.
                200 -> if (jObj.getString("message") == "Uploaded Item.")
                    throw FileAlreadyUploadedException(response.code, "Uploaded Item.") else return jObj
                403 -> throw UnauthorizedException(response.code, "unauthorized")
            }
            // Reached for statuses not matched above, such as 500, which return the parsed error
            // body like a success.
            return jObj
        } catch (e: SocketTimeoutException) {
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Posts the camera serial to /api/iot/token and returns the parsed reply. It never updates
     * responseCode, so callers cannot read this call's status from it.
     */
    fun getKvsAuthInfo(cameraSerial: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = "$url/api/iot/token"
        val json = JSONObject()
        json.put("camera_serial", cameraSerial)
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link, oauthToken)
            .post(body)
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
                return jObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns a builder with no HTTP method set, so each caller chains get, post, put or delete
     * itself. The header carries accessToken from the OAuthToken parsed out of token.
     */
    private fun requestAuth(url: String, oauthToken: OAuthToken): Request.Builder {
        return Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer " + oauthToken.accessToken)
            .addHeader("X-Requested-With", "XMLHttpRequest")
    }

    /**
     * jObj starts as null and is only replaced by a successful parse, so a network failure and a
     * non-JSON body both yield null. The status is still kept in responseCode whenever a reply
     * arrived.
     */
    fun validatePassCode(code: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/otp/validate"
        val json = JSONObject()
        json.put("code", code)
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link,oauthToken)
            .post(body)
            .build()
        var jObj: JSONObject? = null
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return jObj
    }

    /**
     * Triggers a new one-time code with an empty POST, following the same null-on-failure rule as
     * validatePassCode.
     */
    fun resendPassCode(): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/otp/send"
        val request: Request = requestAuth(link,oauthToken)
            .post(EMPTY_REQUEST)
            .build()
        var jObj: JSONObject? = null
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return jObj
    }

    /**
     * Returns null without any request when the current camera serial equals 00P999999999.
     * Latitude and longitude are sent as JSON strings, not numbers. The status is not recorded.
     */
    fun setGpsLocation(camera_id: String, latitude: String, longitude: String): JSONObject? {
        if (XacApplication.userAgentInfo.cameraSerialNumber == "00P999999999") return null
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = "$url/api/mobile/cameras/$camera_id/location"
        val json = JSONObject()
        json.put("latitude", latitude)
        json.put("longitude", longitude)
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link,oauthToken)
            .put(body)
            .build()
        var jObj: JSONObject? = null
        try {
            val response = client.newCall(request).execute()
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returns jObj even when parsing failed, in which case it is still null.
            return jObj
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * body?.string() makes a missing body yield null, and close() runs only inside the let, that
     * is, only when a body string was obtained.
     */
    fun setOrganization(organizationID: Int): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = "$url/api/mobile/organizations/$organizationID/switch"
        val request: Request = requestAuth(link, oauthToken)
            .put(EMPTY_REQUEST)
            .build()
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body?.string()
            res?.let {
                response.close()
                try {
                    return JSONObject(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The token is parsed before the serial check, so a token that fails to parse fails here even
     * when the serial would have led to an early null. The serial comes from
     * XacApplication.userAgentInfo, not from a parameter.
     */
    fun startMultiMeeting(): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val serial = XacApplication.userAgentInfo.cameraSerialNumber
        if (serial == "00P999999999") return null
        val link = "$url/api/mobile/multi_access/meeting/new/$serial"
        val request: Request = requestAuth(link, oauthToken)
            .post(EMPTY_REQUEST)
            .build()
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body?.string()
            res?.let {
                response.close()
                try {
                    return JSONObject(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Joins the meeting whose id is placed in the path, following the same body-or-null rule as
     * startMultiMeeting.
     */
    fun joinMultiMeeting(meetingId: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = "$url/api/mobile/multi_access/meeting/$meetingId/join"
        val request: Request = requestAuth(link, oauthToken)
            .post(EMPTY_REQUEST)
            .build()
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body?.string()
            res?.let {
                response.close()
                try {
                    return JSONObject(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Leaves by attendee id rather than meeting id, which is the same value setChannelStatus can
     * send as attendee_id.
     */
    fun leaveMultiMeeting(attendeeId: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = "$url/api/mobile/multi_access/meeting/leave/$attendeeId"
        val request: Request = requestAuth(link, oauthToken)
            .post(EMPTY_REQUEST)
            .build()
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body?.string()
            res?.let {
                response.close()
                try {
                    return JSONObject(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Shares its URL with releaseAppSerial. Here PUT assigns an entry, sending the camera serial,
     * Build.MODEL, uuid and the fixed bundle_id.
     */
    fun requestAppSerial(serial: String, uuid: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/app_serial_assigns"
        val json = JSONObject()
        json.put("camera_serial", serial)
        json.put("name", android.os.Build.MODEL)
        json.put("uuid", uuid)
        json.put("bundle_id", "com.dordeza.uvccameraxacti.pro")
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link,oauthToken)
            .put(body)
            .build()
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            try {
                return JSONObject(res)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A DELETE with a JSON body on the same path as requestAppSerial. Only the HTTP method and the
     * body contents tell the release apart from the assignment.
     */
    fun releaseAppSerial(cameraSerial: String): JSONObject? {
        val client = OkHttpWrapper.getInstance()
        val oauthToken = Gson().fromJson(token, OAuthToken::class.java)
        val link = url + "/api/mobile/app_serial_assigns"
        val json = JSONObject()
        json.put("camera_serial", cameraSerial)
        val body: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request: Request = requestAuth(link,oauthToken)
            .delete(body)
            .build()
        var jObj: JSONObject?
        try {
            val response = client.newCall(request).execute()
            responseCode = response.code
            val res = response.body!!.string()
            response.close()
            try {
                jObj = JSONObject(res)
                return jObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        private const val TAG = "ApiRequest"
        private const val DEBUG = false
    }
}
