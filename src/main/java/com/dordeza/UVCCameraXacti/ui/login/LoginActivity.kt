/*
 * Signs a user in with username and password, stores the returned token in encrypted preferences,
 * and then asks UserInformationViewModel for the account details using that token. The account's
 * login option type decides the next step. For none, the activity saves the details and finishes
 * at once. For the email or SMS code types, it shows TwoFactorAuthDialog and finishes only when
 * onTwoFAButtonClicked gets a checked result. Many failure and logout paths repeat one reset:
 * remove the token, clear the QR-loaded flag and switch smartphone input back to XBP_CAMERA.
 * isLoginNoneType and isChecked are shared between the callbacks and onDestroy, which drops a
 * token left by an unfinished code step.
 */
package com.dordeza.UVCCameraXacti.ui.login

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.TwoFactorAuthInfoDataSource
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.databinding.ActivityLoginBinding
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog.ConfirmStatus
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.LoginOptionType
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.TwoFADialogResultListener
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.TwoFactorAuthDialog
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModel
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModelFactory
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.ExtraPermissionRequest
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.UVCCameraXacti.view.SettingActivity

import java.security.KeyStoreException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * LoginActivity Class
 */
class LoginActivity : AppCompatActivity(), TwoFADialogResultListener {
    companion object {
        private const val TAG = "LoginActivity"
        private const val DEBUG = false
    }

    /**
     * Login Screen Base Variables
     */
    private lateinit var twoFactorAuthDialog: TwoFactorAuthDialog
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var userInformationViewModel: UserInformationViewModel
    private lateinit var binding: ActivityLoginBinding
    private lateinit var settingManager: SettingManager
    /**
     * Loaded from the remember_password preference in onCreate. changeSwitchState asks before
     * forgetting saved credentials only when this is true.
     */
    private var isRemember = false
    /**
     * Set true only when the passcode result reports is_checked. For a code-step login, onDestroy
     * keeps the token only in that case.
     */
    private var isChecked = false
    /**
     * Starts true and becomes false once the account needs a code step. While it is false,
     * onDestroy clears the token unless isChecked is true.
     */
    private var isLoginNoneType: Boolean = true
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Held from the user information result during a code-step login, so the name is written to
     * preferences only after the passcode is accepted. An empty value means nothing is written.
     */
    private var organizationName: String = ""

