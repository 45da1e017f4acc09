/*
 * Declares a touch layer that sets up its handler, exposes a FrameLayout container and accepts
 * MotionEvents.
 */
package com.dordeza.UVCCameraXacti.gesture.touch;

import android.view.MotionEvent;
import android.widget.FrameLayout;

public interface IGestureLayer {
    void initTouchHandler();

    FrameLayout getContainer();
    boolean onGestureTouchEvent(MotionEvent event);
}
