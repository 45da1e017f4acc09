/*
 * Holds one detection: its area, the value read, its date text and a mutable last-update time.
 */
package com.dordeza.UVCCameraXacti.utils

import android.graphics.Rect

data class DetectResult(
    val rect: Rect,
    val value: String,
    val date: String,
    var lastUpdated: Long
)
