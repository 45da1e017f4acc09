/*
 * Holds an app registration record; every field defaults to -1 or empty, so missing response
 * values still build an object.
 */
package com.dordeza.UVCCameraXacti.data.model

data class AppData(
    val id: Int = -1,
    val organizationId: Int = -1,
    val userId: Int = -1,
    val cameraId: Int = -1,
    val uuid: String = "",
    val name: String = "",
    val bundleId: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    val appSerial: AppSerial = AppSerial()
)
