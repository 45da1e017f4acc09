/*
 * Scales a rectangle about its centre: factor 1.2 turns a 100-wide rect 120 wide; below 1 it
 * shrinks.
 */
@file:JvmName("ImageProcessKt")

package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.RectF

fun RectF.expandedBy(scaleFactor: Float): RectF {
    val offset = (width() * (1 - scaleFactor) / 2f) to (height() * (1 - scaleFactor)) / 2f
    return RectF(
        left + offset.first,
        top + offset.second,
        right - offset.first,
        bottom - offset.second
    )
}
