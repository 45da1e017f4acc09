/*
 * The model name and firmware version of the Wi-Fi camera whose RTSP stream is shown, set by the
 * live view once the camera has reported them.
 */
package com.dalralix.utils

object RtspCameraInfo {
    @JvmField
    var model: String? = null

    @JvmField
    var version: String? = null
}
