/*
 * Stand-in for com.jiangdg.usbcamera.utils.FileUtils of the customised USB camera library (not
 * served): the file that encoded frames of a recording are written to. UVCCameraHelper opens it
 * at the record path (startPusher, changePath); the app writes frames and releases it.
 */
package com.jiangdg.usbcamera.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static OutputStream outputStream;

    public static synchronized void createfile(String path) {
        releaseFile();
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path, e);
        }
    }

    public static synchronized void putFileStream(byte[] data, int offset, int length) {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.write(data, offset, length);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    public static synchronized void releaseFile() {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        } finally {
            outputStream = null;
        }
    }
}
