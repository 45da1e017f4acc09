/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * Read side of a bound camera: its open/closed state as LiveData and its exposure range.
 */
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<CameraState> getCameraState();

    ExposureState getExposureState();
}
