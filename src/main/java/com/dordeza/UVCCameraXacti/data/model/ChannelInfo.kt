/*
 * Immutable record of a channel's ARN, name, camera id and resource endpoints.
 */
package com.dordeza.UVCCameraXacti.data.model

data class ChannelInfo(
    val channelARN: String,
    val channelName: String,
    val cameraId : String,
    val resourceEndpointList: List<ResourceEndpointList>
)
