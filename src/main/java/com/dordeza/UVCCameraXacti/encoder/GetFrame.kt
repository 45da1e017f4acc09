/*
 * A single-method source that hands out a Frame on demand.
 */
package com.dordeza.UVCCameraXacti.encoder

interface GetFrame {
    fun getInputFrame(): Frame
}
