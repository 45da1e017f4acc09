/*
 * Wraps a web call's outcome as a typed success value, an error message, or a thrown exception.
 */
package com.dordeza.UVCCameraXacti.data.model

sealed class WebAccessResult<out T> {
    data class Success<out T : Any>(val data: T) : WebAccessResult<T>()
    data class Failure(
        val error:String
    ) : WebAccessResult<Nothing>()
    data class Exception(val exception: Throwable) : WebAccessResult<Nothing>()

}
