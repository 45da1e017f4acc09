/*
 * Fetches the display-version record and then the firmware list, each as a blocking call on the IO
 * dispatcher, and stores the outcome in the caller's ref rather than returning it. The second
 * request is sent only after the first succeeds. Success carries a WebFirmwareInfo built from the
 * first list entry. Every other path stores a Failure with a message naming the step that failed.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.data.model.WebAccessResult
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

private const val TAG = "FirmwareUpdateProcedure"

suspend fun fetchLatestWebFirmwareInformation(
    displayVersionUrl: String,
    firmwareInfoUrl: String,
    result: Ref.ObjectRef<WebAccessResult<Any>>,
    getDisplayVersion: Call<JsonItems>,
    getFirmwareInfo: Call<List<JsonItems>>
) {
    try {
        val response = withContext(Dispatchers.IO) {
            getDisplayVersion.execute()
        }
        // The response's string form must contain the expected URL, so a successful reply from any
        // other address still counts as a failure.
        if (response.isSuccessful && response.toString().contains(displayVersionUrl)) {
            val json: JsonItems? = response.body()
            val response2 = withContext(Dispatchers.IO) {
                getFirmwareInfo.execute()
            }
            if (response2.isSuccessful && response2.toString().contains(firmwareInfoUrl)) {
                val js: List<JsonItems> = response2.body()!!
                // Only the first list entry is used. For example, display 100, entry version 5 and
                // private 3 give 102, which becomes 10.2 after the division by 10 below.
                val latestFirmwareVersion = json!!.firsT_DISPLAY_VERSION + js[0].version - json.firsT_PRIVATE_VERSION
                if (FirmwareUpdateProcedure.DEBUG) LogUtil.v(TAG, "LatestFirmwareVersion(INT): $latestFirmwareVersion")
                val versionDouble = latestFirmwareVersion.toDouble() / 10
                val url: String = js[0].url
                val sha: String = js[0].sha
                val size = js[0].size.toLong()
                val version = FirmwareUpdateProcedure.WebFirmwareInfo(versionDouble, url, sha, size)
                result.element = WebAccessResult.Success(version)
            } else {
                if (FirmwareUpdateProcedure.DEBUG) LogUtil.e(TAG, "response2 was failed")
                result.element = WebAccessResult.Failure("Download Firmware Info Failed")
            }
        } else {
            if (FirmwareUpdateProcedure.DEBUG) LogUtil.e(TAG, "response was failed")
            result.element = WebAccessResult.Failure("Download Display Version Failed")
        }
    } catch (e: IOException) {
        if (FirmwareUpdateProcedure.DEBUG) LogUtil.e(TAG, "Failed to execute the request: ${e.message}")
        result.element = WebAccessResult.Failure("Download Data Failed")
    } catch (e: Exception) {
        if (FirmwareUpdateProcedure.DEBUG) LogUtil.e(TAG, "Failed to execute Exception: ${e.message}")
        result.element = WebAccessResult.Failure("Download Data Failed")
    }
}
