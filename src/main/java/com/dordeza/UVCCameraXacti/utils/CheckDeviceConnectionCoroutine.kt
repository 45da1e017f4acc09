/*
 * Writes camera reachability into the caller's boolean reference: wired mode checks the detection
 * flags, and wireless mode sends a command-list request with a 1000 timeout.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.view.CameraSettingMenuActivity

import kotlin.jvm.internal.Ref

internal suspend fun FirmwareUpdateProcedure.checkDeviceConnectionCoroutine(isCameraConnection: Ref.BooleanRef){
    if (FirmwareUpdateProcedure.isWired) {
        // Wired mode only clears the flag; a detected device leaves the caller's value unchanged.
        if (!(isUVCDeviceDetect || isMSCDeviceDetect)) {
            isCameraConnection.element = false
        }
    } else {
        val ret1 = CameraSettingMenuActivity.xaccma.getSupportCommandList(1000)
        if (FirmwareUpdateProcedure.DEBUG) {
            LogUtil.d("FirmwareUpdateProcedure", "onCreate() xaccma.getSupportCommandList ret $ret1.result")
        }
        isCameraConnection.element = ret1.result == XaccmaResult.Success
    }
}
