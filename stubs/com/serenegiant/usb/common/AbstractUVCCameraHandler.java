/*
 * Stand-in for com.serenegiant.usb.common.AbstractUVCCameraHandler of the customised UVCCamera
 * library (not served): the camera property and the listener types the app hands to
 * com.jiangdg.usbcamera.UVCCameraHelper.
 */
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

    /** True while the camera offers its microphone (USB audio class). */
    public static boolean isUacAvailable = true;

    /** Preview size the camera is opened with. */
    public static class UvcParam {
        public int width;
        public int height;
    }

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] nv21Yuv, OnYuvProcessedListener yuvProcessedListener);
    }

    /** Takes the processed NV21 frame back for display and recording. */
    public interface OnYuvProcessedListener {
        void onYuvProcessed(byte[] nv21Yuv);
    }

    /** type 1: encoded video frame (bit 0x80 of byte 0 marks a key frame); type 0: audio. */
    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }

    /** An empty path reports a failed capture. */
    public interface OnCaptureListener {
        void onCaptureResult(String path);
    }

    public interface OnAudioCaptureListener {
        void OnAudioCapture(byte[] data);
    }
}
