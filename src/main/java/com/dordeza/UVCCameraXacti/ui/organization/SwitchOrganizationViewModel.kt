/*
 * Starts an organization switch and publishes the outcome as a LoginResult through LiveData. The
 * connectivity check runs first on the caller's thread; the request then runs in a coroutine tied
 * to the ViewModel, and its result is posted back on the main thread.
 */
package com.dordeza.UVCCameraXacti.ui.organization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.ui.login.LoggedInUserView
import com.dordeza.UVCCameraXacti.ui.login.LoginResult
import com.dordeza.UVCCameraXacti.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SwitchOrganizationViewModel(private val switchOrganizationRepository: SwitchOrganizationRepository) : ViewModel() {

    companion object {
        private val DEBUG = false
        private const val TAG = "SwitchOrganizationViewModel"
    }

    private val _switchOrganizationResult = MutableLiveData<LoginResult>()
    val switchOrganizationResult: LiveData<LoginResult> = _switchOrganizationResult

    fun switchOrganization(token: String, organizationID: Int) {
        // Because this path sets the value directly, switchOrganization must be called from the
        // main thread.
        if (!NetworkUtils.isInternetConnection(XacApplication.context)) {
            _switchOrganizationResult.value =
                LoginResult(error = R.string.settings_login_message_network_error)
            return
        }
        // The coroutine is cancelled with viewModelScope, so a cleared ViewModel publishes
        // nothing.
        viewModelScope.launch(Dispatchers.IO) {
            val result = switchOrganizationRepository.switchOrganization(token, organizationID)
            // LiveData values are set on the main thread
            withContext(Dispatchers.Main) {
                // Any non-success result, including errors the data source caught and wrapped,
                // maps to the generic error string.
                if (result is Result.Success) {
                    _switchOrganizationResult.value =
                        LoginResult(success = LoggedInUserView(token = result.data))
                } else {
                    _switchOrganizationResult.value =
                        LoginResult(error = R.string.settings_login_message_error)
                }
            }
        }
    }
}
