/*
 * Stand-in for MediaPipe's BitmapImageBuilder (com.google.mediapipe.framework.image): wraps a bitmap.
 */
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class BitmapImageBuilder {
    private final Bitmap bitmap;

    public BitmapImageBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public MPImage build() {
        return new MPImage(bitmap, null, bitmap.getWidth(), bitmap.getHeight());
    }
}
