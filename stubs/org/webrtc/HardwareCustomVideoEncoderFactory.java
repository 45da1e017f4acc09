// Stand-in for org.webrtc.HardwareCustomVideoEncoderFactory (the app's WebRTC build, hardware H.264): keeps its options.
package org.webrtc;

public class HardwareCustomVideoEncoderFactory implements VideoEncoderFactory {
    final boolean enableIntelVp8Encoder;
    final boolean enableH264HighProfile;

    public HardwareCustomVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }
}
