// Stand-in for org.webrtc.DefaultVideoDecoderFactory (Google WebRTC, native codecs).
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
