package com.dordeza.UVCCameraXacti.data.camera

/**
 * Immutable product entry: an integer pid with type, defClass, firstVersion and latestVersion
 * strings.
 */
class ProductID (
    val pid: Int,
    val type: String,
    val defClass: String,
    val firstVersion: String,
    val latestVersion: String
)
