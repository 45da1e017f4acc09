package com.dordeza.UVCCameraXacti.data.camera

/**
 * Immutable model and version string pair whose data-class equality and hashing let it serve as a
 * map or set key.
 */
data class ModelVersion(
    val model: String,
    val version: String
)
