/*
 * Animates a live-view matrix from a start transform to an end transform after a pinch or pan
 * ends, driven by this ValueAnimator running from 0 to 1. The constructor records the translation
 * distance and whether the scale changes, then each frame applies only that frame's step to a
 * working copy of the start matrix and passes it to the subclass's updateMatrixToView. The running
 * value and fraction from the previous frame must persist between frames, so one instance serves
 * one animation.
 */
package com.dordeza.UVCCameraXacti.gesture.touch.anim;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 放大缩小手势完成时动画
 *
 */
public abstract class LiveviewScaleEndAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "LiveviewScaleEndAnimator";

    public static final int SCALE_ANIMATOR_DURATION = 500;

    Matrix mTransMatrix = new Matrix();

    float[] mMatrixValue = new float[9];

    float mScale;

    float mScale_nochange;

    float[] mTransSpan = new float[2];

    float mLastValue;

    float mLastFraction = 0f;

    // touch area: 1 = left top, 2 = right top, 3 = left bottom, 4 = right bottom
    int mTouchArea;

    boolean isScale;

    private int previewWidth = 1920;

    private int previewHeight = 1080;

    public LiveviewScaleEndAnimator(Matrix start, Matrix end, int area, int previewWidth,
                                    int previewHeight) {
        this(start, end, SCALE_ANIMATOR_DURATION, area, previewWidth, previewHeight);
    }

    public LiveviewScaleEndAnimator(Matrix start, Matrix end, long duration, int area,
                                    int previewWidth, int previewHeight) {
        super();
        // The animated value runs from 0 to 1, so each frame's change in value times mTransSpan is
        // that frame's share of the total translation.
        setFloatValues(0f, 1f);
        setDuration(duration);
        addUpdateListener(this);
        mTouchArea = area;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        float[] values1 = new float[9];
        float[] values2 = new float[9];

        start.getValues(values1);
        end.getValues(values2);
        // Matrix.getValues puts X translation at index 2 and Y at index 5, so the span is end
        // minus start on each axis.
        mTransSpan[0] = values2[2] - values1[2];
        mTransSpan[1] = values2[5] - values1[5];

        // Only the X scale at index 0 is compared; if it is unchanged, the update only translates.
        if (values1[0] == values2[0]) {
            isScale = false;
        } else {
            isScale = true;
        }

        mScale = values1[0];

        mScale_nochange = values1[0];

        mTransMatrix.set(start);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        float curFraction = getAnimatedFraction();
        float deltaX = mTransSpan[0] * (value - mLastValue);
        float deltaY = mTransSpan[1] * (value - mLastValue);

        if (isScale) {

            // The factor scales the accumulated matrix so its total scale falls linearly from the
            // start scale toward 1. Example: start scale 3, fraction from 0 to 0.5 gives (3 − 2 ×
            // 0.5) / 3 = 2/3, so the matrix scale becomes 3 × 2/3 = 2.
            float animScale =
                    (mScale - (mScale_nochange - 1) * (curFraction - mLastFraction)) / mScale;

            RectF rect = new RectF(0, 0, previewWidth, previewHeight);

            // The pivot is the preview corner named by mTouchArea, keeping that corner fixed; any
            // other value skips the scale.
            if (mTouchArea == 1) {
                mTransMatrix.postScale(animScale, animScale);
            } else if (mTouchArea == 2) {
                mTransMatrix.postScale(animScale, animScale, previewWidth, 0);
            } else if (mTouchArea == 3) {
                mTransMatrix.postScale(animScale, animScale, 0, previewHeight);
            } else if (mTouchArea == 4) {
                mTransMatrix.postScale(animScale, animScale, previewWidth, previewHeight);
            }
            // Mapping the preview-sized rect gives where the content's edges land after this frame.
            mTransMatrix.mapRect(rect);
            mTransMatrix.getValues(mMatrixValue);

            if (mTouchArea == 1) {
                // Translation is applied only while the scale is still above 1 and the mapped
                // rect lies outside the preview on the tested side, so a frame can scale without
                // moving.
                if ((rect.left < 0 || rect.top < 0) && mMatrixValue[0] > 1) {
                    mTransMatrix.postTranslate(deltaX, deltaY);
                }
            } else if (mTouchArea == 2) {
                if ((rect.right > previewWidth || rect.top < 0) && mMatrixValue[0] > 1) {
                    mTransMatrix.postTranslate(deltaX, deltaY);
                }
            } else if (mTouchArea == 3) {
                if (rect.left < 0 && mMatrixValue[0] > 1) {
                    mTransMatrix.postTranslate(deltaX, deltaY);
                }
            } else if (mTouchArea == 4) {
                if (rect.right > previewWidth && mMatrixValue[0] > 1) {
                    mTransMatrix.postTranslate(deltaX, deltaY);
                }
            }
            // Keeps mScale equal to the matrix's current scale so the next frame's factor is
            // computed relative to it.
            mScale -= (mScale_nochange - 1) * (curFraction - mLastFraction);
        } else {
            mTransMatrix.postTranslate(deltaX, deltaY);
        }

        updateMatrixToView(mTransMatrix);

        // Stored so the next frame applies only the difference since this one.
        mLastValue = value;
        mLastFraction = curFraction;
    }

    protected abstract void updateMatrixToView(Matrix templateTransitionMatrix);

}
