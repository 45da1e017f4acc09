/*
 * Success carries data, while Failure and Exception use Nothing, so the covariant out T lets
 * either one stand for any result type.
 */
package com.dordeza.UVCCameraXacti.data.model

sealed class PermissionRequestResult<out T: Any> {
    data class Success<out T: Any>(val data : T) : PermissionRequestResult<T>()
    data class Failure(val error : String) : PermissionRequestResult<Nothing>()
    data class Exception(val exception: Throwable) : PermissionRequestResult<Nothing>()
}
