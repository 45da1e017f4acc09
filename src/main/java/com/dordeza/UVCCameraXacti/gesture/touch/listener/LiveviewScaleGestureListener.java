/*
 * Forwards ScaleGestureDetector callbacks to an optional LiveviewTouchScaleHandler set through the
 * public mScaleHandler field. Without a handler, scale events are ignored. The gesture layer
 * passed to the constructor is stored but not otherwise used here.
 */
package com.dordeza.UVCCameraXacti.gesture.touch.listener;

import android.view.ScaleGestureDetector;

import com.dordeza.UVCCameraXacti.gesture.touch.IGestureLayer;
import com.dordeza.UVCCameraXacti.gesture.touch.handler.LiveviewTouchScaleHandler;

public class LiveviewScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "LiveviewScaleGestureListener";

    public LiveviewTouchScaleHandler mScaleHandler;

    private IGestureLayer mGestureLayer;

    public LiveviewScaleGestureListener(IGestureLayer layer) {
        mGestureLayer = layer;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mScaleHandler != null) {
            return mScaleHandler.onScale(detector);
        } else {
            // Returning false lets the detector keep accumulating the scale until an event is
            // handled.
            return false;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (mScaleHandler != null) {
            mScaleHandler.onScaleBegin(detector);
        }
        // Always true, so the detector keeps tracking the gesture even when no handler is
        // attached.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mScaleHandler != null) {
            mScaleHandler.onScaleEnd(detector);
        }
    }
}
