/*
 * Keeps one shared SurfaceTexture in a public static field, plus an eagerly created singleton
 * instance that holds no state of its own.
 */
package com.serenegiant.usb.widget;

import android.graphics.SurfaceTexture;

public class SaveUVCCameraSurfaceTexture {

    private static final SaveUVCCameraSurfaceTexture mInstance = new SaveUVCCameraSurfaceTexture();

    public static SurfaceTexture surfaceTexture;

    public static SaveUVCCameraSurfaceTexture getInstance(){
        return mInstance;
    }
}
