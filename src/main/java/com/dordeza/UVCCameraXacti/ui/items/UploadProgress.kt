package com.dordeza.UVCCameraXacti.ui.items

/**
 * Pairs an upload's name with its progress value.
 */
data class UploadProgress(val name: String, val progress: Int)
