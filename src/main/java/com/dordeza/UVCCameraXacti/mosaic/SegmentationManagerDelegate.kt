/*
 * Callback contract: segmented receives the image and a box in that image's pixels; segmentError
 * is called when no box was found.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.RectF

interface SegmentationManagerDelegate {

    fun segmented(image: Bitmap, segmentRect: RectF?)

    fun segmentError()
}
