/*
 * Wraps an outcome as either Success, holding non-null data, or Error, holding an exception; Error
 * is a Result<Nothing>, so covariance lets it stand for any Result<T>.
 */
package com.dordeza.UVCCameraXacti.data

/**
 * A generic class that holds either a value or an exception.
 */
sealed class Result<out T> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
