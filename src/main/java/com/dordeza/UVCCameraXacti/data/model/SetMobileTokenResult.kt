/*
 * Immutable value grouping token, sns_endpoint_arn and os strings, compared by content.
 */
package com.dordeza.UVCCameraXacti.data.model

data class SetMobileTokenResult(
    val token: String,
    val sns_endpoint_arn: String,
    val os: String
)
