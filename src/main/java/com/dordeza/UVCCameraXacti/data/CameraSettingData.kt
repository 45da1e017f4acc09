/*
 * Holds one snapshot of camera settings, with each field a nullable SettingManager value so that a
 * setting can be absent.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.utils.SettingManager

/**
 * As a data class, instances compare by every field and copy() can change one of them; the var
 * fields (digitalZoom, brightness, sceneMode, touchAe, remoteImageQualityMode) can also be changed
 * in place.
 */
data class CameraSettingData(
    val resolution : SettingManager.CameraResolution?,
    val frameRate : SettingManager.CameraFrameRate?,
    val videoMirroring : SettingManager.CameraVideoMirroring?,
    val stabilizer : SettingManager.CameraXstabilizer?,
    val whiteBalance : SettingManager.CameraWhiteBalance?,
    val uac : SettingManager.CameraUacMode?,
    val iso : SettingManager.CameraIsoParam?,
    var digitalZoom : SettingManager.CameraDigitalZoom?,
    val dynamicMode : SettingManager.CameraDynamicMode?,
    val angleMode : SettingManager.CameraAngleMode?,
    var brightness : SettingManager.CameraBrightness?,
    var sceneMode : SettingManager.CameraSceneMode?,
    val connectionMode : SettingManager.CameraConnectionMode?,
    val apWirelessBand : SettingManager.CameraApWirelessBand?,
    val wlanCountryCode : SettingManager.CameraWLANCountryCode?,
    var touchAe : SettingManager.CameraTouchAeControl?,
    var remoteImageQualityMode: SettingManager.CameraImageQuality?
)
