package com.dordeza.UVCCameraXacti.encoder.utils.yuv

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class NV21UtilsTest {

    @Test
    fun toI420SplitsInterleavedVuIntoUThenVPlanes() {
        // 4x2: eight luma bytes, then V/U pairs for the two 2x2 blocks
        val nv21 = byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 100, -56, 101, -55)
        val i420 = NV21Utils.toI420(nv21, 4, 2)
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, -56, -55, 100, 101), i420.copyOf(12))
    }
}
