/*
 * A message of the RTMP chunk stream: its header, type, size and body. writeChunks sends it as a
 * type 0 chunk followed by type 3 chunks of at most chunkSize body bytes each.
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp.message

import com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk.ChunkType
import java.io.InputStream
import java.io.OutputStream

abstract class RtmpMessage(val header: BasicHeader) {
    var timeStamp: Int = 0
    var messageStreamId: Int = 0

    abstract val type: MessageType
    abstract val size: Int
    abstract fun readBody(input: InputStream)
    abstract fun storeBody(): ByteArray

    fun writeChunks(output: OutputStream, chunkSize: Int) {
        val body = storeBody()
        val extended = timeStamp >= 0xFFFFFF
        BasicHeader(ChunkType.TYPE_0, header.chunkStreamId).writeHeader(output)
        writeInt(output, if (extended) 0xFFFFFF else timeStamp, 3)
        writeInt(output, body.size, 3)
        output.write(type.mark)
        // the message stream id is the one little-endian field of the header
        for (i in 0 until 4) output.write((messageStreamId shr (8 * i)) and 0xFF)
        if (extended) writeInt(output, timeStamp, 4)
        var offset = 0
        while (true) {
            val length = minOf(chunkSize, body.size - offset)
            output.write(body, offset, length)
            offset += length
            if (offset >= body.size) break
            BasicHeader(ChunkType.TYPE_3, header.chunkStreamId).writeHeader(output)
            if (extended) writeInt(output, timeStamp, 4)
        }
    }

    private fun writeInt(output: OutputStream, value: Int, bytes: Int) {
        for (i in bytes - 1 downTo 0) output.write((value shr (8 * i)) and 0xFF)
    }
}
