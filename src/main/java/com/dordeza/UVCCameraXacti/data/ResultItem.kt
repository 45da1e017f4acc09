/*
 * Same success-or-error wrapper as Result, except that Error also carries the file name the
 * failure belongs to, and toString prints it next to the exception.
 */
package com.dordeza.UVCCameraXacti.data

/**
 * A generic class that holds either a value or an exception with the related file name.
 */
sealed class ResultItem<out T > {
    data class Success<out T : Any>(val data: T) : ResultItem<T>()
    data class Error(val exception: Exception, val fileName: String) : ResultItem<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception fileName=$fileName]"
        }
    }
}
