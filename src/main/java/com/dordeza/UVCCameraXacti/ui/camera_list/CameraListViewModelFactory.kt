/*
 * Builds CameraListViewModel for ViewModelProvider with a new repository over a new camera list
 * data source. Any other requested class is rejected.
 */
package com.dordeza.UVCCameraXacti.ui.camera_list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.data.CameraListDataSource
import com.dordeza.UVCCameraXacti.data.CameraListRepository

class CameraListViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CameraListViewModel::class.java)) {
            return CameraListViewModel(CameraListRepository(CameraListDataSource())) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
