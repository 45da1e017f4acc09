/*
 * Stand-in for com.serenegiant.usb.Size of the UVCCamera library (not served): a preview size.
 */
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
