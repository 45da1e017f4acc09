// Stand-in for org.webrtc.RtpSender (Google WebRTC): a local track with its stream ids.
package org.webrtc;

import java.util.List;

public class RtpSender {
    private final MediaStreamTrack track;
    final List<String> streamIds;

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds = streamIds;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
