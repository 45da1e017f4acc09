// Stand-in for org.webrtc.DefaultVideoEncoderFactory (Google WebRTC, native codecs): keeps its options.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    final boolean enableIntelVp8Encoder;
    final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }
}
