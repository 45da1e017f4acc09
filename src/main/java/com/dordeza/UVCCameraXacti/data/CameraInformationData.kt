/*
 * Groups a camera's model, version and serial strings into one value with data-class equality.
 */
package com.dordeza.UVCCameraXacti.data

data class CameraInformationData(
    val model: String,
    val version: String,
    val serial: String
)
