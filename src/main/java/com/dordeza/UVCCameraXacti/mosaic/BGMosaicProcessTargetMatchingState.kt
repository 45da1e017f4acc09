/*
 * Mutable holder of a two-value target-matching status, starting at None.
 */
package com.dordeza.UVCCameraXacti.mosaic

class BGMosaicProcessTargetMatchingState {
    enum class Status {
        TargetMatching,
        None
    }
    var state = Status.None
}
