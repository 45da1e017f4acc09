/*
 * A process-wide mutable flag that records whether an upload is under way.
 */
package com.dordeza.UVCCameraXacti.ui.items

object UploadingState {
    var isUploading: Boolean = false
}
