/*
 * Stand-in for MediaPipe's ImageSegmenterResult (com.google.mediapipe.tasks.vision.imagesegmenter):
 * the category mask of a segmentation.
 */
package com.google.mediapipe.tasks.vision.imagesegmenter;

import com.google.mediapipe.framework.image.MPImage;

import java.util.Optional;

public class ImageSegmenterResult {
    private final MPImage categoryMask;

    public ImageSegmenterResult(MPImage categoryMask) {
        this.categoryMask = categoryMask;
    }

    public Optional<MPImage> categoryMask() {
        return Optional.ofNullable(categoryMask);
    }
}
