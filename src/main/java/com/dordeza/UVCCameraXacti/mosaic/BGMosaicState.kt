/*
 * Holds the next status among matching, retracking and tracking start, initially None.
 */
package com.dordeza.UVCCameraXacti.mosaic

class BGMosaicState() {
    enum class Status {
        TargetMatching,
        Retracking,
        TrackingStart,
        None
    }
    var next = Status.None
}
