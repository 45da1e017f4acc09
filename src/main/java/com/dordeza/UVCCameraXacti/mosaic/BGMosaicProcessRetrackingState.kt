/*
 * Mutable holder of a two-value retracking status, starting at None.
 */
package com.dordeza.UVCCameraXacti.mosaic

class BGMosaicProcessRetrackingState {
    enum class Status {
      Retracking,
      None


    }

    var state = Status.None
}
