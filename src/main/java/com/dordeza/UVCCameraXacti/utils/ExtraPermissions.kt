/*
 * Holds the single combined permission flag built by ExtraPermissionRequest.
 */
package com.dordeza.UVCCameraXacti.utils

data class ExtraPermissions(
    val is_allow_rtmp: Boolean
)
