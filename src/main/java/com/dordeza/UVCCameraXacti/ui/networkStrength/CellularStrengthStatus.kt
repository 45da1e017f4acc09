/*
 * Maps each cellular signal level to the drawable shown for it, so UI code can turn a status into
 * an icon with one call.
 */
package com.dordeza.UVCCameraXacti.ui.networkStrength

import com.dordeza.UVCCameraXacti.R

enum class CellularStrengthStatus {
    NoSignal,
    VeryWeak,
    Weak,
    Good,
    Excellent,
    Failed;

    /**
     * NoSignal and Failed share one icon, so the UI cannot tell an unreadable level from a zero
     * level; the initial value is only the fallback the exhaustive when always overwrites.
     */
    fun cellularStrengthImageResourceId(): Int {
        var signalStatusImage = R.drawable.ic_signal_0w
        when (this) {
            NoSignal -> signalStatusImage = R.drawable.ic_signal_0w
            VeryWeak -> signalStatusImage = R.drawable.ic_signal_1
            Weak -> signalStatusImage = R.drawable.ic_signal_2
            Good -> signalStatusImage = R.drawable.ic_signal_3
            Excellent -> signalStatusImage = R.drawable.ic_signal_4
            Failed -> signalStatusImage = R.drawable.ic_signal_0w
        }
        return signalStatusImage
    }
}
