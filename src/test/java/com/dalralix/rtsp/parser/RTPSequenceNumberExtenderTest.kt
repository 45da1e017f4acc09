package com.dalralix.rtsp.parser

import org.junit.Assert.assertEquals
import org.junit.Test

/** The RTSP job counts received RTP packets by their extended sequence numbers. */
class RTPSequenceNumberExtenderTest {

    @Test
    fun sequenceNumbersGrowAcrossTheWrapAndStepBackOnReordering() {
        RTPSequenceNumberExtender.reset()
        assertEquals(65534, RTPSequenceNumberExtender.getExtendedSeqNum(65534))
        assertEquals(65535, RTPSequenceNumberExtender.getExtendedSeqNum(65535))
        assertEquals(65536, RTPSequenceNumberExtender.getExtendedSeqNum(0))
        assertEquals(65537, RTPSequenceNumberExtender.getExtendedSeqNum(1))
        // a late packet from before the wrap
        assertEquals(65535, RTPSequenceNumberExtender.getExtendedSeqNum(65535))
        RTPSequenceNumberExtender.reset()
        assertEquals(7, RTPSequenceNumberExtender.getExtendedSeqNum(7))
    }
}
