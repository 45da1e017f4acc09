/*
 * Callback contract for feature matching: supply a matching image and a stable-camera threshold,
 * read the target image and features, register keypoints with OpenCV descriptors for a rectangle,
 * and report match success with image and point, or an error.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import org.opencv.core.KeyPoint
import org.opencv.core.Mat

interface FeatureMatchingManagerDelegate {
    fun setMatchingImage(image: Bitmap)
    fun CameraStableCheckStart(threshold: Int)
    fun getMatching(centerpos: PointF)
    fun getMatchingTestFlg(): Boolean
    fun getTargetImage(): Bitmap
    fun getTargetFeature(index : Int): TargetFeature?
    fun registerFeatureInfo(rect: RectF, keypoints: List<KeyPoint>, descriptors: Mat)
    fun matchingSucceeded(image : Bitmap, point : PointF)
    fun matchingError()
    fun setReTrackRect(rect: RectF?)
    fun getTargetFeatureInfo(): Int
}
