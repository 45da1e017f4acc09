/*
 * Decodes the video NAL units of an RTSP session with a MediaCodec decoder. Frames are taken from
 * the FrameQueue and fed to the decoder; each decoded picture is handed to the listener as YUV420
 * semi-planar (NV12) bytes, with the picture size the decoder reports. With a Surface the decoder
 * renders to it instead and the OnFrameRenderedListener is told of each rendered frame.
 */
package com.dalralix.rtsp.codec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import android.view.Surface
import java.nio.ByteBuffer

class VideoDecodeThread(
    private val surface: Surface?,
    private val mimeType: String,
    private val width: Int,
    private val height: Int,
    private val videoFrameQueue: FrameQueue,
    private val onFrameRenderedListener: MediaCodec.OnFrameRenderedListener,
    private val videoDecodeListener: VideoDecodeListener
) : Thread() {

    companion object {
        private const val TAG = "VideoDecodeThread"
        private const val DEQUEUE_TIMEOUT_US = 10000L
    }

    interface VideoDecodeListener {
        /**
         * buffer holds the picture from info.offset for info.size bytes, as NV12 of width x height.
         * The buffer goes back to the decoder when this returns.
         */
        fun onDecodeFrame(buffer: ByteBuffer, info: MediaCodec.BufferInfo, width: Int, height: Int, pts: Long)
        fun onDecoderException()
    }

    @Volatile
    private var exitFlag = false

    /**
     * Asks the thread to end without waiting for it.
     */
    fun stopAsync() {
        exitFlag = true
        interrupt()
    }

    override fun run() {
        var decoder: MediaCodec? = null
        try {
            decoder = MediaCodec.createDecoderByType(mimeType)
            val format = MediaFormat.createVideoFormat(mimeType, width, height)
            if (surface == null) {
                // Pictures are read from the output buffers, in the layout the listener expects.
                format.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                )
            } else {
                decoder.setOnFrameRenderedListener(onFrameRenderedListener, null)
            }
            decoder.configure(format, surface, null, 0)
            decoder.start()

            var outWidth = width
            var outHeight = height
            val info = MediaCodec.BufferInfo()
            // A frame waiting for a free input buffer.
            var frame: FrameQueue.Frame? = null
            while (!exitFlag && !isInterrupted) {
                if (frame == null) frame = videoFrameQueue.pop()
                if (frame != null) {
                    val inIndex = decoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
                    if (inIndex >= 0) {
                        val inBuffer = decoder.getInputBuffer(inIndex)!!
                        inBuffer.clear()
                        inBuffer.put(frame.data, frame.offset, frame.length)
                        decoder.queueInputBuffer(inIndex, 0, frame.length, frame.timestamp, 0)
                        frame = null
                    }
                }

                val outIndex = decoder.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US)
                when {
                    outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val outFormat = decoder.outputFormat
                        outWidth = outFormat.getInteger(MediaFormat.KEY_WIDTH)
                        outHeight = outFormat.getInteger(MediaFormat.KEY_HEIGHT)
                        Log.i(TAG, "output format: $outFormat")
                    }
                    outIndex >= 0 -> {
                        if (surface == null && info.size > 0) {
                            val outBuffer = decoder.getOutputBuffer(outIndex)!!
                            videoDecodeListener.onDecodeFrame(outBuffer, info, outWidth, outHeight, info.presentationTimeUs)
                        }
                        decoder.releaseOutputBuffer(outIndex, surface != null && info.size > 0)
                    }
                }
            }
        } catch (e: InterruptedException) {
            // stopAsync
        } catch (e: Exception) {
            if (!exitFlag) {
                Log.e(TAG, "decoder error", e)
                videoDecodeListener.onDecoderException()
            }
        } finally {
            try {
                decoder?.stop()
            } catch (e: Exception) {
                Log.w(TAG, "decoder stop: ${e.message}")
            }
            try {
                decoder?.release()
            } catch (e: Exception) {
                Log.w(TAG, "decoder release: ${e.message}")
            }
        }
    }
}
