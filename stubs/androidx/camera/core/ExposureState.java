/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * Exposure compensation of a camera: the step between indexes, the allowed range and the index set.
 */
package androidx.camera.core;

import android.util.Range;
import android.util.Rational;

public interface ExposureState {
    int getExposureCompensationIndex();

    Range<Integer> getExposureCompensationRange();

    Rational getExposureCompensationStep();
}
