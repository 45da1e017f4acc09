/*
 * Builds CameraBatteryViewModel instances for ViewModelProvider, giving each one a new Xaccma
 * client pointed at a fixed CGI endpoint. Any other requested class is rejected.
 */
package com.dordeza.UVCCameraXacti.ui.cameraBattery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dordeza.UVCCameraXacti.Xaccma.Xaccma

import java.net.URL

@Suppress("SpellCheckingInspection")
class CameraBatteryViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for the ViewModel base class itself also passes this check and gets the
        // battery model.
        if (modelClass.isAssignableFrom(CameraBatteryViewModel::class.java)) {
            return CameraBatteryViewModel(
                Xaccma(
                    URL(Xaccma.xaccmaUrl)
                )
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
