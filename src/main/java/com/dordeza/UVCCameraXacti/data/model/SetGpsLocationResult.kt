/*
 * Immutable value holding latitude and longitude as plain strings, compared by content.
 */
package com.dordeza.UVCCameraXacti.data.model

data class SetGpsLocationResult(
    val latitude: String,
    val longitude: String,
)
