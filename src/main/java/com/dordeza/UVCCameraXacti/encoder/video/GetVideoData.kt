/*
 * Receives encoder output: encoded H.264 buffers with their BufferInfo, SPS/PPS with an optional
 * VPS, and the output MediaFormat.
 */
package com.dordeza.UVCCameraXacti.encoder.video

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

interface GetVideoData {

  fun getVideoData(h264Buffer: ByteBuffer, info: MediaCodec.BufferInfo)

  fun onSpsPpsVps(sps: ByteBuffer, pps: ByteBuffer, vps: ByteBuffer?)

  fun onVideoFormat(mediaFormat: MediaFormat)
}
