/*
 * Describes one camera; unlike the app models, every field is required, with no defaults.
 */
package com.dordeza.UVCCameraXacti.data.model

data class CameraItem(
    val id: Int,
    val camera_serial: String,
    val name: String,
    val item_filesize_total: Long,
    val plan_name: String,
    val quota: Long,
    val organization: Organization
)
