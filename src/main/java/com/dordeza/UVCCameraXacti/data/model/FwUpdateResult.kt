/*
 * Has the same three outcomes, and out variance lets Failure and Exception, typed as Nothing,
 * stand for any FwUpdateResult<T>.
 */
package com.dordeza.UVCCameraXacti.data.model

sealed class FwUpdateResult<out T: Any>{
    data class Success<out T: Any>(val data:T): FwUpdateResult<T>()
    data class Failure(val error:String): FwUpdateResult<Nothing>()
    data class Exception(val exception: Throwable): FwUpdateResult<Nothing>()
}
