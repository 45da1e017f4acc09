// Stand-in for org.webrtc.RtpTransceiver (Google WebRTC): media type and receiver.
package org.webrtc;

/**
 * Keeps only media type and receiver, with no sender.
 */
public class RtpTransceiver {
    private final MediaStreamTrack.MediaType mediaType;
    private final RtpReceiver receiver;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpReceiver receiver) {
        this.mediaType = mediaType;
        this.receiver = receiver;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