    /**
     * Activity Life Cycle
     * 1. onCreate [call initial]
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingManager = SettingManager(this)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // When login is required, the logout menu is hidden and back is ignored below, so the
        // screen can be left only by completing a login.
        binding.toolbarLoginMenu.visibility = if (settingManager.isRequiredLoginEnabled)
            View.INVISIBLE
        else
            View.VISIBLE
        binding.toolbarLoginMenu.setOnClickListener {
            handleLogout()
        }

        // The callback is always enabled, so the default back action never runs. With required
        // login on, pressing back does nothing at all.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback( true ) {
            override fun handleOnBackPressed() {
                if (!settingManager.isRequiredLoginEnabled)
                    handleLogout()
            }
        })

        val usernameEditText = binding.username
        val passwordEditText= binding.password
        val swKeepLogin = binding.swKeepLoginSetting
        val loginButton = binding.login
        val loadingProgressBar = binding.loading
        loginViewModel = ViewModelProvider(this, LoginViewModelFactory())
            .get(LoginViewModel::class.java)

        // Only the validation state posted by loginDataChanged enables the button, and a null
        // state is ignored.
        loginViewModel.loginFormState.observe(this, Observer {
            val loginState = it ?: return@Observer
            // disable login button unless both username / password is valid
            loginButton.isEnabled = loginState.isDataValid
        })

        //Password Encryption Shared Preferences
        try {
            // Username, password and token all live in this encrypted store. A keystore failure
            // shows the reset dialog instead.
            sharedPreferences = EncryptedSharedManager.create(applicationContext)
        } catch (e: KeyStoreException) {
            errorResetMasterKey()
            return
        }

        // Once the helper reports that the set time has passed, the stored token and the QR safety
        // alert date are cleared, so a fresh sign-in is needed.
        if (AuthLoginStateHelper.currentState == AuthLoginStateHelper.AuthLoginState.AFTER_NEXT_SPECIFIED_TIME) {
            sharedPreferences.edit().remove("token").apply()
            settingManager.qrSafetyAlertAuthorityDate = ""
            PrivateLoginServers.isQrLoaded = false
            if (settingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {

                settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)

                // Camera info is reset only when the input actually switched away from another
                // source; the same guard appears in every reset path below.
                CameraInformation.getInstance().resetCameraInfo(0)
            }
        }

        //SharedPreferences load
        isRemember = sharedPreferences.getBoolean("remember_password", false)
        sharedPreferences.getString("organization_name", "")
        // The text watchers are attached further down, so filling the fields here posts no form
        // state. That is why the button is enabled by hand.
        if (isRemember) {
            usernameEditText.setText(sharedPreferences.getString("username", ""))
            passwordEditText.setText(sharedPreferences.getString("password", ""))
            swKeepLogin.setChecked(true)
            loginButton.isEnabled = true
        }
        // Error and success are checked independently. On success the token object is serialized
        // to JSON, stored under token and read back, and the stored string is handed to
        // userInformation. The next step arrives in the userInformationResult observer.
        loginViewModel.loginResult.observe(this, Observer {
            val loginResult = it ?: return@Observer

            loadingProgressBar.visibility = View.GONE
            if (loginResult.error != null) {
                showLoginFailed(loginResult.error)
            }
            if (loginResult.success != null) {
                val gson = Gson()
                val jsonString = gson.toJson(loginResult.success.token)
                val token_edit = sharedPreferences.edit()
                token_edit?.putString("token", jsonString)?.apply()
                // apply updates the in-memory preferences immediately, so this read returns the
                // token just written.
                val token = sharedPreferences.getString("token", "") ?: return@Observer
                // userInformationViewModel is assigned later in onCreate, before any click can
                // produce a login result.
                userInformationViewModel.userInformation(token)
            }
        })

        // Every edit in either field re-validates both values together, so the button state always
        // reflects the current pair.
        afterTextChanged(usernameEditText) {
            loginViewModel.loginDataChanged(
                usernameEditText.text.toString(),
                passwordEditText.text.toString()
            )
        }

        afterTextChanged(passwordEditText) {
            loginViewModel.loginDataChanged(
                usernameEditText.text.toString(),
                passwordEditText.text.toString()
            )
        }

        // The DONE key starts a login without showing the progress bar, unlike the button.
        // Returning false leaves the keyboard's default handling in place.
        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE ->
                    loginViewModel.login(
                        usernameEditText.text.toString(),
                        passwordEditText.text.toString()
                    )
            }
            false
        }

        loginButton.setOnClickListener {
            loadingProgressBar.visibility = View.VISIBLE
            loginViewModel.login(usernameEditText.text.toString(), passwordEditText.text.toString())
        }

        // A click listener receives only user taps, so the programmatic isChecked changes in
        // showLoginInfoDialog never re-enter changeSwitchState.
        swKeepLogin.setOnClickListener {
            changeSwitchState()
        }

        //Get Network Data View Model
        userInformationViewModel = ViewModelProvider(this, UserInformationViewModelFactory())
            .get(UserInformationViewModel::class.java)

        userInformationViewModel.userInformationResult.observe(this, Observer {
            val userInformationResult = it ?: return@Observer

            loadingProgressBar.visibility = View.GONE
            // An authError clears the token and the stored user information, then toasts the
            // string resource carried in authError.
            if (userInformationResult.authError != null) {
                //Error JSON
                sharedPreferences.edit().remove("token").apply()
                PrivateLoginServers.isQrLoaded = false
                if (settingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {

                    settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)

                    CameraInformation.getInstance().resetCameraInfo(0)
                }
                UserInformationViewModel.deleteUserInformation()
                runOnUiThread {
                    val errorCode = userInformationResult.authError
                    Toast.makeText(applicationContext, getString(errorCode), Toast.LENGTH_LONG).show()
                }
            } else if (userInformationResult.success != null) {
                //Success JSON
                if (userInformationResult.success.actual_login_option_type == LoginOptionType.codeEmail.type ||
                    userInformationResult.success.actual_login_option_type == LoginOptionType.codeSms.type) {
                    //Two Step Code Request
                    isLoginNoneType = false
                    organizationName = userInformationResult.success.organization_name
                    showTwoFAInputDialog(userInformationResult.success.actual_login_option_type)
                } else if (userInformationResult.success.actual_login_option_type == LoginOptionType.inherit.type) {
                    TODO("unsupported")
                } else if (userInformationResult.success.actual_login_option_type == LoginOptionType.none.type) {
                    //One Step Code Request
                    //Organization Setting Check
                    if(PermissionState.isAllowLogin){
                        val shared_edit = sharedPreferences.edit()
                        shared_edit.putString("organization_name", userInformationResult.success.organization_name)
                        // Credentials are stored only while the keep-login switch is on. Earlier
                        // saved credentials are removed only through showLoginInfoDialog.
                        if (swKeepLogin.isChecked) {
                            shared_edit.putBoolean("remember_password", true)
                            shared_edit.putString("username", usernameEditText.text.toString())
                            shared_edit.putString("password", passwordEditText.text.toString())
                        }
                        shared_edit.putString("userinfo_ID", userInformationResult.success.uid)
                        shared_edit.putString("userinfo_Name", userInformationResult.success.name)
                        shared_edit.putString("userinfo_Role", userInformationResult.success.role)
                        shared_edit.putString("userinfo_Registered_at", userInformationResult.success.registered_at)
                        // A single apply writes all of these keys in one batch.
                        shared_edit.apply()

                        isLoginNoneType = true
                        XacApplication.userAgentInfo.organizationID = userInformationResult.success.organization_id.toString()
                        // The QR judgement runs in the background, and finish below does not wait
                        // for it.
                        checkQrAuth(userInformationResult.success.organization_id)
                        Rtmp.getInstance().rtmpPermission = userInformationResult.success.is_allow_rtmp
                        updateUiWithUser()
                        // callingActivity is non-null only when this activity was started for a
                        // result. In that case the caller gets RESULT_OK. Otherwise
                        // LiveViewActivity is brought forward, and REORDER_TO_FRONT reuses an
                        // existing instance.
                        if(callingActivity != null)
                            setResult(Activity.RESULT_OK)
                        else{
                            val intent = Intent(this, LiveViewActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            startActivity(intent)
                        }
                        saveLoginDate()
                        finish()
                    }else{
                        sharedPreferences.edit().remove("token").apply()
                        PrivateLoginServers.isQrLoaded = false
                        if (settingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {

                            settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)

                            CameraInformation.getInstance().resetCameraInfo(0)
                        }
                        UserInformationViewModel.deleteUserInformation()
                        PermissionState(null)
                        showLoginFailed(null)
                    }
                } else {
                    TODO("unsupported")
                }
            } else if (userInformationResult.error != null) {
                //Network Error
                sharedPreferences.edit().remove("token").apply()
                showLoginFailed(null)
            }
        })
    }

    /**
     * Starts judgeQrForLogin on a new IO-dispatcher scope that is not tied to the activity
     * lifecycle, so it keeps running after finish.
     */
    fun checkQrAuth(orgid: Int){
        //Org Check Auth
        CoroutineScope(Dispatchers.IO).launch {
            PrivateLoginServers.judgeQrForLogin(orgid)
        }
    }

