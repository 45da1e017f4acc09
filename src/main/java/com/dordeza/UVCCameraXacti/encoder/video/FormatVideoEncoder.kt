/*
 * How frames reach the video encoder: through an input surface, or as YUV420 semi-planar buffers
 * (NV12), each with its MediaCodecInfo colour format.
 */
package com.dordeza.UVCCameraXacti.encoder.video

import android.media.MediaCodecInfo

enum class FormatVideoEncoder(val formatCodec: Int) {
    SURFACE(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface),
    YUV420SEMIPLANAR(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
}
