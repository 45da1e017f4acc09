/*
 * The basic header that starts every chunk: the 2-bit chunk type and the chunk stream id, written
 * in one, two or three bytes depending on the id (2..63, 64..319, 320..65599).
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp.message

import com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk.ChunkType
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream

/**
 * Type in the top two bits: TYPE_3 gives 0xC0.
 */
class BasicHeader(val chunkType: ChunkType, val chunkStreamId: Int) {

    fun writeHeader(output: OutputStream) {
        val fmt = chunkType.mark shl 6
        when {
            chunkStreamId < 64 -> output.write(fmt or chunkStreamId)
            chunkStreamId < 320 -> {
                output.write(fmt)
                // Id 300 is written as the type byte then 236.
                output.write(chunkStreamId - 64)
            }
            else -> {
                output.write(fmt or 1)
                output.write((chunkStreamId - 64) and 0xFF)
                // Low byte first: id 1000 gives 936, written as 168 then 3.
                output.write((chunkStreamId - 64) shr 8)
            }
        }
    }

    companion object {
        fun parseBasicHeader(input: InputStream): BasicHeader {
            val byte = readByte(input)
            // shr 6 of a 0..255 byte is 0..3, so fromMark always finds a type.
            val chunkType = ChunkType.fromMark(byte shr 6)
            val chunkStreamId = when (val id = byte and 0x3F) {
                0 -> 64 + readByte(input)
                // Left-to-right evaluation reads the low byte first, the order writeHeader uses;
                // 64 + 168 + 3 * 256 rebuilds 1000.
                1 -> 64 + readByte(input) + (readByte(input) shl 8)
                else -> id
            }
            return BasicHeader(chunkType, chunkStreamId)
        }

        private fun readByte(input: InputStream): Int {
            val b = input.read()
            // read returns -1 at end of stream; throwing keeps a truncated header from yielding a
            // made-up id.
            if (b < 0) throw EOFException("end of stream")
            return b
        }
    }
}
