/*
 * Chooses which firmware download step to request from the device's current firmware version,
 * records that choice in the activity's step flags, then asks getFirmwareInfo for that step.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlin.jvm.internal.Ref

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
