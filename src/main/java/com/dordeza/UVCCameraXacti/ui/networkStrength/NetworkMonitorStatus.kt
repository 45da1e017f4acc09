/*
 * Extension functions that convert raw numbers into the two strength enums: a 0–100 Wi-Fi
 * percentage, a Wi-Fi RSSI in dBm, and a 0–4 cellular level.
 */
package com.dordeza.UVCCameraXacti.ui.networkStrength

/**
 * Buckets are 0–10 NoSignal, 11–35 VeryWeak, 36–60 Weak, 61–85 Good and 86–100 Excellent; e.g. 42
 * gives Weak, while negatives or values above 100 give Failed.
 */
fun Int.toWifiStrengthStatus(): WifiStrengthStatus {
    val wifiUi = when (this) {
        0 -> WifiStrengthStatus.NoSignal
        1 -> WifiStrengthStatus.NoSignal
        in 2..5 -> WifiStrengthStatus.NoSignal
        in 6..10 -> WifiStrengthStatus.NoSignal

        in 11..15 -> WifiStrengthStatus.VeryWeak
        in 16..25 -> WifiStrengthStatus.VeryWeak
        in 26..35 -> WifiStrengthStatus.VeryWeak

        in 36..40 -> WifiStrengthStatus.Weak
        in 41..50 -> WifiStrengthStatus.Weak
        in 51..60 -> WifiStrengthStatus.Weak

        in 61..70 -> WifiStrengthStatus.Good
        in 71..75 -> WifiStrengthStatus.Good
        in 76..85 -> WifiStrengthStatus.Good

        in 86..90 -> WifiStrengthStatus.Excellent
        in 91..95 -> WifiStrengthStatus.Excellent
        in 96..100 -> WifiStrengthStatus.Excellent

        else -> {
            WifiStrengthStatus.Failed
        }
    }
    return wifiUi
}

/**
 * Checks thresholds from strongest down, so the first match wins; e.g. -65 fails -60 but passes
 * -70, giving Weak. It never returns Failed: anything below -80 is NoSignal.
 */
fun Int.toWifiStrengthStatusFromRssi(): WifiStrengthStatus {
    val rssi = this  // WifiInfo.getRssi()
    return when {
        rssi >= -50 -> WifiStrengthStatus.Excellent
        rssi >= -60 -> WifiStrengthStatus.Good
        rssi >= -70 -> WifiStrengthStatus.Weak
        rssi >= -80 -> WifiStrengthStatus.VeryWeak
        else -> WifiStrengthStatus.NoSignal
    }
}

/**
 * Expects a level of 0–4; e.g. 3 gives Good, and any other value gives Failed.
 */
fun  Int.toCellularStrengthStatus(): CellularStrengthStatus {
    val cellularUi = when (this) {
        0 -> CellularStrengthStatus.NoSignal
        1 -> CellularStrengthStatus.VeryWeak
        2 -> CellularStrengthStatus.Weak
        3 -> CellularStrengthStatus.Good
        4 -> CellularStrengthStatus.Excellent
        else -> {
            CellularStrengthStatus.Failed
        }
    }
    return cellularUi
}
