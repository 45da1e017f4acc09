/*
 * Maps a camera battery percentage to one of four levels. Each level supplies its own label string
 * and icon drawable for display.
 */
package com.dordeza.UVCCameraXacti.ui.cameraBattery

import com.dordeza.UVCCameraXacti.R

enum class CameraBatteryStatus {
    Empty,
    Low,
    Middle,
    Full;

    fun batteryStringId() = when (this) {
        Empty -> R.string.settings_camera_battery_level_empty
        Low -> R.string.settings_camera_battery_level_low
        Middle -> R.string.settings_camera_battery_level_middle
        Full -> R.string.settings_camera_battery_level_full
    }

    fun batteryImageResourceId() = when (this) {
        Empty -> R.drawable.camera_battery_empty
        Low -> R.drawable.camera_battery_low
        Middle -> R.drawable.camera_battery_middle
        Full -> R.drawable.camera_battery_full
    }
}

/**
 * Ranges are inclusive, so 25 gives Empty and 26 gives Low. Negative values or values above 100
 * throw.
 */
fun Int.toCameraBatteryStatus() = when (this) {
    in 0..25 -> CameraBatteryStatus.Empty
    in 26..50 -> CameraBatteryStatus.Low
    in 51..75 -> CameraBatteryStatus.Middle
    in 76..100 -> CameraBatteryStatus.Full
    else -> throw IllegalArgumentException()
}
