/*
 * Reports codec errors and encode-time IllegalStateExceptions tagged by type; onEncodeError
 * returns true by default.
 */
package com.dordeza.UVCCameraXacti.encoder

import android.media.MediaCodec

interface EncoderErrorCallback {
    fun onCodecError(type: String, e: MediaCodec.CodecException)
    fun onEncodeError(type: String, e: IllegalStateException): Boolean { return true }
}
