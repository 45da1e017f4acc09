/*
 * Stand-in for MediaPipe's MPImage (com.google.mediapipe.framework.image), which is not served:
 * an image held as a bitmap or as a one-byte-a-pixel buffer (a mask).
 */
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class MPImage implements AutoCloseable {
    final Bitmap bitmap;
    final ByteBuffer buffer;
    private final int width;
    private final int height;

    MPImage(Bitmap bitmap, ByteBuffer buffer, int width, int height) {
        this.bitmap = bitmap;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    /** A mask of width x height bytes, row by row. */
    public static MPImage ofMask(ByteBuffer mask, int width, int height) {
        return new MPImage(null, mask, width, height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void close() {
    }
}
