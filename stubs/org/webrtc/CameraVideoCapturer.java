// Stand-in for org.webrtc.CameraVideoCapturer (Google WebRTC, phone camera): the phone camera is a device, so
// this capturer only records its requested format.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }
}
