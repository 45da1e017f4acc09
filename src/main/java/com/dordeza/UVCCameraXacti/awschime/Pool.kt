/*
 * Declares a pool that hands out ByteBuffers by requested size, takes them back and can be
 * cleared.
 */
package com.dordeza.UVCCameraXacti.awschime

import java.nio.ByteBuffer

interface Pool {
    fun release(buffer: ByteBuffer)
    fun clear()
    fun get(size: Int): ByteBuffer
}
