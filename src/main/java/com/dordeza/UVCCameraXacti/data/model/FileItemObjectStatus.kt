/*
 * Upload lifecycle states, stored by constant name rather than displayName, so renaming a constant
 * breaks valueOf on existing rows.
 */
package com.dordeza.UVCCameraXacti.data.model

enum class FileItemObjectStatus(val displayName: String) {
    InLocal("In Local"),
    WaitingUpload("Waiting Upload"),
    Canceling("Canceling"),
    Uploading("Uploading"),
    Uploaded("Uploaded"),
    OnError("OnError"),
    Suspended("Suspended"),
}
