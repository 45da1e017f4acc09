/*
 * Rotates a frame laid out as a full-size luma plane of width*height bytes, followed by
 * interleaved two-byte chroma pairs at half resolution. The bytes are copied into a new array of
 * the same length, and the width and height are swapped for 90 and 270 degrees.
 */
package com.dordeza.UVCCameraXacti.utils

import kotlin.jvm.JvmStatic

/**
 * A utility object for rotating YUV_420_888 images.
 */
object ImageRotator {

    data class RotationResult(
        val data: ByteArray,
        val width: Int,
        val height: Int
    )

    /**
     * Rotates a YUV_420_888 image by a specified degree.
     *
     * @param data The original image byte array in YUV_420_888 (NV21) format.
     * @param width The original width of the image.
     * @param height The original height of the image.
     * @param degree The degree to rotate the image (must be 0, 90, 180, or 270).
     * @return A [RotationResult] containing the rotated data and its new dimensions.
     */
    @JvmStatic
    fun rotate(data: ByteArray, width: Int, height: Int, degree: Int): RotationResult {
        /**
         * Returns the caller's own array and not a copy.
         */
        if (degree == 0) {
            // If no rotation is needed, return the original data immediately.
            return RotationResult(data, width, height)
        }

        /**
         * The chroma pairs begin at this offset. The input must hold at least frameSize +
         * frameSize/2 bytes.
         */
        val frameSize = width * height
        val newData = ByteArray(data.size)

        // Determine output dimensions based on rotation
        val (outWidth, outHeight) = when (degree) {
            90, 270 -> Pair(height, width)  // Width and height are swapped
            180 -> Pair(width, height)     // Dimensions remain the same
            else -> Pair(width, height)    // Default case
        }

        when (degree) {
            90 -> {
                // Clockwise turn: each column is read from bottom to top and becomes one output
                // row. Example for 4x2: the first output row is data[4] followed by data[0].
                var i = 0
                for (x in 0 until width) {
                    for (y in height - 1 downTo 0) {
                        newData[i] = data[y * width + x]
                        i++
                    }
                }
                // UV plane
                var j = frameSize
                // The chroma plane has height/2 rows of width bytes. Stepping x by 2 moves the two
                // bytes of each pair together, so their order inside the pair is kept.
                for (x in 0 until width step 2) {
                    for (y in (height / 2) - 1 downTo 0) {
                        newData[j++] = data[frameSize + y * width + x]         // U
                        newData[j++] = data[frameSize + y * width + x + 1]     // V
                    }
                }
            }
            180 -> {
                var i = 0
                // Reads the luma plane from its last byte back to its first, which turns the image
                // upside down and mirrors it.
                for (y in height - 1 downTo 0) {
                    for (x in width - 1 downTo 0) {
                        newData[i] = data[y * width + x]
                        i++
                    }
                }
                // UV plane
                var j = frameSize
                for (y in (height / 2) - 1 downTo 0) {
                    // Starting at width-2 and stepping by 2 reverses the order of the pairs while
                    // leaving the byte order inside each pair unchanged.
                    for (x in width - 2 downTo 0 step 2) {
                        newData[j++] = data[frameSize + y * width + x]         // U
                        newData[j++] = data[frameSize + y * width + x + 1]     // V
                    }
                }
            }
            270 -> {
                var i = 0
                // Counter-clockwise turn: the columns are taken from right to left, and each one
                // is read from top to bottom.
                for (x in width - 1 downTo 0) {
                    for (y in 0 until height) {
                        newData[i] = data[y * width + x]
                        i++
                    }
                }
                // UV plane
                var j = frameSize
                for (x in width - 2 downTo 0 step 2) {
                    for (y in 0 until height / 2) {
                        newData[j++] = data[frameSize + y * width + x]         // U
                        newData[j++] = data[frameSize + y * width + x + 1]     // V
                    }
                }
            }
        }

        return RotationResult(newData, outWidth, outHeight)
    }
}
