/*
 * Brightness remote function levels, in declaration order: off, FUNCTION_EAZY, then manual.
 */
package com.dordeza.UVCCameraXacti.data.camera

enum class RemoteFunctionBrightnessLevel {
    FUNCTION_OFF,
    FUNCTION_EAZY,
    FUNCTION_MANUAL,

}
