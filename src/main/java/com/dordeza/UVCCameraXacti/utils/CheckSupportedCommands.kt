/*
 * Records which connection path found the camera. A wired, connected camera sets the UVC flag.
 * Otherwise, the supported-command query decides whether the Wi-Fi flag is set.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.view.CameraSettingMenuActivity

private const val TAG = "FirmwareUpdateProcedure"

suspend fun checkSupportedCommands(procedure: FirmwareUpdateProcedure) {
    if (FirmwareUpdateProcedure.isWired && procedure.cameraHelper.isCameraConnected) {
        procedure.isUVCDeviceDetect = true
    } else {
        val supportedCommandsResult = CameraSettingMenuActivity.xaccma.getSupportCommandList(1000L)
        if (FirmwareUpdateProcedure.DEBUG) LogUtil.d(TAG, "onCreate() xaccma.getSupportCommandList ret ${supportedCommandsResult}.result")
        // Any result other than Success leaves isWifiDeviceDetect unchanged, because this function
        // never clears either flag.
        if (supportedCommandsResult.result == XaccmaResult.Success) {
            procedure.isWifiDeviceDetect = true
        }
    }
}
