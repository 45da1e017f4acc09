/*
 * Chunk stream ids used for sending: protocol control messages must use 2; commands over the
 * connection, commands over the stream, audio and video each get their own stream.
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk

enum class ChunkStreamId(val mark: Int) {
    PROTOCOL_CONTROL(0x02),
    OVER_CONNECTION(0x03),
    AUDIO(0x04),
    OVER_STREAM(0x05),
    VIDEO(0x06)
}
