/*
 * Builds SwitchOrganizationViewModel for ViewModelProvider with a new repository over a new
 * organization switch data source. Any other requested class is rejected.
 */
package com.dordeza.UVCCameraXacti.ui.organization

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SwitchOrganizationViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SwitchOrganizationViewModel::class.java)) {
            return SwitchOrganizationViewModel(SwitchOrganizationRepository(SwitchOrganizationsDataSource())) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
