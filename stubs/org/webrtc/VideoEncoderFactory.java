// Stand-in for org.webrtc.VideoEncoderFactory (Google WebRTC): codec choice is left to the stand-in engine.
package org.webrtc;

public interface VideoEncoderFactory {}
