/*
 * Decides once, on first use of the object, whether Build.HARDWARE contains any listed
 * hardware-name fragment, ignoring case.
 */
package com.dordeza.UVCCameraXacti.utils

import android.os.Build

object CpuHardwareInspector {
    private val mediaTekHardwareSet = setOf(
        "mt67",
        "mt683",
        "mt8",
        "mt6855"
    )

    private fun checkIfMediaTekCpu(): Boolean {
        val cpuHwName = Build.HARDWARE
        return mediaTekHardwareSet.any{ cpuHwName.contains(it, ignoreCase = true) }
    }

    @JvmField
    val isMediaTekCpu = this.checkIfMediaTekCpu()
}
