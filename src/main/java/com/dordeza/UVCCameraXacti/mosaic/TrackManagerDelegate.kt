/*
 * Callbacks through which TrackManager reports detections, losses, tracking end, errors, re-track
 * requests and camera stability.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.RectF

interface TrackManagerDelegate {

    fun trackDetected(detectRect: RectF?)

    fun trackDetected(bitmap: Bitmap, detectRect: RectF?)

    /**
     * lostTarget is true once the loss timer is running.
     */
    fun noTrackDetected(bitmap: Bitmap, lostTarget: Boolean)

    fun trackEnd()

    fun trackError()

    fun exeReTrack(tar_image: Bitmap, tar_roi: RectF, live_image: Bitmap)

    fun setCameraStable(isCameraStableFlag: Boolean)
}
