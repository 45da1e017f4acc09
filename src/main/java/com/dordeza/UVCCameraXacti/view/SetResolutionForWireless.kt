/*
 * Maps the index to a resolution and applies it to the shared xaccma with kind 10000; an index
 * with no matching resolution changes nothing.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.utils.SettingManager

import kotlin.jvm.internal.Ref

private suspend fun CameraSettingMenuActivity.setResolutionForWireless(resolutionIndex: Ref.IntRef) {
    val kind: Long = 10000
    val resolution = SettingManager.CameraResolution.fromInt(resolutionIndex.element)
    if (resolution != null) {
        val xaccma: Xaccma = CameraSettingMenuActivity.xaccma
        xaccma.setVideoResolution(kind, resolution)
    }
}
