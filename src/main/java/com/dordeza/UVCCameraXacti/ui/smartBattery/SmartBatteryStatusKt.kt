/*
 * Converts an encoded battery level into a SmartBatteryStatus by range, using the encoding that
 * SmartBatteryViewModel builds.
 */
@file:JvmName("SmartBatteryStatusKt")

package com.dordeza.UVCCameraXacti.ui.smartBattery

/**
 * Maps a battery level to a status; values above 100 mean the battery is charging.
 */
fun Int.toSmartBatteryStatus(): SmartBatteryStatus {
    // The ranges run without gaps from 0 to 200. For example, a charging level of 45 arrives as
    // 145 and gives ChargeMiddleLow. Anything below 0 or above 200 throws
    // IllegalArgumentException.
    return when (this) {
        in 0..5 -> SmartBatteryStatus.Empty             // 空
        in 6..15 -> SmartBatteryStatus.Low              // 下
        in 16..30 -> SmartBatteryStatus.LowHigh         // 下上
        in 31..50 -> SmartBatteryStatus.MiddleLow       // 中下
        in 51..70 -> SmartBatteryStatus.Middle          // 中
        in 71..90 -> SmartBatteryStatus.MiddleHigh      // 中上
        in 91..100 -> SmartBatteryStatus.Full           // 上
        in 101..105 -> SmartBatteryStatus.ChargeEmpty   // 空
        in 106..130 -> SmartBatteryStatus.ChargeLow
        in 131..150 -> SmartBatteryStatus.ChargeMiddleLow
        in 151..170 -> SmartBatteryStatus.ChargeMiddle
        in 171..190 -> SmartBatteryStatus.ChargeMiddleHigh
        in 191..200 -> SmartBatteryStatus.ChargeFull
        else -> throw IllegalArgumentException()
    }
}
