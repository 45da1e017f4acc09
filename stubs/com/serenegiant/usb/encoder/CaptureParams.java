/*
 * Stand-in for com.serenegiant.usb.encoder.CaptureParams of the customised UVCCamera library (not
 * served): where to write a photo, and the NV21 frame to take (null: the camera's own frame).
 */
package com.serenegiant.usb.encoder;

public class CaptureParams {
    public String path;
    public byte[] yuv;
    public int width;
    public int height;
}
