/*
 * Prepares a VideoEncoder for a 4x2 semi-planar stream and feeds it one NV21 frame. It then waits
 * for the first buffer passed to getVideoData and compares its bytes with the expected layout.
 */
package com.dordeza.UVCCameraXacti.encoder.video

import android.app.Application
import android.graphics.ImageFormat
import android.media.MediaCodec
import android.media.MediaFormat
import com.dordeza.UVCCameraXacti.encoder.Frame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Robolectric's codec hands its input back as output, so the output shows what the encoder was fed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoEncoderTest {

    @Test
    fun feedsNv21FramesToTheCodecAsSemiPlanarAndPassesTheOutputOn() {
        val outputs = LinkedBlockingQueue<ByteArray>()
        // The callback copies info.size bytes from info.offset into a fresh array and queues it,
        // so the test thread can block on the output wherever the encoder delivers it.
        val encoder = VideoEncoder(object : GetVideoData {
            override fun getVideoData(h264Buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
                val data = ByteArray(info.size)
                h264Buffer.position(info.offset)
                h264Buffer.get(data)
                outputs.add(data)
            }
            override fun onSpsPpsVps(sps: ByteBuffer, pps: ByteBuffer, vps: ByteBuffer?) {}
            override fun onVideoFormat(mediaFormat: MediaFormat) {}
        })
        // A 4x2 frame holds 8 luma bytes and 4 chroma bytes, which matches the 12-byte array fed
        // below.
        assertTrue(encoder.prepareVideoEncoder(4, 2, 30, 100_000, 0, 1, FormatVideoEncoder.YUV420SEMIPLANAR))
        encoder.start()
        encoder.inputYUVData(Frame(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 100, -56, 101, -55), 0, false, ImageFormat.NV21, 1000))
        val output = outputs.poll(5, TimeUnit.SECONDS)
        encoder.stop()
        // Luma passes through unchanged and each chroma pair is swapped: NV21's (100, -56) and
        // (101, -55) arrive as (-56, 100) and (-55, 101). A null from a poll timeout also fails
        // here.
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, -56, 100, -55, 101), output)
    }
}
