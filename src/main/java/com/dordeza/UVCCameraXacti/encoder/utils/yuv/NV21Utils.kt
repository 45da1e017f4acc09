/*
 * Converts NV21 frames (Y plane, then interleaved V/U) to planar I420 (Y plane, then the U plane
 * at width*height and the V plane at width*height*5/4), into a buffer allocated once and reused
 * while frames fit.
 */
package com.dordeza.UVCCameraXacti.encoder.utils.yuv

object NV21Utils {
    private var preAllocatedBuffer = ByteArray(0)

    fun preAllocateBuffers(length: Int) {
        preAllocatedBuffer = ByteArray(length)
    }

    /** The result is the shared buffer when the frame fits, so it must be used before the next call. */
    fun toI420(input: ByteArray, width: Int, height: Int): ByteArray {
        val frameSize = width * height
        val quarter = frameSize / 4
        if (preAllocatedBuffer.size < frameSize + 2 * quarter) preAllocatedBuffer = ByteArray(frameSize + 2 * quarter)
        val output = preAllocatedBuffer
        System.arraycopy(input, 0, output, 0, frameSize)
        for (i in 0 until quarter) {
            output[frameSize + i] = input[frameSize + 2 * i + 1]
            output[frameSize + quarter + i] = input[frameSize + 2 * i]
        }
        return output
    }
}
