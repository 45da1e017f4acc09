/*
 * Receives encoder events: an input buffer index is ready, an output buffer index arrives with its
 * BufferInfo, or the output format changes. The two buffer methods declare IllegalStateException.
 */
package com.dordeza.UVCCameraXacti.encoder

import android.media.MediaCodec
import android.media.MediaFormat

interface EncoderCallback {
    @Throws(IllegalStateException::class)
    fun inputAvailable(mediaCodec: MediaCodec, inBufferIndex: Int)
    @Throws(IllegalStateException::class)
    fun outputAvailable(mediaCodec: MediaCodec, outBufferIndex: Int, bufferInfo: MediaCodec.BufferInfo)
    fun formatChanged(mediaCodec: MediaCodec, mediaFormat: MediaFormat)
}
