// Stand-in for org.webrtc.VideoCapturer (Google WebRTC).
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);
    void stopCapture() throws InterruptedException;
    void dispose();
}
