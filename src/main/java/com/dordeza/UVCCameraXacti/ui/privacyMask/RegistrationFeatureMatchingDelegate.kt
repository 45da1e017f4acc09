/*
 * Adapts the registration activity to FeatureMatchingManagerDelegate: it supplies the current
 * frame as target image and turns re-track results into the activity's retrackRect and flags;
 * other callbacks do nothing or return fixed defaults.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManagerDelegate
import com.dordeza.UVCCameraXacti.mosaic.TargetFeature

import org.opencv.core.KeyPoint
import org.opencv.core.Mat

class RegistrationFeatureMatchingDelegate(private val mActivity: PrivacyMaskTargetRegistrationActivity) :
    FeatureMatchingManagerDelegate {
    override fun getTargetFeatureInfo(): Int
        = 0

    override fun getMatchingTestFlg(): Boolean
        = false

    /**
     * Reading this throws if the activity's nowBitmap is null, so nowBitmap must be set before the
     * manager reads it.
     */
    override fun getTargetImage(): Bitmap
        = mActivity.nowBitmap!!

    override fun CameraStableCheckStart(threshold: Int) {}
    /**
     * A null or degenerate result, such as RectF(10, 20, 10, 20), reports trackError and clears
     * retrackRect; any other rect is stored.
     */
    override fun setReTrackRect(
        matchedResult: RectF?) {
        if (matchedResult != null) {
            // A zero-size rect means the target could not be found again
            if (matchedResult.left == matchedResult.right && matchedResult.top == matchedResult.bottom) {
                mActivity.trackError()
                mActivity.retrackRect = null
            } else {
                mActivity.retrackRect = matchedResult
            }
        } else {
            mActivity.trackError()
            mActivity.retrackRect = null
        }
        // Set on every path, marking the re-track finished whether it found the target or not.
        mActivity.isRetracked = true
        mActivity.isRetrackProcessing = false
    }

    override fun matchingSucceeded(
        image: Bitmap,
        point: PointF) {
    }

    override fun matchingError() {}
    override fun getTargetFeature(index: Int): TargetFeature? {
        return null
    }

    override fun registerFeatureInfo(
        rect: RectF,
        keypoints: List<KeyPoint>,
        descriptors: Mat) {
    }

    override fun getMatching(centerpos: PointF) {}
    override fun setMatchingImage(image: Bitmap) {}
}
