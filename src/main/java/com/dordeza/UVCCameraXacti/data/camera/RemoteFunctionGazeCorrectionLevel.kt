/*
 * Two-state gaze correction remote function level, either off or on.
 */
package com.dordeza.UVCCameraXacti.data.camera

enum class RemoteFunctionGazeCorrectionLevel {
    FUNCTION_OFF,
    FUNCTION_ON,

}
