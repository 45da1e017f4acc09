/*
 * Holds an immutable pairing of a name string with an updated_at string.
 */
package com.dordeza.UVCCameraXacti.data.model

data class UploadItem (
    val name: String,
    val updated_at: String
)
