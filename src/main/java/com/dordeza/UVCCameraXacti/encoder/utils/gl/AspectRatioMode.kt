/*
 * Maps an integer to a mode by ordinal: 0 Adjust, 1 Fill, anything else NONE.
 */
package com.dordeza.UVCCameraXacti.encoder.utils.gl

enum class AspectRatioMode {
    Adjust,
    Fill,

    NONE;

    companion object {
        fun fromId(id: Int): AspectRatioMode =
            AspectRatioMode.values().find { id == it.ordinal } ?: NONE
    }
}
