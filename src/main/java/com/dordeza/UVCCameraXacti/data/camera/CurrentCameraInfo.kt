/*
 * Mutable model and firmware version strings, both starting as empty strings.
 */
package com.dordeza.UVCCameraXacti.data.camera

data class CurrentCameraInfo(
    var currentModel: String = "",
    var currentFwVersion: String = ""
)
