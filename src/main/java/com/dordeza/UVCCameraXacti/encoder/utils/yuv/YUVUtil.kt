/*
 * Converts NV21 frames (Y plane, then interleaved V/U) to the semi-planar layout encoders take
 * (NV12: Y plane, then interleaved U/V), into a buffer allocated once and reused while frames fit.
 */
package com.dordeza.UVCCameraXacti.encoder.utils.yuv

object YUVUtil {
    private var preAllocatedBuffer = ByteArray(0)

    @JvmStatic
    fun preAllocateBuffers(length: Int) {
        preAllocatedBuffer = ByteArray(length)
    }

    /** The result is the shared buffer when the frame fits, so it must be used before the next call. */
    @JvmStatic
    fun NV21toYUV420SemiPlanar(input: ByteArray, width: Int, height: Int): ByteArray {
        val frameSize = width * height
        val size = frameSize * 3 / 2
        if (preAllocatedBuffer.size < size) preAllocatedBuffer = ByteArray(size)
        val output = preAllocatedBuffer
        System.arraycopy(input, 0, output, 0, frameSize)
        var i = frameSize
        while (i + 1 < size) {
            output[i] = input[i + 1]
            output[i + 1] = input[i]
            i += 2
        }
        return output
    }
}
