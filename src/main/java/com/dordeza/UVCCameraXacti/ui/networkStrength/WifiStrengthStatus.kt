/*
 * Maps each Wi-Fi signal level to its drawable for display, the Wi-Fi counterpart of the cellular
 * mapping.
 */
package com.dordeza.UVCCameraXacti.ui.networkStrength

import com.dordeza.UVCCameraXacti.R

enum class WifiStrengthStatus {
    NoSignal,
    VeryWeak,
    Weak,
    Good,
    Excellent,
    Failed;

    /**
     * The drawable suffix numbers descend as strength rises (Excellent uses network_0, NoSignal
     * network_4w), and NoSignal and Failed share one icon.
     */
    fun wifiStrengthImageResourceId(): Int {
        var signalStatusImage = R.drawable.ic_perm_group_network_4w
        when (this) {
            NoSignal -> signalStatusImage = R.drawable.ic_perm_group_network_4w
            VeryWeak -> signalStatusImage = R.drawable.ic_perm_group_network_3
            Weak -> signalStatusImage = R.drawable.ic_perm_group_network_2
            Good -> signalStatusImage = R.drawable.ic_perm_group_network_1
            Excellent -> signalStatusImage = R.drawable.ic_perm_group_network_0
            Failed -> signalStatusImage = R.drawable.ic_perm_group_network_4w
        }
        return signalStatusImage
    }
}
