/*
 * Reports whether the device's natural orientation is portrait by undoing the current display
 * rotation on the window size. API 30 and later read the window bounds and the activity's display.
 * Older versions read the real metrics and rotation of the default display.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.Surface
import android.view.WindowManager
import android.view.WindowMetrics

object DeviceOrientationUtil {
    @JvmStatic
    fun getNaturalOrientation(activity: Activity): Boolean {
        val windowManager = activity.getSystemService(WindowManager::class.java)

        // Begin with initialization of dimensions and rotation;
        // however, we will leverage APIs available in API 30
        //  to obtain this information if applicable.
        val rotation: Int
        val width: Int
        val height: Int

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics: WindowMetrics = windowManager.currentWindowMetrics
            val bounds = metrics.bounds
            val display = activity.display
            // A null display falls back to ROTATION_0, so the bounds are treated as unrotated.
            rotation = display?.rotation ?: Surface.ROTATION_0
            width = bounds.width()
            height = bounds.height()
        } else {
            val display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            display.getRealMetrics(displayMetrics)
            rotation = display.rotation
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        }

        // Example: a 2400x1080 window at ROTATION_90 is a portrait device turned sideways and
        // returns true. Square sizes and unknown rotations also return true.
        return when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> height >= width
            Surface.ROTATION_90, Surface.ROTATION_270 -> width >= height
            else -> true
        }
    }
}
