/*
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): on the JVM the OpenCV
 * natives come from org.bytedeco:opencv, loaded through javacpp's Loader.
 */
package org.opencv.android;

public class OpenCVLoader {

    /** Loads the OpenCV natives; false when they cannot be loaded on this machine. */
    public static boolean initDebug() {
        try {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
