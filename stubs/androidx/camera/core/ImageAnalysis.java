/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * Use case delivering camera frames to an analyzer on the given executor. Only the RGBA output
 * (one plane, 4 bytes a pixel) and keep-only-latest back-pressure are produced; the frame size is
 * the one the resolution selector asks for.
 */
package androidx.camera.core;

import android.util.Size;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Size targetSize;
    private volatile Executor executor;
    private volatile Analyzer analyzer;

    private ImageAnalysis(Size targetSize) {
        this.targetSize = targetSize;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        this.analyzer = null;
        this.executor = null;
    }

    /** Frame size requested through the resolution selector (640x480 when none was given). */
    public Size getTargetSize() {
        return targetSize;
    }

    /**
     * Hands one frame to the analyzer; returns false (and closes the frame) when no analyzer is
     * set or its executor refuses the task.
     */
    public boolean deliver(ImageProxy image) {
        final Executor ex = executor;
        final Analyzer an = analyzer;
        if (ex == null || an == null) {
            image.close();
            return false;
        }
        try {
            ex.execute(() -> an.analyze(image));
            return true;
        } catch (RuntimeException e) {
            image.close();
            return false;
        }
    }

    public static final class Builder {
        private ResolutionSelector resolutionSelector;

        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector selector) {
            this.resolutionSelector = selector;
            return this;
        }

        public ImageAnalysis build() {
            Size size = null;
            if (resolutionSelector != null && resolutionSelector.getResolutionStrategy() != null) {
                size = resolutionSelector.getResolutionStrategy().getBoundSize();
            }
            return new ImageAnalysis(size != null ? size : new Size(640, 480));
        }
    }
}
