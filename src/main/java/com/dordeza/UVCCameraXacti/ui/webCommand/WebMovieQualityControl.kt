/*
 * Builds the live-streaming quality for a requested video mode from saved app limits, the camera's
 * current resolution and, for preset modes, the active network type. getWebMovieQuality reads the
 * max resolution, fps and bitrate from the appsettings preferences and caps the resolution to the
 * camera. For APP_SETTINGS it returns that result directly. Other modes take a preset from the
 * Wi-Fi or cellular list chosen by currentActiveNetworkType and are capped to the camera again.
 * Outside the four named modes they are also clamped to the saved maxima, and a VGA camera always
 * ends with VGA resolution.
 */
package com.dordeza.UVCCameraXacti.ui.webCommand

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.utils.SettingManager.CameraResolution
import com.dordeza.UVCCameraXacti.utils.SettingManager.LiveStreamingMaxResolution

object WebMovieQualityControl {
    fun getWebMovieQuality(mode: ServerRequestJsonParser.VideoModeSetting): WebMovieQuality {
        val preference = requireNotNull(
            XacApplication.context.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        )
        // Each preference stores an enum ordinal, so the stored value must be a valid index into
        // values() or the lookup throws. Missing keys fall back to HD, FPS20 and 1.5 Mbps.
        var maxResolution =
            SettingManager.LiveStreamingMaxResolution.values()[preference.getInt(
                "maxResolution",
                SettingManager.LiveStreamingMaxResolution.HD.ordinal
            )]
        val maxFps =
            SettingManager.LiveStreamingMaxFps.values()[preference.getInt(
                "maxFps",
                SettingManager.LiveStreamingMaxFps.FPS20.ordinal
            )]
        val maxBitrate =
            SettingManager.LiveStreamingMaxBitRate.values()[preference.getInt(
                "maxBitrate",
                SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS.ordinal
            )]
        val contentHint =
            SettingManager.LiveStreamingContentHint.ContentHint_None
        val liveImageQuality =
            SettingManager.CameraImageQuality.Normal
        val cameraSetting = CameraSetting.getInstance().getCameraSetting(0)
        // Never exceed the camera's own resolution
        cameraSetting?.resolution?.let { resolution ->
            val cameraResolution = LiveStreamingMaxResolution.fromSize(
                resolution.width(), resolution.height()
            )
            // The swap happens only when fromSize recognises the camera size. A saved maximum
            // wider than the camera's width is replaced by the camera's own entry, while a
            // narrower maximum is kept.
            if (cameraResolution != null && maxResolution.width() > resolution.width()) {
                maxResolution = cameraResolution
            }
        }

        var webMovieQuality =
            WebMovieQuality(maxResolution, maxFps, maxBitrate, contentHint, liveImageQuality)
        if (mode == ServerRequestJsonParser.VideoModeSetting.APP_SETTINGS) {
            return webMovieQuality
        }

        // Preset qualities depend on the active network
        val plist = when (currentActiveNetworkType()) {
            CellularNetwork -> FixedWebMovieQuality.cellular
            WifiNetwork -> FixedWebMovieQuality.wifi
            else -> null
        }
        // Takes the first preset whose mode matches. If none matches, or the network is neither
        // Wi-Fi nor cellular, the app-settings quality built above is kept.
        plist?.firstOrNull { it.first == mode }?.let {
            webMovieQuality = it.second
        }

        cameraSetting?.resolution?.let { resolution ->
            LiveStreamingMaxResolution.fromSize(
                resolution.width(), resolution.height()
            )?.let {
                if (webMovieQuality.resolution.width() > resolution.width()) {
                    webMovieQuality.resolution = it
                }
            }
        }

        // Other modes are limited by the app's max settings
        if(mode !in listOf(
                ServerRequestJsonParser.VideoModeSetting.HIGH_DEFINITION,
                ServerRequestJsonParser.VideoModeSetting.STANDARD_DEFINITION,
                ServerRequestJsonParser.VideoModeSetting.PRIORITIZE_PICTURE_QUALITY,
                ServerRequestJsonParser.VideoModeSetting.PRIORITIZE_MOVEMENT)
        ){
            // Resolution is clamped before the VGA check, so a value clamped down to a VGA maximum
            // is still turned into WebVGA on a non-VGA camera.
            if (webMovieQuality.resolution.width() > maxResolution.width()) {
                webMovieQuality.resolution = maxResolution
            }
            if (webMovieQuality.resolution == LiveStreamingMaxResolution.VGA &&
                cameraSetting?.resolution != CameraResolution.VGA) {
                webMovieQuality.resolution = LiveStreamingMaxResolution.WebVGA
            }
            if (webMovieQuality.fps.value() > maxFps.value()) {
                webMovieQuality.fps = maxFps
            }
            if (webMovieQuality.bitrate.value() > maxBitrate.value()) {
                webMovieQuality.bitrate = maxBitrate
            }
        }
        // Runs last, so a VGA camera overrides every earlier adjustment, including the WebVGA
        // substitution.
        if (cameraSetting?.resolution == CameraResolution.VGA) {
            webMovieQuality.resolution = LiveStreamingMaxResolution.VGA
        }
        return webMovieQuality
    }

    private fun currentActiveNetworkType(): Int {
        var result: Int = -1 // -1 when neither Wi-Fi nor cellular is active.
        val connectivityManager: ConnectivityManager = XacApplication.context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        connectivityManager.apply {
            getNetworkCapabilities(activeNetwork)?.also { networkCapabilities ->
                result = when {
                    // Wi-Fi is tested first, so a network reporting both transports counts as
                    // Wi-Fi. When no capabilities are returned, the result stays -1.
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        WifiNetwork
                    }

                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        CellularNetwork
                    }

                    else -> -1
                }
            }
        }
        return result
    }
    private val WifiNetwork = 1
    private val CellularNetwork = 0

}
