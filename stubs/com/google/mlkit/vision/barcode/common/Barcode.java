/*
 * Stand-in for ML Kit's Barcode (com.google.mlkit.vision.barcode.common): a decoded code with its
 * text and where it lies in the image.
 */
package com.google.mlkit.vision.barcode.common;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final String rawValue;
    private final Point[] cornerPoints;

    public Barcode(String rawValue, Point[] cornerPoints) {
        this.rawValue = rawValue;
        this.cornerPoints = cornerPoints;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    /** The smallest rectangle holding the corner points. */
    public Rect getBoundingBox() {
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point p : cornerPoints) {
            box.union(p.x, p.y);
        }
        return box;
    }

    public int getValueType() {
        return rawValue.startsWith("http://") || rawValue.startsWith("https://") ? TYPE_URL : TYPE_TEXT;
    }
}
