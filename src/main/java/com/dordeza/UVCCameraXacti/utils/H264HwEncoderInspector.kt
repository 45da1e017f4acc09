/*
 * Lists the device's encoders from the full codec list and checks their names, ignoring case, for
 * a few vendor prefixes. The public flag does not use that check and is a fixed constant.
 */
package com.dordeza.UVCCameraXacti.utils

import android.media.MediaCodecList

/**
 * Retrieve information on CPU encoding capabilities.
 */
object H264HwEncoderInspector {
    private val encoderType = setOf(
        "c2.qti",       // Snapdragon
        "c2.exynos",    // Exynos
        "c2.mtk"        // MediaTek
    )
    // Hardware encoding is always reported as unsupported.
    const val isH264HwEncodeEnable: Boolean = false

    private fun checkH264HwEncoderCapability(): Boolean = getHardwareEncoders().any { encoder ->
        encoderType.any {encoder.contains(it, true)}
    }

    /**
     * Gathers the names of all encoders into a set, so a name reported more than once is kept only
     * once.
     */
    private fun getHardwareEncoders(): Set<String> =
        mutableSetOf<String>().apply {
            MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.filter { it.isEncoder }.forEach { codecInfo ->
                add(codecInfo.name)
            }
        }
}
