/*
 * Passes each received data-channel message to WebRtc.webCommandExecute as a byte array, with "0"
 * as the second argument. Buffer and state changes are ignored.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import org.webrtc.DataChannel

class WebRtcDataChannelObserver (  private val dataChannel: DataChannel, private val rtc: WebRtc) : DataChannel.Observer{

    override fun onBufferedAmountChange(p0: Long) {
    }

    override fun onStateChange() {
    }


    override fun onMessage(buffer: DataChannel.Buffer) {
        // Copy the received command bytes and execute them
        val bb = buffer.data
        // remaining() counts the unread bytes, so get copies exactly the message payload.
        val bytes = ByteArray(bb.remaining())
        bb.get(bytes)


        rtc.webCommandExecute(bytes, "0")

    }

}