    /**
     * Only when not started for a result does this clear the organization, token, user information
     * and allowed smartphone serials, then open SettingActivity. In both cases the activity
     * finishes; a waiting caller receives the default cancelled result.
     */
    private fun handleLogout(){
        when(callingActivity){
            null ->{
                sharedPreferences.edit().remove("organization_name").apply()
                sharedPreferences.edit().remove("token").apply()
                UserInformationViewModel.deleteUserInformation()
                settingManager.remove("allowSmartphoneCameraSerials")
                if (settingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {

                    settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)

                    CameraInformation.getInstance().resetCameraInfo(0)
                }
                val newIntent = Intent(this, SettingActivity::class.java)
                startActivity(newIntent)
            }
        }
        finish()
    }

    /**
     * The current instant is formatted in the Asia/Tokyo zone as yyyy-MM-dd HH:mm:ss, whatever the
     * device zone. For example, 05:00 UTC is stored with hour 14.
     */
    private fun saveLoginDate(){
        val mCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        val dateStr = format.format(mCalendar.time)
        settingManager.loginDate = dateStr
    }

    /**
     * The option type reaches the dialog through its arguments. Because the dialog is not
     * cancelable, it closes only through its TwoFADialogResultListener callbacks.
     */
    private fun showTwoFAInputDialog(type: String) {
        twoFactorAuthDialog = TwoFactorAuthDialog()
        val bundle = Bundle()
        bundle.putString("type", type)
        twoFactorAuthDialog.arguments = bundle
        twoFactorAuthDialog.isCancelable = false
        twoFactorAuthDialog.show(supportFragmentManager, "twoFactorAuthDialog")
    }

