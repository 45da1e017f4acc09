/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * A camera bound by ProcessCameraProvider: its state/exposure information and its controls.
 */
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}
