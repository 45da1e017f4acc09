/*
 * Defines the common base for RTMP shared-object messages. Every instance is built with a type 0
 * basic header on the protocol-control chunk stream, and each concrete subclass only chooses which
 * message type it reports.
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp.message.shared

import com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk.ChunkStreamId
import com.dordeza.UVCCameraXacti.rtmp.rtmp.chunk.ChunkType
import com.dordeza.UVCCameraXacti.rtmp.rtmp.message.BasicHeader
import com.dordeza.UVCCameraXacti.rtmp.rtmp.message.RtmpMessage

import java.io.InputStream

abstract class SharedObject(
) : RtmpMessage(
    header = BasicHeader(ChunkType.TYPE_0, ChunkStreamId.PROTOCOL_CONTROL.mark)
) {
    /*
     * TODO
     *  Implement Shared Object
     */
    override val size: Int
        get() = TODO("Not yet implemented")

    override fun readBody(input: InputStream) {
        TODO("Not yet implemented")
    }

    override fun storeBody(): ByteArray {
        TODO("Not yet implemented")
    }
}
