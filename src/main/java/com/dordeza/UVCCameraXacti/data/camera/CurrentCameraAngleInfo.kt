/*
 * Mutable model, firmware version and angle mode, which start as empty strings and a null mode.
 */
package com.dordeza.UVCCameraXacti.data.camera

import com.dordeza.UVCCameraXacti.utils.SettingManager

data class CurrentCameraAngleInfo(
    var currentModel: String = "",
    var currentFwVersion: String = "",
    var currentAngleMode: SettingManager.CameraAngleMode? = null,
)
