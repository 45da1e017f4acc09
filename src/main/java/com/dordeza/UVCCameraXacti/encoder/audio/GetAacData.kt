/*
 * Receives encoder output: encoded AAC buffers with their BufferInfo, and the output MediaFormat.
 */
package com.dordeza.UVCCameraXacti.encoder.audio

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

interface GetAacData {

  fun getAacData(aacBuffer: ByteBuffer, info: MediaCodec.BufferInfo)

  fun onAudioFormat(mediaFormat: MediaFormat)
}
