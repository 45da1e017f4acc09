// Stand-in for org.webrtc.AudioSource (Google WebRTC, native microphone capture): keeps its constraints.
package org.webrtc;

public class AudioSource extends MediaSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
