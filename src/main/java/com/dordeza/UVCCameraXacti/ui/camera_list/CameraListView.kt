package com.dordeza.UVCCameraXacti.ui.camera_list

import com.dordeza.UVCCameraXacti.data.model.CameraList

/**
 * Camera list that is exposed to the UI
 */
data class CameraListView(
        val cameraList: CameraList
)
