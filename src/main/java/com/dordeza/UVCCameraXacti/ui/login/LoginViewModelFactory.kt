/*
 * Builds LoginViewModel for ViewModelProvider with a new repository over a new login data source.
 * Any other requested class is rejected.
 */
package com.dordeza.UVCCameraXacti.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.data.LoginDataSource
import com.dordeza.UVCCameraXacti.data.LoginRepository

class LoginViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            return LoginViewModel(LoginRepository(LoginDataSource())) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
