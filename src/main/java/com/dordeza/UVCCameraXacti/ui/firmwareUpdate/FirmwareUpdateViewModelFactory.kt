/*
 * Builds FirmwareUpdateViewModel for ViewModelProvider. Any other requested class is rejected.
 */
package com.dordeza.UVCCameraXacti.ui.firmwareUpdate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FirmwareUpdateViewModelFactory : ViewModelProvider.Factory {
    /**
     * The cast holds because the check below proves T is FirmwareUpdateViewModel or a supertype.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel; each request gets a new
        // instance.
        if (modelClass.isAssignableFrom(FirmwareUpdateViewModel::class.java)) {
            return FirmwareUpdateViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
