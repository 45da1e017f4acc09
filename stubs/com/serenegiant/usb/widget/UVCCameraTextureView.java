/*
 * Stand-in for com.serenegiant.usb.widget.UVCCameraTextureView of the UVCCamera library (not
 * served): a TextureView that keeps the preview aspect ratio, owns the surface the camera draws
 * into, and tells its callbacks when that surface comes and goes (with the view's window).
 */
package com.serenegiant.usb.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.concurrent.CopyOnWriteArrayList;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
    private final CopyOnWriteArrayList<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private double mRequestedAspect = -1.0;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public UVCCameraTextureView(Context context) {
        this(context, null);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addCallback(Callback callback) {
        if (callback != null && mCallbacks.addIfAbsent(callback) && mSurface != null) {
            callback.onSurfaceCreated(this, mSurface);
        }
    }

    @Override
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        if (mRequestedAspect != aspectRatio) {
            mRequestedAspect = aspectRatio;
            requestLayout();
        }
    }

    /** Drops the current surface and makes a new one, as after a new layout of the view. */
    public void recreateView() {
        releaseSurface();
        createSurface();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRequestedAspect > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
            final int horizPadding = getPaddingLeft() + getPaddingRight();
            final int vertPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizPadding;
            initialHeight -= vertPadding;
            if (initialWidth > 0 && initialHeight > 0) {
                final double viewAspectRatio = (double) initialWidth / initialHeight;
                final double aspectDiff = mRequestedAspect / viewAspectRatio - 1;
                if (Math.abs(aspectDiff) > 0.01) {
                    if (aspectDiff > 0) {
                        initialHeight = (int) (initialWidth / mRequestedAspect);
                    } else {
                        initialWidth = (int) (initialHeight * mRequestedAspect);
                    }
                    initialWidth += horizPadding;
                    initialHeight += vertPadding;
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSurface != null) {
            for (Callback callback : mCallbacks) {
                callback.onSurfaceChanged(this, mSurface, w, h);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createSurface();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseSurface();
        super.onDetachedFromWindow();
    }

    private void createSurface() {
        if (mSurface != null) {
            return;
        }
        // The surface wraps a SurfaceTexture of its own, made when the view is attached, not the
        // view's own texture, so frames drawn into it never show in the view, unlike the library's
        // view, whose surface shows the preview on screen.
        mSurfaceTexture = new SurfaceTexture(0);
        mSurface = new Surface(mSurfaceTexture);
        for (Callback callback : mCallbacks) {
            callback.onSurfaceCreated(this, mSurface);
        }
    }

    private void releaseSurface() {
        if (mSurface == null) {
            return;
        }
        Surface surface = mSurface;
        for (Callback callback : mCallbacks) {
            callback.onSurfaceDestroy(this, surface);
        }
        mSurface = null;
        surface.release();
        mSurfaceTexture.release();
        mSurfaceTexture = null;
    }
}
