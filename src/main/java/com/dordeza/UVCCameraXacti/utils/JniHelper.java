/*
 * Converts ARGB pixels, given as ints or bytes, to NV21 through native code loaded on first use;
 * each wrapper allocates width*height*3/2 bytes for the native call to fill (640x480 gives
 * 460800).
 */
package com.dordeza.UVCCameraXacti.utils;

public class JniHelper {
    static {
        System.loadLibrary("jnihelper");
    }

    public static byte[] argbToNv21(int[] src, int width, int height) {
        byte[] dst = new byte[width * height * 3 / 2];
        libConvArgbToNv21(src, width, height, dst);
        return dst;
    }

    public static byte[] argbByteToNv21(byte[] src, int width, int height) {
        byte[] dst = new byte[width * height * 3 / 2];
        libConvArgbByteToNv21(src, width, height, dst);
        return dst;
    }

    public static native void libConvArgbToNv21(int[] src, int width, int height, byte[] dst);
    public static native void libConvArgbByteToNv21(byte[] src, int width, int height, byte[] dst);
}
