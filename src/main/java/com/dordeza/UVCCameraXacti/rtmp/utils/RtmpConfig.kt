/*
 * Holds process-wide mutable RTMP settings that every user of this object reads and changes.
 */
package com.dordeza.UVCCameraXacti.rtmp.utils

object RtmpConfig {
    /**
     * Write chunk size
     */
    const val DEFAULT_CHUNK_SIZE = 128
    var writeChunkSize: Int = DEFAULT_CHUNK_SIZE
    var acknowledgementWindowSize = Int.MAX_VALUE
}
