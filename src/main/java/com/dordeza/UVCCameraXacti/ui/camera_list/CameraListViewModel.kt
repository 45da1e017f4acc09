/*
 * Loads the camera list for a token and publishes the outcome through LiveData as a
 * CameraListResult. The repository call runs on the IO dispatcher inside viewModelScope, and the
 * result is then written on the main thread. Observers get either a CameraListView or a string
 * resource id.
 */
package com.dordeza.UVCCameraXacti.ui.camera_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.CameraListRepository
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraListViewModel(private val cameraListRepository: CameraListRepository) : ViewModel() {
    /**
     * Gates the debug log calls; while false nothing is logged.
     */
    private var DEBUG = false
    private val TAG = "CameraListViewModel"

    private val _cameraListForm = MutableLiveData<CameraListFormState>()
    val cameraListFormState: LiveData<CameraListFormState> = _cameraListForm

    private val _cameraListResult = MutableLiveData<CameraListResult>()
    val cameraListResult: LiveData<CameraListResult> = _cameraListResult

    fun cameras(token: String) {
        if (DEBUG) LogUtil.d(TAG, "cameras")
        viewModelScope.launch(Dispatchers.IO) {
            if (DEBUG) LogUtil.d(TAG, "viewModelScope / Dispatchers.IO")
            val result = cameraListRepository.cameras(token)

            // LiveData.value may only be set on the main thread, hence the switch back from IO
            // before writing.
            withContext(Dispatchers.Main) {
                if (DEBUG) LogUtil.d(TAG, "viewModelScope / Dispatchers.Main")
                if (result is Result.Success) {
                    _cameraListResult.value =
                        CameraListResult(success = CameraListView(result.data))
                } else {
                    // Any result other than Success maps to the same message id, and the
                    // repository's failure detail is not passed on.
                    _cameraListResult.value =
                        CameraListResult(error = R.string.settings_login_message_error)
                }
            }
        }
    }
}
