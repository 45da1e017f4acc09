/*
 * Serializes a receiver report with one report block into a caller-supplied array of at least 32
 * bytes. The header and the reporter SSRC come first, then loss, sequence, jitter and
 * sender-report timing for the reported source.
 */
package com.dalralix.rtsp.rtcp

import java.nio.ByteBuffer

class RTCPPacket(
    private val ssrc: Int,
    private val fractionLost: Byte,
    private val cumulativeLost: Int,
    private val highestSeqNum: Int,
    private val interArrivalJitter: Int,
    private val lastSR: Long,
    private val delaySinceLastSR: Long
) {
    private var padding = 0 // Fixed to 0
    private val version = 2 // RTP version is fixed
    private val reportCount = 1 // Reception report block count is fixed to 1
    private val payloadType = 201 // Receiver Report type is fixed
    private val ssrcClient = 0x12345678 // Set client's own SSRC (modify as needed)

    // Convert packet fields to byte array
    fun getPacket(packetBits: ByteArray) {
        // Longer arrays are accepted, and only their first 32 bytes are written.
        if (packetBits.size < getLength()) {
            throw IllegalArgumentException("パケットバイト配列が小さすぎます。")
        }

        // ByteBuffer writes big-endian, and the first byte comes to 0x81: version 2 in the top two
        // bits and count 1 in the low five.
        val buffer = ByteBuffer.wrap(packetBits)

        // Store each field in byte array (network byte order)
        buffer.put((((version shl 6) or (padding shl 5) or reportCount).toByte()))
        buffer.put(payloadType.toByte())
        // The length field counts 32-bit words minus one: 32 / 4 - 1 = 7.
        buffer.putShort((getLength() / 4 - 1).toShort())
        buffer.putInt(ssrcClient)
        buffer.putInt(ssrc)
        buffer.put(fractionLost)
        // Cumulative loss fills 24 bits as one high byte plus a 16-bit low half, so 70000
        // (0x011170) is written as 0x01 and then 0x1170.
        buffer.put((cumulativeLost shr 16).toByte())
        buffer.putShort((cumulativeLost and 0xFFFF).toShort())
        buffer.putInt(highestSeqNum)
        buffer.putInt(interArrivalJitter)

        // Ensure lastSR and delaySinceLastSR are treated as unsigned 32-bit integers
        buffer.putInt(lastSR.toInt() and 0xFFFFFFFF.toInt()) // Treat as unsigned
        // putInt keeps only the low 32 bits of each Long.
        buffer.putInt(delaySinceLastSR.toInt() and 0xFFFFFFFF.toInt()) // Treat as unsigned
    }

    fun getLength(): Int = 32
}
