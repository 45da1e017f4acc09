// Stand-in for org.webrtc.VideoDecoderFactory (Google WebRTC).
package org.webrtc;

public interface VideoDecoderFactory {}
