/*
 * Result wrapper with three outcomes: typed success data, a failure message, or a caught
 * Throwable.
 */
package com.dordeza.UVCCameraXacti.data.model

sealed class FirmwareUpdateResult<out T>{
    data class Success<out T: Any>(val data:T): FirmwareUpdateResult<T>()
    data class Failure(val error:String):FirmwareUpdateResult<Nothing>()
    data class Exception(val exception: Throwable):FirmwareUpdateResult<Nothing>()
}
