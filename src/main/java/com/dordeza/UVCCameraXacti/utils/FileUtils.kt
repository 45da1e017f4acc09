/*
 * File helpers of the upload code. getFileName gives the name that keys an item in Realm, in the
 * upload maps and as the tag of its upload request.
 */
package com.dordeza.UVCCameraXacti.utils

import java.io.File

object FileUtils {

    /**
     * summary ファイル名(パスを除く)
     */
    fun getFileName(file: File): String = file.name
}
