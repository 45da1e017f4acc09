/*
 * Builds InformationNotifyViewModel for ViewModelProvider around the repository it is given, so the
 * model shares the caller's notice store. Any other requested class is rejected.
 */
package com.dordeza.UVCCameraXacti.ui.information

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InformationNotifyViewModelFactory(private val repository: InformationNotifyRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(InformationNotifyViewModel::class.java)) {
            return InformationNotifyViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
