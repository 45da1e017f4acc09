/*
 * Turns touch AE control off using the path for the current mode (phone camera, wired or
 * wireless), then clears the touch AE state.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.ui.webCommand.WebCommandCameraController

suspend fun WebRtc.onIceConnectionChangeAction() {
    if (isPhoneCameraMode()) {
        mStatusListener?.onSetTouchAeControlPhoneCameraModel(false)
    } else if (isWiredMode()) {
        WebRtc.cameraController.setTouchAeControl(false)
    } else {
        WebRtc.cameraController.setTouchAeControlWirelessModel(false)
    }
    WebRtc.cameraController.setTouchAEState(false)
}
