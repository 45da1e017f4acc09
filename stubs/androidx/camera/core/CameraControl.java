/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * Control side of a bound camera; each call returns a future that completes once applied.
 */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Void> setLinearZoom(float linearZoom);

    ListenableFuture<Void> cancelFocusAndMetering();

    ListenableFuture<Integer> setExposureCompensationIndex(int value);
}
