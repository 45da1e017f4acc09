/*
 * Stand-in for MediaPipe's NormalizedKeypoint (com.google.mediapipe.tasks.components.containers):
 * a point of an image.
 */
package com.google.mediapipe.tasks.components.containers;

/**
 * Holds only x and y, while MediaPipe's keypoint also carries an optional label and score.
 */
public class NormalizedKeypoint {
    private final float x;
    private final float y;

    private NormalizedKeypoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static NormalizedKeypoint create(float x, float y) {
        return new NormalizedKeypoint(x, y);
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
