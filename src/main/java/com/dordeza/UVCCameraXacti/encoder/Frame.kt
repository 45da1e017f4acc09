/*
 * Holds a slice of a byte buffer with its timestamp, plus format, orientation and flip, which
 * default to NV21, 0 and unflipped.
 */
package com.dordeza.UVCCameraXacti.encoder

import android.graphics.ImageFormat

class Frame(
    var buffer: ByteArray,
    var offset: Int,
    var size: Int,
    var timeStamp: Long
) {
    var format: Int = ImageFormat.NV21
    var orientation: Int = 0
    var isFlip = false


    /**
     * Covers the whole buffer, starting at offset 0 with size equal to buffer.size.
     */
    constructor(buffer: ByteArray, orientation: Int, flip: Boolean, format: Int, timeStamp: Long):
            this(buffer, 0, buffer.size, timeStamp) {
        this.orientation = orientation
        this.isFlip = flip
        this.format = format
    }
}
