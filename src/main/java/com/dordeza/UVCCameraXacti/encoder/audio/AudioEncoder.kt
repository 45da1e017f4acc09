/*
 * Encodes 16-bit PCM to AAC with MediaCodec. PCM handed to inputPCMData waits in a queue for the
 * encoder thread, which fills the codec's input buffers and passes the format and every output
 * buffer (the codec config first) to GetAacData. With tsModeBuffer the timestamps are counted from
 * the PCM bytes encoded since the first frame; otherwise each frame keeps its own.
 */
package com.dordeza.UVCCameraXacti.encoder.audio

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import com.dordeza.UVCCameraXacti.encoder.Frame
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

class AudioEncoder(private val getAacData: GetAacData) {
    private val TAG = "AudioEncoder"
    private var codec: MediaCodec? = null
    private val queue = ArrayBlockingQueue<Frame>(QUEUE_SIZE)
    private var thread: Thread? = null
    private var tsModeBuffer = false
    private var sampleRate = 44100
    private var channels = 1
    private var bytesEncoded = 0L
    private var firstTimeStamp = -1L

    @Volatile
    var isRunning = false
        private set

    fun setTsModeBuffer(tsModeBuffer: Boolean) {
        this.tsModeBuffer = tsModeBuffer
    }

    fun prepareAudioEncoder(bitRate: Int, sampleRate: Int, isStereo: Boolean, maxInputSize: Int): Boolean {
        this.sampleRate = sampleRate
        channels = if (isStereo) 2 else 1
        var created: MediaCodec? = null
        return try {
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            created = encoder
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels)
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize)
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec?.release()
            codec = encoder
            true
        } catch (e: Exception) {
            created?.release()
            Log.e(TAG, "prepareAudioEncoder", e)
            false
        }
    }

    fun start() {
        val encoder = codec ?: return
        if (isRunning) return
        queue.clear()
        bytesEncoded = 0
        firstTimeStamp = -1
        encoder.start()
        isRunning = true
        thread = Thread({ encodeLoop(encoder) }, "AudioEncoder").also { it.start() }
    }

    fun stop() {
        isRunning = false
        thread?.let {
            it.interrupt()
            if (it != Thread.currentThread()) it.join(1000)
        }
        thread = null
        codec?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                Log.w(TAG, "stop: ${e.message}")
            }
            it.release()
        }
        codec = null
        queue.clear()
    }

    fun inputPCMData(frame: Frame) {
        if (!isRunning) return
        if (!queue.offer(frame)) {
            queue.poll()
            queue.offer(frame)
        }
    }

    private fun encodeLoop(encoder: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        while (isRunning) {
            try {
                val frame = queue.poll(10, TimeUnit.MILLISECONDS)
                if (frame != null) feed(encoder, frame)
                drain(encoder, info)
            } catch (e: InterruptedException) {
                return
            } catch (e: IllegalStateException) {
                if (!isRunning) return
                Log.e(TAG, "encode", e)
            }
        }
    }

    private fun feed(encoder: MediaCodec, frame: Frame) {
        var offset = frame.offset
        val end = frame.offset + frame.size
        while (offset < end) {
            val index = encoder.dequeueInputBuffer(TIMEOUT_US)
            if (index < 0) return
            val buffer = encoder.getInputBuffer(index) ?: return
            val length = minOf(end - offset, buffer.remaining())
            buffer.put(frame.buffer, offset, length)
            if (firstTimeStamp < 0) firstTimeStamp = frame.timeStamp
            val timeStamp = if (tsModeBuffer) {
                firstTimeStamp + bytesEncoded * 1_000_000L / (2L * channels * sampleRate)
            } else {
                frame.timeStamp + (offset - frame.offset) * 1_000_000L / (2L * channels * sampleRate)
            }
            encoder.queueInputBuffer(index, 0, length, timeStamp, 0)
            bytesEncoded += length
            offset += length
        }
    }

    private fun drain(encoder: MediaCodec, info: MediaCodec.BufferInfo) {
        while (true) {
            val index = encoder.dequeueOutputBuffer(info, 0)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                getAacData.onAudioFormat(encoder.outputFormat)
            } else if (index >= 0) {
                val buffer = encoder.getOutputBuffer(index)
                if (buffer != null && info.size > 0) getAacData.getAacData(buffer, info)
                encoder.releaseOutputBuffer(index, false)
            } else {
                return
            }
        }
    }

    companion object {
        private const val QUEUE_SIZE = 50
        private const val TIMEOUT_US = 10_000L
    }
}
