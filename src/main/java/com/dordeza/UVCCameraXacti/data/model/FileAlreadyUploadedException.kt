/*
 * Unchecked exception carrying an integer code and an optional message that defaults to null.
 */
package com.dordeza.UVCCameraXacti.data.model

class FileAlreadyUploadedException(val code: Int, msg: String? = null) : RuntimeException(msg)
