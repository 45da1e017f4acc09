/*
 * A transparent FrameLayout laid over the live view that turns touches into live-view gestures.
 * Pinch, scroll while zoomed and double tap go to LiveviewTouchScaleHandler (zoom and pan of the
 * view the adapter supplies); a fling while not zoomed is reported as a swipe (1 down, 2 up,
 * 3 right, 4 left) and a confirmed single tap as a tap. Zoom gestures and swipes need the preview
 * to be shown; pinch can be switched off.
 */
package com.dordeza.UVCCameraXacti.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.dordeza.UVCCameraXacti.gesture.touch.IGestureLayer;
import com.dordeza.UVCCameraXacti.gesture.touch.adapter.ILiveviewTouchAdapter;
import com.dordeza.UVCCameraXacti.gesture.touch.handler.LiveviewTouchScaleHandler;
import com.dordeza.UVCCameraXacti.gesture.touch.listener.LiveviewScaleGestureListener;

public class GestureLayer implements IGestureLayer {

    public interface GestureDetectListener {
        void onSwiped(int swipeDirection);

        void onSingleTapped();
    }

    private static final int SWIPE_DOWN = 1;
    private static final int SWIPE_UP = 2;
    private static final int SWIPE_RIGHT = 3;
    private static final int SWIPE_LEFT = 4;

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final Context mContext;
    private final GestureDetectListener mListener;
    private ILiveviewTouchAdapter mTouchAdapter;
    private FrameLayout mContainer;
    private LiveviewTouchScaleHandler mScaleHandler;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;

    private boolean mPreviewState;
    private boolean mBtnDSP;
    private boolean mPinchState = true;

    public GestureLayer(Context context, ILiveviewTouchAdapter adapter, GestureDetectListener listener) {
        mContext = context;
        mTouchAdapter = adapter;
        mListener = listener;
        initTouchHandler();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initTouchHandler() {
        mContainer = new FrameLayout(mContext);
        mContainer.setOnTouchListener((v, event) -> onGestureTouchEvent(event));
        mScaleHandler = new LiveviewTouchScaleHandler(mContext, mContainer, mTouchAdapter);
        LiveviewScaleGestureListener scaleListener = new LiveviewScaleGestureListener(this);
        scaleListener.mScaleHandler = mScaleHandler;
        mScaleGestureDetector = new ScaleGestureDetector(mContext, scaleListener);
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mListener.onSingleTapped();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mPreviewState || !mPinchState || mScaleHandler.getAutoScaling()
                        || !mScaleHandler.touchAreaInCheck(e)) {
                    return false;
                }
                if (mScaleHandler.isInScaleStatus()) {
                    mScaleHandler.setAutoScaling(true);
                    mScaleHandler.onDoubleTapAnim(e);
                    return true;
                }
                return mScaleHandler.onDoubleTapBigger(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mPreviewState || !mScaleHandler.isInScaleStatus()) {
                    return false;
                }
                return mScaleHandler.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mPreviewState || e1 == null || mScaleHandler.isInScaleStatus()) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                        return false;
                    }
                    mListener.onSwiped(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
                } else {
                    if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                        return false;
                    }
                    mListener.onSwiped(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
                }
                return true;
            }
        });
    }

    @Override
    public FrameLayout getContainer() {
        return mContainer;
    }

    @Override
    public boolean onGestureTouchEvent(MotionEvent event) {
        if (mPreviewState && mPinchState) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    public void deliverscreenHeight(int height, int width) {
        mScaleHandler.deliverscreenHeight(height, width);
    }

    public void deliverWidthHeight(int width, int height) {
        mScaleHandler.deliverWidthHeight(width, height);
    }

    public void doResize(int width, int height) {
        mScaleHandler.doResize(width, height);
    }

    public void saveOriginalTextureViewParams(int width, int height) {
        mScaleHandler.saveOriginalTextureViewParams(width, height);
    }

    public void resetScale() {
        mScaleHandler.resetScale();
    }

    public void setTouchAdapter(ILiveviewTouchAdapter adapter) {
        mTouchAdapter = adapter;
        mScaleHandler.setTouchAdapter(adapter);
    }

    public void setPreviewState(boolean previewState) {
        mPreviewState = previewState;
    }

    public boolean getPreviewState() {
        return mPreviewState;
    }

    /** Whether the live-view buttons are shown; the activity's auto-hide timers read it. */
    public void setBtnDSP(boolean btnDSP) {
        mBtnDSP = btnDSP;
    }

    public boolean getBtnDSP() {
        return mBtnDSP;
    }

    public void setPinchState(boolean pinchState) {
        mPinchState = pinchState;
    }
}
