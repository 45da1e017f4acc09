/*
 * Media kind of a FileItemObject, stored by constant name; Video is the initial value.
 */
package com.dordeza.UVCCameraXacti.data.model

enum class FileItemObjectTypes(val displayName: String) {
    Photo("Photo"),
    Video("Video"),
}
