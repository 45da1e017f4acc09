// Stand-in for org.webrtc.Camera1Enumerator (Google WebRTC): names the phone's cameras through android.hardware.Camera.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator {
    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) names[i] = "Camera " + i;
        return names;
    }

    private static Camera.CameraInfo info(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(deviceName.substring("Camera ".length())), info);
        return info;
    }

    public boolean isBackFacing(String deviceName) {
        return info(deviceName).facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        info(deviceName);
        // Start, stop and dispose do nothing here, so unlike WebRTC's Camera1Capturer no camera
        // opens and no frames arrive.
        return new CameraVideoCapturer() {
            @Override public void startCapture(int width, int height, int framerate) {}
            @Override public void stopCapture() {}
            @Override public void dispose() {}
        };
    }
}
