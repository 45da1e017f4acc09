/*
 * Four directions, up, down, left and right, that an offset can take.
 */
package com.dordeza.UVCCameraXacti.ui.cameraGimbal

enum class OffsetDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT,
}
