/*
 * The audio decode thread of an RTSP session. RtspSurfaceView only holds one to stop it; audio
 * samples go to its listener without decoding, so this thread has no work of its own.
 */
package com.dalralix.rtsp.codec

class AudioDecodeThread : Thread() {

    /**
     * Asks the thread to end without waiting for it.
     */
    fun stopAsync() {
        interrupt()
    }
}
