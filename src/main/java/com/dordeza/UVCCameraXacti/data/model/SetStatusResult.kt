/*
 * Immutable value pairing a channel name with its status, both as strings.
 */
package com.dordeza.UVCCameraXacti.data.model

data class SetStatusResult(
    val channelName: String,
    val status: String
)
