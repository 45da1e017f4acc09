/*
 * Builds UserInformationViewModel for ViewModelProvider with a new repository over a new user
 * information data source. Any other requested class is rejected.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.data.UserInformationDataSource
import com.dordeza.UVCCameraXacti.data.UserInformationRepository

class UserInformationViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UserInformationViewModel::class.java)) {
            return UserInformationViewModel(UserInformationRepository(UserInformationDataSource())) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
