/*
 * Exposes the repository's upload result as LiveData and starts each upload on an IO coroutine in
 * viewModelScope, so the upload is cancelled when the ViewModel is cleared.
 */
package com.dordeza.UVCCameraXacti.ui.items

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordeza.UVCCameraXacti.data.UploadRepository
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ItemCtrlViewModel(
    private val uploadRepository: UploadRepository
) : ViewModel() {

    private val TAG = "ItemCtrlViewModel"
    /**
     * Debug logging stays off unless this is set to true.
     */
    private var DEBUG = false

    val uploadResult: LiveData<UploadResult> = uploadRepository.uploadResult

    fun upload(token: String, mediaFile: File, infFile: File, fileName: String) {
        if (DEBUG) LogUtil.d(TAG, "upload")
        viewModelScope.launch(Dispatchers.IO) { // Ensure coroutine runs in IO thread
            if (DEBUG) LogUtil.d(TAG, "viewModelScope / Dispatchers.IO")
            // Nothing is returned here; the outcome appears through uploadResult.
            uploadRepository.upload(token, mediaFile, infFile, fileName)
        }
    }

}
