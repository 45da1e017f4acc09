/*
 * Chooses which firmware download step to request from the device's current firmware version,
 * records that choice in the activity's step flags, then asks getFirmwareInfo for that step.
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

/**
 * Fetch firmware info. If modelDType is REL_MODEL, set the first/second step flags
 * from the firmware version before the call.
 * Returns the result of getFirmwareInfo for the selected step.
 * Also logs debug messages when debugging is enabled.
 */
suspend fun fetchFirmwareInfo(
    activity: CameraSettingMenuActivity,
    firmVersionNum: Ref.DoubleRef,
    authHeader: String,
    pId: Ref.IntRef
): Boolean {
    // adjust flags if rel model
    if (activity.modelDType == CameraSettingMenuActivity.REL_MODEL) {
        // Versions at or below CC10F_VER - 0.2 need the first step; for example, a version 0.3
        // below CC10F_VER lands here and requests step 1.
        if (firmVersionNum.element <= CameraSettingMenuActivity.CC10F_VER - 0.2) {
            activity.setFirstStepState(true)
            CameraSettingMenuActivity.isFirstTime = true
            CameraSettingMenuActivity.isSecondTime = false
        } else if (firmVersionNum.element <= CameraSettingMenuActivity.CC10F_VER - 0.1) {
            // Any version above CC10F_VER - 0.2 ends with isSecondTime true, so it requests step
            // 2.
            activity.setFirstStepState(false)
            CameraSettingMenuActivity.isFirstTime = false
            CameraSettingMenuActivity.isSecondTime = true
        } else {
            activity.setFirstStepState(false)
            CameraSettingMenuActivity.isFirstTime = false
            CameraSettingMenuActivity.isSecondTime = true
        }
    } else {
        // Models other than REL_MODEL always request step 1 and leave both step flags false.
        activity.setFirstStepState(false)
        CameraSettingMenuActivity.isFirstTime = false
        CameraSettingMenuActivity.isSecondTime = false
    }

    // call API
    if (activity.DEBUG) LogUtil.d(activity.TAG, "start getFirmwareInfo()")
    val downloadStep = if (CameraSettingMenuActivity.isSecondTime) 2 else 1
    return activity.getFirmwareInfo(authHeader, activity.modelDType, pId.element, downloadStep)
}

/*
 * Runs two blocking Retrofit calls off the main thread and stores the resulting firmware details
 * on the activity. The given call runs first. If it succeeds and its string form contains
 * resultUrl, its first display and private versions are stored, then a second list request chosen
 * by infoNo runs. The first list entry fills the release note, url, version, size and hash fields.
 * Any failed response or thrown exception logs, reports an update-information error and sets
 * isResult false. isResult is never set true here.
 */

suspend fun CameraSettingMenuActivity.fetchFirmwareInfo(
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
