/*
 * Drives the login screen. Input checks publish through loginFormState, and login runs the
 * repository call on an IO coroutine and then posts either a token or an error string resource
 * through loginResult. The coroutine is tied to viewModelScope.
 */
package com.dordeza.UVCCameraXacti.ui.login

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.LoginRepository
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {
    private val TAG = "LoginViewModel"
    /**
     * Logging in this class happens only when this is true.
     */
    private var DEBUG: Boolean = false

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult

    fun login(username: String, password: String) {
        if (DEBUG) { LogUtil.d(TAG, "login") }
        // can be launched in a separate asynchronous job
        viewModelScope.launch(Dispatchers.IO) {
            if (DEBUG) { LogUtil.d(TAG, "viewModelScope / Dispatchers.IO") }
            // Runs on the IO dispatcher so the main thread is not held while the repository works.
            val result = loginRepository.login(username, password)

            // LiveData.value must be set on the main thread, so the result is published only after
            // switching to it.
            withContext(Dispatchers.Main) {
                if (DEBUG) { LogUtil.d(TAG, "viewModelScope / Dispatchers.Main") }
                if (result is Result.Success) {
                    _loginResult.value =
                        LoginResult(success = LoggedInUserView(token = result.data))
                } else {
                    // Every non-success result maps to the same message.
                    _loginResult.value = LoginResult(error = R.string.settings_login_message_error)
                }
            }
        }
    }

    fun loginDataChanged(username: String, password: String) {
        _loginForm.value = LoginFormState(isDataValid = isUserNameValid(username) && isPasswordValid(password))
    }

    // A placeholder username validation check
    private fun isUserNameValid(username: String): Boolean {
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    // A placeholder password validation check
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 0
    }
}
