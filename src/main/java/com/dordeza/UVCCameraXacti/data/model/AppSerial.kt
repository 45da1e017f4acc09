/*
 * Serial record nested in AppData; -1 and empty-string defaults stand for absent values.
 */
package com.dordeza.UVCCameraXacti.data.model

data class AppSerial(
    val id: Int = -1,
    val organizationId: Int = -1,
    val cameraSerial: String = "",
    val serialType: String = "",
    val status: String = "",
    val createdAt: String = "",
    val updatedAt: String = ""
)
