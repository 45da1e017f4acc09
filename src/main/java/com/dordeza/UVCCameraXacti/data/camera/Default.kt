/*
 * Immutable integer resolution and framerate pair, kept per model and per version by ModelDefault
 * and Model.
 */
package com.dordeza.UVCCameraXacti.data.camera

class Default (
    val resolution: Int,
    val framerate: Int
)
