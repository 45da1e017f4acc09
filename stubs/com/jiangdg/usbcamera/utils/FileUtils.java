/*
 * Stand-in for com.jiangdg.usbcamera.utils.FileUtils of the customised USB camera library (not
 * served): a file for encoded frames, written while it is open. The library writes each recording
 * itself (UVCCameraHelper) and does not open this file: the app's writes and releases find none
 * open and do nothing.
 */
package com.jiangdg.usbcamera.utils;

public class FileUtils {

    public static void putFileStream(byte[] data, int offset, int length) {
    }

    public static void releaseFile() {
    }
}