    /**
     * Show Password Encryption Error Dialog
     */
    private fun errorResetMasterKey(){
        // After the user confirms the reset dialog, this relaunches LiveViewActivity in a fresh
        // task and finishes this screen. The process exits only after active Realm transactions
        // are cancelled.
        EncryptedSharedManager.resetDialog(this){
            val intent = Intent(this, LiveViewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            RealmTransactionMonitor.cancelActiveTransactions {
                Runtime.getRuntime().exit(0)
            }
        }
    }

    /**
     * Login Success UI
     */
    private fun updateUiWithUser() {
       Toast.makeText(applicationContext, getString(R.string.settings_login_message_success), Toast.LENGTH_LONG).show()
    }

    /**
     * Login Failed UI
     */
    private fun showLoginFailed(errorString: Int?) {
       Toast.makeText(applicationContext, getString(R.string.settings_login_message_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Resends the passcode with the stored token on an IO coroutine. A null response counts as
     * failure and any JSON response as sent; the toasts are posted to the main thread.
     */
    override fun onTwoFAResendLinkClicked() {
        CoroutineScope(Dispatchers.IO).launch {
            var response: JSONObject? = null
            val authToken = sharedPreferences.getString("token", "")
            if (authToken != null) {
                response = ApiRequest(authToken).resendPassCode()
            }
            runOnUiThread {
                if (response == null)
                    Toast.makeText(applicationContext, getString(R.string.settings_login_phase2_send_fail), Toast.LENGTH_LONG).show()
                else
                    Toast.makeText(applicationContext, getString(R.string.settings_login_phase2_send), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onTwoFACancelButtonClicked() {
        // The confirmation runs first. OK closes the passcode dialog and applies the reset, while
        // Cancel leaves the dialog open.
        val confirmDialog = ConfirmDialog.create(
            getString(R.string.settings_login_phase2_cancel),
            getString(R.string.liveview_dialog_yes),
            getString(R.string.liveview_dialog_no),
        )
        confirmDialog.setClickListener(object: ConfirmDialog.DialogListener {
            override fun onDialogClick(result: ConfirmStatus) {
                when(result) {
                    ConfirmStatus.OK -> {
                        twoFactorAuthDialog.dismiss()
                        sharedPreferences.edit().remove("token").apply()
                        PrivateLoginServers.isQrLoaded = false
                        if (settingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {

                            settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)

                            CameraInformation.getInstance().resetCameraInfo(0)
                        }
                    }
                    ConfirmStatus.Cancel -> { }
                    else -> { }
                }
            }
        })
       confirmDialog.show(supportFragmentManager, "confirmTwoFACancelDialogFragment")
    }

    /**
     * Verifies the passcode with the stored token off the main thread. A null token or passcode
     * returns silently and leaves the dialog as it is.
     */
    override fun onTwoFAButtonClicked(passCode: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            val token: String? = this@LoginActivity.sharedPreferences.getString("token", "")
            if (token == null)
                return@launch
            if (passCode == null) {
                return@launch
            }
            val result = TwoFactorAuthInfoDataSource().twoFAInformation(token, passCode)
            if (result is Result.Success) {
                //organization Setting Check
                if (PermissionState.isAllowLogin) {
                    // Extra permissions are fetched for the organization and stored together with
                    // the user information below.
                    val extraPermissions = ExtraPermissionRequest.requestExtraPermisssion(
                        result.data.organization_id,
                        result.data
                    )

                    // An is_checked of false keeps the dialog and token for another attempt;
                    // onDestroy clears the token if the activity closes before a checked result.
                    if (result.data.is_checked) {
                        isChecked = true
                        val shared_edit = sharedPreferences.edit()
                        // Skipped when empty, so a name saved earlier is not overwritten with an
                        // empty one.
                        if (organizationName != "")
                            shared_edit.putString("organization_name", organizationName)
                        if (binding.swKeepLoginSetting.isChecked) {
                            shared_edit.putBoolean("remember_password", true)
                            shared_edit.putString("username", binding.username.text.toString())
                            shared_edit.putString("password", binding.password.text.toString())
                        }
                        shared_edit.putString("userinfo_ID", result.data.uid)
                        shared_edit.putString("userinfo_Name", result.data.name)
                        shared_edit.putString("userinfo_Role", result.data.role)
                        shared_edit.putString(
                            "userinfo_Registered_at",
                            result.data.registered_at
                        )
                        shared_edit.apply()

                        UserInformationViewModel.updateUserInformation(
                            result.data,
                            extraPermissions
                        )
                        XacApplication.userAgentInfo.organizationID = result.data.organization_id.toString()
                        checkQrAuth(result.data.organization_id)
                        // This runs on an IO thread, so the toast is posted to the main thread.
                        runOnUiThread {
                            updateUiWithUser()
                        }

                        if(callingActivity != null)
                            setResult(Activity.RESULT_OK)
                        else{
                            val intent = Intent(this@LoginActivity, LiveViewActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            startActivity(intent)
                        }
                        saveLoginDate()
                        finish()
                    } else {
                        isChecked = false
                    }
                } else {
                    // A code-step login the organization does not allow gets the same reset as a
                    // none-type denial; the failure toast is posted to the main thread.
                    sharedPreferences.edit().remove("token").apply()
                    PrivateLoginServers.isQrLoaded = false
                    if (settingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {

                        settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)

                        CameraInformation.getInstance().resetCameraInfo(0)
                    }
                    UserInformationViewModel.deleteUserInformation()
                    PermissionState(null)
                    // Toasts must be shown from the main thread
                    runOnUiThread {
                        showLoginFailed(null)
                    }
                }
            } else if (result is Result.Error) {
                // A failed verification keeps the dialog open and shows the passcode error.
                isChecked = false
                runOnUiThread {
                    Toast.makeText(applicationContext, getString(R.string.settings_login_error_passcode), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a code-step login that never reached is_checked is reset here. A finished none-type
        // login or an accepted passcode keeps its token.
        if (!isLoginNoneType) {
            if (!isChecked) {
                sharedPreferences.edit().remove("token").apply()
                PrivateLoginServers.isQrLoaded = false
                if (settingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {

                    settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)

                    CameraInformation.getInstance().resetCameraInfo(0)
                }
            }
        }
    }


    /**
     * Change SwitchState Function
     */
    private fun changeSwitchState() {
        // Reacts only when the switch was just turned off while credentials are saved. Turning it
        // on, or off with nothing saved, does nothing.
        if (!binding.swKeepLoginSetting.isChecked && (isRemember)) {
            //off && before = on: popup display
            showLoginInfoDialog()
        }
    }


    /**
     * Show Login Information Remove Dialog
     */
    private fun showLoginInfoDialog(){
        // The switch stays off while the dialog is open; only the dialog's answer decides whether
        // it turns back on.
        binding.swKeepLoginSetting.isChecked = false
        // The labels are passed in the reverse order of onTwoFACancelButtonClicked, so the
        // deletion below runs on the Cancel status, the one paired with the yes label here.
        val confirmDialog = ConfirmDialog.create(getString(R.string.settings_login_del_description),
            getString(R.string.liveview_dialog_no),
            getString(R.string.liveview_dialog_yes)
        )
        confirmDialog.setClickListener(object: ConfirmDialog.DialogListener {
            override fun onDialogClick(result: ConfirmStatus) {
                when(result) {
                    ConfirmStatus.Cancel -> {
                        // Only the remember flag and the credentials are removed; the token and
                        // organization name stay.
                        sharedPreferences.edit().remove("remember_password").apply()
                        sharedPreferences.edit().remove("username").apply()
                        sharedPreferences.edit().remove("password").apply()
                    }
                    else ->{
                        // Any other answer turns the switch back on and keeps the saved
                        // credentials.
                        binding.swKeepLoginSetting.isChecked = true
                    }
                }
            }
        })
        confirmDialog.show(supportFragmentManager, "ConfirmLoginInfoDialogFragment")
    }
}

/**
 * Runs the block with the new text after every edit of the field.
 */
fun afterTextChanged(editText: EditText, afterTextChanged: (String) -> Unit) {
    editText.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}
