/*
 * Holds temporary credentials together with the organization, stream name and region they target.
 */
package com.dordeza.UVCCameraXacti.data.model

data class KvsCredential(
    val accessKeyId: String,
    val secretKey: String,
    val sessionToken: String,
    val organization_id: String,
    val streamName: String,
    val region: String
)
