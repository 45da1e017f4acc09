/*
 * Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit.vision.face): speed or accuracy and
 * the smallest face to report, as a share of the image width.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    final int performanceMode;
    final float minFaceSize;
    /**
     * Kept but never read by the detector here, so no face gets a tracking id, unlike ML Kit,
     * which then gives one.
     */
    final boolean trackingEnabled;

    private FaceDetectorOptions(int performanceMode, float minFaceSize, boolean trackingEnabled) {
        this.performanceMode = performanceMode;
        this.minFaceSize = minFaceSize;
        this.trackingEnabled = trackingEnabled;
    }

    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private float minFaceSize = 0.1f;
        private boolean trackingEnabled;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public Builder enableTracking() {
            trackingEnabled = true;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, minFaceSize, trackingEnabled);
        }
    }
}
