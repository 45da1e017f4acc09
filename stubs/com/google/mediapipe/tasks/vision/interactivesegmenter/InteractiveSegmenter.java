/*
 * Stand-in for MediaPipe's InteractiveSegmenter (com.google.mediapipe.tasks.vision
 * .interactivesegmenter), a model run natively and not served: the object at a point is the region
 * of similar colour around it, found by OpenCV's flood fill. The category mask has one byte a
 * pixel of the input, 0 for the object and 255 for the rest. The point is normalized: 0 to 1 of the
 * image's width and height.
 */
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenterResult;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

public class InteractiveSegmenter implements AutoCloseable {
    /** Largest difference per colour channel from the tapped pixel that still counts as the object. */
    private static final double COLOUR_RANGE = 32;

    private final InteractiveSegmenterOptions options;

    private InteractiveSegmenter(InteractiveSegmenterOptions options) {
        this.options = options;
    }

    /**
     * Ignores the context and the base options, so no model is loaded; MediaPipe's
     * createFromOptions loads the model named in the base options and fails when it cannot.
     */
    public static InteractiveSegmenter createFromOptions(Context context, InteractiveSegmenterOptions options) {
        return new InteractiveSegmenter(options);
    }

    public ImageSegmenterResult segment(MPImage image, RegionOfInterest roi) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(image.getBitmap(), rgba);
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        int w = rgb.cols();
        int h = rgb.rows();
        Point seed = new Point(Math.min(w - 1, Math.max(0, (int) (roi.keypoint.x() * w))),
                Math.min(h - 1, Math.max(0, (int) (roi.keypoint.y() * h))));
        Mat fill = Mat.zeros(h + 2, w + 2, CvType.CV_8UC1);
        Scalar range = new Scalar(COLOUR_RANGE, COLOUR_RANGE, COLOUR_RANGE);
        Imgproc.floodFill(rgb, fill, seed, new Scalar(0), new Rect(), range, range,
                4 | Imgproc.FLOODFILL_MASK_ONLY | Imgproc.FLOODFILL_FIXED_RANGE | (255 << 8));
        // filled (255) -> 0 = object, the rest -> 255
        Mat mask = new Mat();
        Core.bitwise_not(fill.submat(1, h + 1, 1, w + 1), mask);
        byte[] bytes = new byte[w * h];
        mask.get(0, 0, bytes);
        rgba.release();
        rgb.release();
        fill.release();
        mask.release();
        return new ImageSegmenterResult(MPImage.ofMask(ByteBuffer.wrap(bytes), w, h));
    }

    /** Segments at once and hands the result, or the error, to the options' listeners. */
    public void segmentWithResultListener(MPImage image, RegionOfInterest roi) {
        if (options.resultListener == null) {
            throw new IllegalStateException("No result listener was given to the options");
        }
        ImageSegmenterResult result;
        try {
            result = segment(image, roi);
        } catch (RuntimeException e) {
            if (options.errorListener == null) {
                throw e;
            }
            options.errorListener.onError(e);
            return;
        }
        options.resultListener.run(result, image);
    }

    /**
     * Does nothing here, while MediaPipe's close frees the segmenter's native resources.
     */
    @Override
    public void close() {
    }

    /**
     * Holds only a keypoint, while MediaPipe's region of interest can also be made from a scribble
     * of keypoints.
     */
    public static class RegionOfInterest {
        final NormalizedKeypoint keypoint;

        private RegionOfInterest(NormalizedKeypoint keypoint) {
            this.keypoint = keypoint;
        }

        public static RegionOfInterest create(NormalizedKeypoint keypoint) {
            return new RegionOfInterest(keypoint);
        }
    }

    public static class InteractiveSegmenterOptions {
        final OutputHandler.ResultListener<ImageSegmenterResult, MPImage> resultListener;
        final ErrorListener errorListener;

        private InteractiveSegmenterOptions(Builder builder) {
            resultListener = builder.resultListener;
            errorListener = builder.errorListener;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private BaseOptions baseOptions;
            /**
             * Defaults to true here, while MediaPipe's options default the category mask off and
             * the confidence masks on.
             */
            private boolean outputCategoryMask = true;
            private OutputHandler.ResultListener<ImageSegmenterResult, MPImage> resultListener;
            private ErrorListener errorListener;

            public Builder setBaseOptions(BaseOptions baseOptions) {
                this.baseOptions = baseOptions;
                return this;
            }

            public Builder setOutputCategoryMask(boolean outputCategoryMask) {
                this.outputCategoryMask = outputCategoryMask;
                return this;
            }

            /** Confidence masks are not made by this stand-in. */
            public Builder setOutputConfidenceMasks(boolean outputConfidenceMasks) {
                return this;
            }

            public Builder setResultListener(OutputHandler.ResultListener<ImageSegmenterResult, MPImage> resultListener) {
                this.resultListener = resultListener;
                return this;
            }

            public Builder setErrorListener(ErrorListener errorListener) {
                this.errorListener = errorListener;
                return this;
            }

            public InteractiveSegmenterOptions build() {
                if (baseOptions == null || !outputCategoryMask) {
                    throw new IllegalStateException("Base options and category mask output are required");
                }
                return new InteractiveSegmenterOptions(this);
            }
        }
    }
}
