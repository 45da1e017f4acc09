/*
 * Builds ItemCtrlViewModel with a new repository and data source, then caches it in a
 * companion-level map. Every later call returns that same instance, whichever owner asks. The
 * cache entry is dropped once that instance is cleared, so the next call builds a new one.
 */
package com.dordeza.UVCCameraXacti.ui.items

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.data.UploadDataSource
import com.dordeza.UVCCameraXacti.data.UploadRepository

class ItemCtrlViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class falls through to the IllegalArgumentException.
        if (modelClass.isAssignableFrom(ItemCtrlViewModel::class.java)) {
            return if (hashMapViewModel.containsKey("ItemCtrlViewModel")) {
                getViewModel("ItemCtrlViewModel") as T
            } else {
                val viewModel = ItemCtrlViewModel(UploadRepository(UploadDataSource()))
                viewModel.addCloseable {
                    if (hashMapViewModel["ItemCtrlViewModel"] === viewModel) hashMapViewModel.remove("ItemCtrlViewModel")
                }
                addViewModel("ItemCtrlViewModel", viewModel)
                getViewModel("ItemCtrlViewModel") as T
            }
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    companion object {

        /**
         * Holds one ViewModel per name.
         */
        val hashMapViewModel = HashMap<String, ViewModel>()

        fun addViewModel(key: String, viewModel: ViewModel) {
            hashMapViewModel[key] = viewModel
        }

        fun getViewModel(key: String): ViewModel? {
            return hashMapViewModel[key]
        }
    }

}
