/*
 * Bundles a target's rectangle, keypoints and descriptor Mat, each of which may be null.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.RectF

import org.opencv.core.KeyPoint
import org.opencv.core.Mat

data class TargetFeature(
    val rect: RectF?,
    val keypoints: List<KeyPoint>?,
    val descriptors: Mat?
)
