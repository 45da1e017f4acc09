/*
 * Stand-in for MediaPipe's ByteBufferExtractor (com.google.mediapipe.framework.image): the bytes
 * of a buffer-backed image.
 */
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public class ByteBufferExtractor {
    public static ByteBuffer extract(MPImage image) {
        if (image.buffer == null) {
            throw new IllegalArgumentException("The image holds no byte buffer");
        }
        return image.buffer.asReadOnlyBuffer();
    }
}
