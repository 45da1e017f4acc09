/*
 * Bundles the five settings one streaming mode applies: resolution, frame-rate and bitrate caps,
 * content hint, and camera image quality. All five are mutable and compared by value.
 */
package com.dordeza.UVCCameraXacti.ui.webCommand

import com.dordeza.UVCCameraXacti.utils.SettingManager

data class WebMovieQuality(
    var resolution: SettingManager.LiveStreamingMaxResolution,
    var fps: SettingManager.LiveStreamingMaxFps,
    var bitrate: SettingManager.LiveStreamingMaxBitRate,
    var hint: SettingManager.LiveStreamingContentHint,
    var imageQuality: SettingManager.CameraImageQuality,
)
