/*
 * Pairs a protocol name with its resource endpoint string.
 */
package com.dordeza.UVCCameraXacti.data.model

data class ResourceEndpointList (
    val protocol: String,
    val resourceEndpoint: String
)
