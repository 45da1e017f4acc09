/*
 * Cameras with their combined file size; organization may be null, unlike in CameraItem.
 */
package com.dordeza.UVCCameraXacti.data.model

import java.util.ArrayList

data class CameraList(
    val items: ArrayList<CameraItem>,
    val organization: Organization?,
    val total_filesize: Long
)
