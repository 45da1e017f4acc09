/*
 * Runs two blocking Retrofit calls off the main thread and stores the resulting firmware details
 * on the activity. The given call runs first. If it succeeds and its string form contains
 * resultUrl, its first display and private versions are stored, then a second list request chosen
 * by infoNo runs. The first list entry fills the release note, url, version, size and hash fields.
 * Any failed response or thrown exception logs, reports an update-information error and sets
 * isResult false. isResult is never set true here.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.utils.JsonItems
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.RetrofitInterface

import java.io.IOException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Call

private suspend fun CameraSettingMenuActivity.fetchFirmwareInfo(
    resultUrl: Ref.ObjectRef<String>, infoNo: Int,
    service: RetrofitInterface, AuthorizationHeader: String,
    productId: String?, url2: Ref.ObjectRef<String>,
    isResult: Ref.BooleanRef, call: Call<JsonItems>
) {
    try {
        val response = withContext(Dispatchers.IO) {
            call.execute()
        }
        if(response.isSuccessful && response.toString().contains(resultUrl.element)) {
            val urlInfo = response?.body()
            // A null body throws here and is handled by the generic Exception catch.
            firstDisplayVersion = urlInfo!!.firsT_DISPLAY_VERSION
            firstPrivateVersion = urlInfo!!.firsT_PRIVATE_VERSION
            val call2: Call<List<JsonItems>>
            // infoNo 1 selects getFirmwareInfo; any other value, including 0, selects
            // getFirmwareInfo2.
            if(infoNo == 1) {
                call2 = service.getFirmwareInfo(
                    AuthorizationHeader,
                    productId!!
                )
            } else {
                call2 = service.getFirmwareInfo2(
                    AuthorizationHeader,
                    productId!!
                )
            }

            val response2 = withContext(Dispatchers.IO) {
                call2.execute()
            }
            if(response2.isSuccessful && response2.toString().contains(url2.element)) {
                val infoList = response2?.body()
                // Only the first entry is read; an empty list throws and is handled by the generic
                // catch.
                infoReleaseNote = infoList!![0].releasenote
                infoUrl = infoList!![0].url
                infoVersion = infoList!![0].version
                infoSize = infoList!![0].size
                infoSha1 = infoList!![0].sha
                // Example: display 100, list version 5 and private 3 give 102.
                nFW_version = (urlInfo!!.firsT_DISPLAY_VERSION + infoList!![0].version) - urlInfo!!.firsT_PRIVATE_VERSION

                if(DEBUG) LogUtil.d(TAG, "getFIRST_DISPLAY_VERSION : " + urlInfo!!.firsT_DISPLAY_VERSION.toString())
                if(DEBUG) LogUtil.d(TAG, "getVERSION : " + infoList!![0].version.toString())
                if(DEBUG) LogUtil.d(TAG, "getFIRST_PRIVATE_VERSION : " + urlInfo!!.firsT_PRIVATE_VERSION.toString())
            } else {
                if(DEBUG) LogUtil.e(TAG, "response2 was failed")
                notifyErrorUpdateInformation()
                isResult.element = false
            }
        } else {
            if(DEBUG) LogUtil.e(TAG, "response was failed")
            notifyErrorUpdateInformation()
            isResult.element = false
        }
    } catch (e: IOException) {
        if (DEBUG) LogUtil.e(TAG, "Failed to execute the request: " + e.message)
        notifyErrorUpdateInformation()
        isResult.element = false
    } catch (e: Exception) {
        if (DEBUG) LogUtil.e(TAG, "Failed to execute Exception: " + e.message)
        notifyErrorUpdateInformation()
        isResult.element = false
    }
}
