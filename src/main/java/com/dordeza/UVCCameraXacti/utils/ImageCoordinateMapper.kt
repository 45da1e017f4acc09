/*
 * Scales a pointer position given in a fixed display space back to pixel coordinates of the source
 * frame. It compares the frame's height with its width to choose the portrait or landscape scale,
 * and toInt truncates the result toward zero.
 */
package com.dordeza.UVCCameraXacti.utils

import kotlin.jvm.JvmStatic

/**
 * This class converts display coordinates (640x360, or 202.5x360 for portrait images) of a remote pointer to the coordinates of the original input frame.
 */
class ImageCoordinateMapper {
    companion object {
        private const val DISPLAY_BASED_WIDTH = 640.0
        private const val DISPLAY_BASED_HEIGHT = 360.0
        private const val DISPLAY_BASED_PORTRAIT_WIDTH = 202.50
        private const val DISPLAY_BASED_PORTRAIT_HEIGHT = 360.0
        /**
         * Equals 202.5/640. Multiplying by it and then dividing by 202.5 cancels out, so portrait
         * x is scaled by originalWidth/640, the same as in landscape.
         */
        private const val redefScale = DISPLAY_BASED_PORTRAIT_WIDTH / DISPLAY_BASED_WIDTH

        @JvmStatic
        fun mapToOriginalImageCoordsForRemotePointer(x: Double, y: Double, originalWidth: Double, originalHeight: Double): Pair<Int, Int> {
            // First, check if the original images are portraits or landscapes
            return when(originalHeight > originalWidth) {
                true -> {
                    // Portrait: reacquire new coordinates due to factors of 640x360 and 202.5x360.
                    val newX: Int = ((x * redefScale * originalWidth) / DISPLAY_BASED_PORTRAIT_WIDTH).toInt()
                    val newY: Int = ((y * originalHeight) / DISPLAY_BASED_PORTRAIT_HEIGHT).toInt()
                    Pair(newX, newY)
                }
                false -> {
                    // Landscape: reacquire new coordinates for horizontal images using the 640x360 factor.
                    val newX: Int = ((x * originalWidth) / DISPLAY_BASED_WIDTH).toInt()
                    val newY: Int = ((y * originalHeight) / DISPLAY_BASED_HEIGHT).toInt()
                    Pair(newX, newY)
                }
            }
        }
    }
}
