/*
 * Holds one upload outcome: an UploadItem on success or an UploadItemError on failure, each
 * defaulting to null.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.data.model.UploadItem
import com.dordeza.UVCCameraXacti.data.model.UploadItemError

data class UploadResult(
    val success: UploadItem? = null,
    val error: UploadItemError? = null
)
