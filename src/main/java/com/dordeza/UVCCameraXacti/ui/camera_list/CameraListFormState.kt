package com.dordeza.UVCCameraXacti.ui.camera_list

/**
 * Data validation state of the camera list form.
 */
data class CameraListFormState(val cameraListError: Int? = null, val isDataValid: Boolean = false)
