/*
 * Bundles a file name, an integer error value and the thrown Throwable together.
 */
package com.dordeza.UVCCameraXacti.data.model

data class UploadItemError (
    val fileName: String,
    val error: Int,
    val exception: Throwable
)
