/*
 * Records 16-bit PCM from the phone's microphone with AudioRecord and hands each buffer to the
 * audio encoder; while muted, silence of the same length goes instead.
 */
package com.dordeza.UVCCameraXacti.encoder.input.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.dordeza.UVCCameraXacti.encoder.Frame
import com.dordeza.UVCCameraXacti.encoder.audio.AudioEncoder

class MicrophoneManager(private val audioEncoder: AudioEncoder) {
    private val TAG = "MicrophoneManager"
    private var audioRecord: AudioRecord? = null
    private var thread: Thread? = null
    private var bufferSize = 0
    private var echoCancelerEffect: AcousticEchoCanceler? = null
    private var noiseSuppressorEffect: NoiseSuppressor? = null

    @Volatile
    var isRunning = false
        private set

    @Volatile
    var isMuted = false
        private set

    /** Returns false when the microphone cannot be opened. */
    @SuppressLint("MissingPermission")
    fun createMicrophone(audioSource: Int, sampleRate: Int, isStereo: Boolean, echoCanceler: Boolean,
                         noiseSuppressor: Boolean): Boolean {
        val channel = if (isStereo) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        return try {
            bufferSize = maxOf(AudioRecord.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT), 2048)
            val record = AudioRecord(audioSource, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
            if (echoCanceler && AcousticEchoCanceler.isAvailable()) {
                echoCancelerEffect = AcousticEchoCanceler.create(record.audioSessionId)?.also { it.enabled = true }
            }
            if (noiseSuppressor && NoiseSuppressor.isAvailable()) {
                noiseSuppressorEffect = NoiseSuppressor.create(record.audioSessionId)?.also { it.enabled = true }
            }
            audioRecord = record
            record.state == AudioRecord.STATE_INITIALIZED
        } catch (e: Exception) {
            Log.e(TAG, "createMicrophone", e)
            false
        }
    }

    fun start() {
        val record = audioRecord ?: return
        if (isRunning) return
        record.startRecording()
        isRunning = true
        thread = Thread({
            val buffer = ByteArray(bufferSize)
            while (isRunning) {
                val read = record.read(buffer, 0, buffer.size)
                if (read <= 0) continue
                val data = if (isMuted) ByteArray(read) else buffer.copyOf(read)
                audioEncoder.inputPCMData(Frame(data, 0, read, System.nanoTime() / 1000))
            }
        }, "MicrophoneManager").also { it.start() }
    }

    fun stop() {
        isRunning = false
        thread?.join(1000)
        thread = null
        audioRecord?.let {
            it.stop()
            it.release()
        }
        audioRecord = null
        echoCancelerEffect?.release()
        echoCancelerEffect = null
        noiseSuppressorEffect?.release()
        noiseSuppressorEffect = null
    }

    fun mute() {
        isMuted = true
    }

    fun unMute() {
        isMuted = false
    }
}
