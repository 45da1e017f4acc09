/*
 * Holds two fixed lookup tables that turn a requested video mode into a complete set of
 * live-streaming and camera settings, one table for Wi-Fi and one for cellular. Each table is a
 * list of pairs. The first element of each pair is a ServerRequestJsonParser.VideoModeSetting, and
 * the second is a WebMovieQuality that bundles a resolution, a frame-rate cap, a bitrate cap, a
 * content hint and a camera image quality. Both tables list the same sixteen modes in the same
 * order with identical values, so a mode yields the same settings whichever table is read.
 */
package com.dordeza.UVCCameraXacti.ui.webCommand

import com.dordeza.UVCCameraXacti.utils.SettingManager

/**
 * As a Kotlin object, the tables are built once, when the object is first accessed, and every
 * caller then reads the same list instances and the same WebMovieQuality objects. WebMovieQuality
 * exposes var properties, so assigning to a field of an entry taken from here changes that entry
 * for every later reader. Use copy() before adjusting values for a single stream.
 */
object FixedWebMovieQuality {
    /**
     * Wi-Fi table of sixteen mode-to-settings pairs. Because it is a List rather than a Map, it
     * does not enforce one entry per mode, and finding a mode means scanning it. Each mode appears
     * exactly once here, and a mode missing from the list has no entry to find. Example:
     * MODE5_HD30_20 yields HD, FPS30, BITRATE_2MBPS, ContentHint_Detailed and HighSpeed. Every
     * WebVGA row carries ContentHint_None, and every HD or FULL_HD row carries
     * ContentHint_Detailed. HIGH_DEFINITION and MODE15_FHD30_30 hold identical values, as do
     * STANDARD_DEFINITION and MODE8_HD20_15.
     */
    val wifi: List<Pair<ServerRequestJsonParser.VideoModeSetting, WebMovieQuality>> = listOf(
        ServerRequestJsonParser.VideoModeSetting.HIGH_DEFINITION to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.UltraHighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.STANDARD_DEFINITION to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.PRIORITIZE_PICTURE_QUALITY to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS10,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.UltraHighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.PRIORITIZE_MOVEMENT to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE5_HD30_20 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_2MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.HighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE6_FHD30_20 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_2MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE7_FHD15_16 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_6MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE8_HD20_15 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE9_HD20_12 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_2MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE10_VGA20_09 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_9MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE11_VGA15_09 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_9MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE12_VGA15_08 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_8MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.UltraLowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE13_VGA10_08 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS10,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_8MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.UltraLowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE14_VGA10_08 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS10,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_8MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.VeryLowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE15_FHD30_30 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.UltraHighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE16_HD15_10 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.LowSpeed
        )
    )

    /**
     * Cellular table. It matches the Wi-Fi table entry for entry: the same sixteen modes in the
     * same order, with the same five values in each WebMovieQuality, so the network type does not
     * change the settings a mode produces. The two lists hold separate WebMovieQuality instances,
     * so mutating an entry in one table leaves the other untouched. Changing a mode's settings for
     * both networks therefore means editing both lists. Example: PRIORITIZE_MOVEMENT yields
     * WebVGA, FPS30, BITRATE_1MBPS, ContentHint_None and LowSpeed in either table.
     */
    val cellular: List<Pair<ServerRequestJsonParser.VideoModeSetting, WebMovieQuality>> = listOf(
        ServerRequestJsonParser.VideoModeSetting.HIGH_DEFINITION to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.UltraHighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.STANDARD_DEFINITION to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.PRIORITIZE_PICTURE_QUALITY to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS10,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.UltraHighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.PRIORITIZE_MOVEMENT to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE5_HD30_20 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_2MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.HighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE6_FHD30_20 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_2MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE7_FHD15_16 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_6MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE8_HD20_15 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE9_HD20_12 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1_2MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.MediumSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE10_VGA20_09 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS20,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_9MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE11_VGA15_09 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_9MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.LowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE12_VGA15_08 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_8MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.UltraLowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE13_VGA10_08 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS10,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_8MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.UltraLowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE14_VGA10_08 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.WebVGA,
            SettingManager.LiveStreamingMaxFps.FPS10,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_0_8MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_None,
            SettingManager.CameraImageQuality.VeryLowSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE15_FHD30_30 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.FULL_HD,
            SettingManager.LiveStreamingMaxFps.FPS30,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.UltraHighSpeed
        ),
        ServerRequestJsonParser.VideoModeSetting.MODE16_HD15_10 to WebMovieQuality(
            SettingManager.LiveStreamingMaxResolution.HD,
            SettingManager.LiveStreamingMaxFps.FPS15,
            SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS,
            SettingManager.LiveStreamingContentHint.ContentHint_Detailed,
            SettingManager.CameraImageQuality.LowSpeed
        )
    )
}
