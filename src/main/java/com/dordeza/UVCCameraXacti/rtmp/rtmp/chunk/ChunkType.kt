/*
 * The chunk message header formats of RTMP: type 0 carries the full header, type 1 drops the
 * stream id, type 2 keeps only the timestamp delta and type 3 repeats the previous header.
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk

enum class ChunkType(val mark: Int) {
    TYPE_0(0x00),
    TYPE_1(0x01),
    TYPE_2(0x02),
    TYPE_3(0x03);

    companion object {
        fun fromMark(mark: Int): ChunkType = values().first { it.mark == mark }
    }
}
