// Stand-in for the Amazon Chime SDK frame buffers (com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer):
// I420 planes and RGBA, reference counted, running the release callback on last release.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrameBuffer
import java.nio.ByteBuffer

abstract class RefCountedBuffer(private val releaseCallback: Runnable) : VideoFrameBuffer {
    private var refCount = 1

    @Synchronized
    override fun retain() {
        refCount++
    }

    @Synchronized
    override fun release() {
        if (--refCount == 0) releaseCallback.run()
    }
}

class VideoFrameI420Buffer(
    override val width: Int,
    override val height: Int,
    val dataY: ByteBuffer,
    val dataU: ByteBuffer,
    val dataV: ByteBuffer,
    val strideY: Int,
    val strideU: Int,
    val strideV: Int,
    releaseCallback: Runnable
) : RefCountedBuffer(releaseCallback)

class VideoFrameRGBABuffer(
    override val width: Int,
    override val height: Int,
    val buffer: ByteBuffer,
    val stride: Int,
    releaseCallback: Runnable
) : RefCountedBuffer(releaseCallback)
