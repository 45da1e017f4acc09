/*
 * Turns 16-bit RTP sequence numbers, which wrap after 65535, into a continuously growing count
 * held in one process-wide object, so every caller shares a single counter and reset is needed
 * before tracking another stream.
 */
package com.dalralix.rtsp.parser

/**
 * Singleton class for extending 16-bit sequence numbers to 32-bit sequence numbers.
 */
object RTPSequenceNumberExtender {
    // Last received sequence number (initialized to -1).
    private var lastSeqNum: Int = -1

    // Current extended sequence number (32-bit).
    private var extendedSeqNum: Int = 0

    /**
     * Extends a 16-bit sequence number to a 32-bit extended sequence number.
     *
     * @param sequenceNumber16 16-bit sequence number.
     * @return Extended 32-bit sequence number.
     */
    @JvmStatic
    fun getExtendedSeqNum(sequenceNumber16: Int): Int {
        // A lastSeqNum of -1 marks that there was no prior call, so the first value seeds the
        // count as it is.
        if (lastSeqNum == -1) {
            // First call, initialize to current value.
            extendedSeqNum = sequenceNumber16
        } else {
            // Calculate difference between current and last received sequence numbers.
            var delta = (sequenceNumber16 - (lastSeqNum and 0xFFFF))
            // A jump of more than half the 16-bit range is read as a wrap: last 65535 and new 0
            // give delta -65535, which is adjusted to +1.
            if (delta > 32768) {
                // If delta is too large, assume wraparound and adjust.
                delta -= 65536
            } else if (delta < -32768) {
                // If delta is too small, assume wraparound and adjust.
                delta += 65536
            }
            // Update extended sequence number.
            extendedSeqNum += delta
        }
        // Store current sequence number as lastSeqNum.
        lastSeqNum = sequenceNumber16
        return extendedSeqNum
    }

    /**
     * Resets the stored internal state.
     */
    @JvmStatic
    fun reset() {
        lastSeqNum = -1
        extendedSeqNum = 0
    }
}
