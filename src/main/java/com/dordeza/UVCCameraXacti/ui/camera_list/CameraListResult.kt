package com.dordeza.UVCCameraXacti.ui.camera_list

/**
 * Camera list result : success (camera list) or error message.
 */
data class CameraListResult(
    val success: CameraListView? = null,
    val error: Int? = null
)
