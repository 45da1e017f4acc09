/*
 * Shows the user's organizations as a checkmarked list and moves the session to a tapped
 * organization, then rebuilds the user data for it. A tap calls switchOrganization; a successful
 * switch wipes the stored user data, saves the new token and requests user information again. The
 * user information observer uses stateMachine to tell a switch reply from a plain refresh. After a
 * switch, handleLoginOption either opens a two-factor dialog, whose callbacks finish or undo the
 * switch, or applies the new data directly. The same screen also starts and stops the auto-upload
 * service and handles the bottom tab bar.
 */
package com.dordeza.UVCCameraXacti.ui.organization

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.widget.AdapterView.OnItemClickListener
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.TwoFactorAuthInfoDataSource
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.databinding.ActivityOrganizationSelectBinding
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModel
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModelFactory
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.BulkUploadAndDeleteManager
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.LoginOptionType
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.TwoFADialogResultListener
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.TwoFactorAuthDialog
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationView
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModel
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModelFactory
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.CustomSimpleAdapter
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.UVCCameraXacti.view.SettingActivity
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

import dmax.dialog.SpotsDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the result listener of the two-factor dialog it opens, so the pass code, resend and
 * cancel actions of that dialog come back into this activity.
 */
class OrganizationSwitchActivity : AppCompatActivity(), TwoFADialogResultListener {
    companion object {
        private const val TAG = "OrganizationSwitchActivity"
        private const val DEBUG = false
    }

    /**
     * Marks whether the next user information reply follows a switch. It is advanced on every
     * switch reply and reset on every plain refresh.
     */
    private val stateMachine = StateMachine()
    /**
     * Created at most once by initAutoUploadService. When it is null, clearAutoUploadObjects does
     * nothing and the next resume builds a new one.
     */
    private var autoUploadService: AutoUploadService? = null
    private var itemCtrlViewModel: ItemCtrlViewModel? = null

    internal lateinit var waitingDialog: AlertDialog
    internal lateinit var mSettingManager: SettingManager
    private lateinit var binding: ActivityOrganizationSelectBinding
    internal lateinit var sharedPreferences: SharedPreferences

    private lateinit var userInformationViewModel: UserInformationViewModel
    private lateinit var switchOrganizationViewModel: SwitchOrganizationViewModel
    private lateinit var cameraListViewModel: CameraListViewModel
    internal lateinit var twoFactorAuthDialog: TwoFactorAuthDialog


    /**
     * The organization id and token to switch back to if the user cancels two-factor entry. It is
     * filled only in the two-factor branch of handleLoginOption.
     */
    private var savedState: SavedState?=null
    /**
     * Holds the token from before the latest successful switch. handleLoginOption copies it into
     * savedState so a cancel can reuse the old session.
     */
    private var lastToken: String? =""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSettingManager = SettingManager(this)

        // The same spinner is shown at start-up and on every tap. It is dismissed by the camera
        // list reply, a switch error, or the end of two-factor entry.
        waitingDialog = SpotsDialog(this, getString(R.string.liveview_dialog_title_wait)) as AlertDialog

        binding = ActivityOrganizationSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val organizationListView = binding.organizationList

        sharedPreferences = EncryptedSharedManager.create(applicationContext)

        // ViewModels initialization
        userInformationViewModel = ViewModelProvider(
            this,
            UserInformationViewModelFactory()
        )[UserInformationViewModel::class.java]

        cameraListViewModel = ViewModelProvider(
            this,
            CameraListViewModelFactory()
        )[CameraListViewModel::class.java]

        // The camera list request is made only after user information arrives. This reply ends the
        // waiting spinner and caches the serials, for example "S1,S2" for two cameras. An empty
        // list leaves the cached value untouched.
        cameraListViewModel.cameraListResult.observe(this) { cameraListResult ->
            cameraListResult ?: return@observe

            runOnUiThread {
                waitingDialog.dismiss()
            }

            cameraListResult.success?.let { result ->
                val cameraList =
                    result.cameraList.items.map { it.camera_serial }.toList()
                if (cameraList.isNotEmpty()) {
                    val camera = cameraList.joinToString(",")
                    val sharedPreferences = EncryptedSharedManager.create(applicationContext)
                    sharedPreferences.edit {
                        putString("cameraList", camera)
                    }
                }
            }
        }

        // This first fetch fills the organization list. With an empty token nothing is checked, so
        // any tap is treated as a switch.
        sharedPreferences.getString("token", "")?.let { token ->
            userInformationViewModel.userInformation(token)
        }

        // The same observer serves start-up, resume, tap refreshes and the fetch made after a
        // switch. Its branches depend on stateMachine rather than on which request was sent.
        userInformationViewModel.userInformationResult.observe(this@OrganizationSwitchActivity, Observer { userInformationResult ->
            userInformationResult ?: return@Observer

            userInformationResult.error?.let {
                showSwitchOrganizationFailedMessage(R.string.settings_login_tfa_organization_switch_message_error)
                return@Observer
            }

            // An auth failure drops the stored token and the QR flag, and forces the input back to
            // XBP_CAMERA so camera state from this session is reset. Unlike a plain error, it also
            // deletes the cached user information.
            userInformationResult.authError?.let {
                sharedPreferences.edit().remove("token").apply()
                PrivateLoginServers.isQrLoaded = false
                if (mSettingManager.smartPhoneInput != SettingManager.SmartPhoneInput.XBP_CAMERA) {
                    mSettingManager.smartPhoneInput = SettingManager.SmartPhoneInput.XBP_CAMERA
                    CameraInformation.getInstance().resetCameraInfo(0)
                }

                UserInformationViewModel.deleteUserInformation()
                showSwitchOrganizationFailedMessage(R.string.settings_login_tfa_organization_switch_message_error)
                return@Observer
            }

            userInformationResult.success?.let { success ->
                if (stateMachine.getCurrentState() == State.SWITCH_EXECUTED && stateMachine.getCurrentState() != State.TWO_FACTOR_CANCELED) {
                    CoroutineScope(Dispatchers.Main).launch {
                        withContext(Dispatchers.IO) {
                            PrivateLoginServers.judgeQrForLogin(success.organization_id)
                        }
                        if (mSettingManager.isRequiredLoginEnabled) {
                            val intent = Intent(this@OrganizationSwitchActivity, LoginActivity::class.java)
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            startActivity(intent)
                            finish()
                            return@launch
                        }
                        handleLoginOption(success)
                    }
                } else {
                    // On a plain refresh the list, stored profile and permissions are rebuilt from
                    // the reply, and the camera list is fetched with the current token.
                    stateMachine.reset()
                    updateOrganizationList(success)
                    updateUserInfo(success)
                    updatePermissions(success)

                    sharedPreferences.getString("token", "")?.let { token ->
                        cameraListViewModel.cameras(token)
                    }

                    setResult(RESULT_OK)
                }
            }
        })

        switchOrganizationViewModel = ViewModelProvider(
            this,
            SwitchOrganizationViewModelFactory()
        )[SwitchOrganizationViewModel::class.java]
        switchOrganizationViewModel.switchOrganizationResult.observe(
            this
        ) { switchOrganizationResult ->
            stateMachine.executeSwitch()

            switchOrganizationResult ?: return@observe

            switchOrganizationResult.success?.let { success ->
                val successTokenJson = Gson().toJson(success.token) ?: return@observe

                // Every trace of the old organization is cleared before the new token is written,
                // so nothing from it leaks into the new session.
                WebRtc.getInstance().finalize()
                /** Remove all UserInformation */
                UserInformationViewModel.deleteUserInformation()
                //Delete Auto Upload Files and Objects
                clearAutoUploadByLogout()
                /** Reset all information about User */
                XacApplication.userAgentInfo.organizationID = "0"
                Rtmp.getInstance().rtmpPermission = false
                PermissionState(null)
                mSettingManager.setLoginDate("")
                sharedPreferences.edit().remove("cameraList").apply()
                sharedPreferences.edit().remove("organization_name").apply()
                sharedPreferences.edit().remove("userinfo_ID").apply()
                sharedPreferences.edit().remove("userinfo_Name").apply()
                sharedPreferences.edit().remove("userinfo_Role").apply()
                sharedPreferences.edit().remove("userinfo_Registered_at").apply()

                // The old token must be read before the remove that follows. After apply() the
                // in-memory preferences already return the default "".
                lastToken = sharedPreferences.getString("token", "")
                sharedPreferences.edit().remove("token").apply()
                //qr off
                PrivateLoginServers.isQrLoaded = false
                mSettingManager.remove("allowSmartphoneCameraSerials")
                if (mSettingManager.smartPhoneInput != SettingManager.SmartPhoneInput.XBP_CAMERA) {
                    mSettingManager.smartPhoneInput = SettingManager.SmartPhoneInput.XBP_CAMERA
                    CameraInformation.getInstance().resetCameraInfo(0)
                }

                // Store the new token
                sharedPreferences.edit {
                    putString("token", successTokenJson)
                }

                // The just-written token is read back, because edit {} applies to memory at once.
                // The resulting reply goes down the switch branch of the user information
                // observer.
                sharedPreferences.getString("token", "")?.let { token ->
                    userInformationViewModel.userInformation(token)
                }
            } ?: switchOrganizationResult.error?.let {
                // On a failed switch the error is a string resource id shown as a toast. The
                // current session is then logged out and cleared on the IO thread, and the user is
                // sent to login or settings.
                showSwitchOrganizationFailedMessage(it)
                runOnUiThread {
                    waitingDialog.dismiss()
                }
                CoroutineScope(Dispatchers.IO).launch {
                    sharedPreferences.getString("token", "")?.let { token ->
                        ApiRequest(token).logout()

                        XacApplication.userAgentInfo.organizationID = "0"
                        Rtmp.getInstance().rtmpPermission = false
                        PermissionState(null)
                        mSettingManager.setLoginDate("")
                        sharedPreferences.edit().remove("cameraList").apply()
                        sharedPreferences.edit().remove("organization_name").apply()
                        sharedPreferences.edit().remove("userinfo_ID").apply()
                        sharedPreferences.edit().remove("userinfo_Name").apply()
                        sharedPreferences.edit().remove("userinfo_Role").apply()
                        sharedPreferences.edit().remove("userinfo_Registered_at").apply()
                        sharedPreferences.edit().remove("token").apply()
                        /** Turned qr off */
                        PrivateLoginServers.isQrLoaded = false
                        mSettingManager.remove("allowSmartphoneCameraSerials")
                        if (mSettingManager.smartPhoneInput != SettingManager.SmartPhoneInput.XBP_CAMERA) {
                            mSettingManager.smartPhoneInput = SettingManager.SmartPhoneInput.XBP_CAMERA
                            CameraInformation.getInstance().resetCameraInfo(0)
                        }
                    }
                    /**
                     * Ensure we stop listening to all objects changes in Realm
                     * when logout.
                     */
                    withContext(Dispatchers.Main) {
                        clearAutoUploadObjects()
                    }

                    // Requiring login decides whether the user lands on the login screen or back
                    // on settings after the forced logout.
                    val activity: Class<out AppCompatActivity?> = if (mSettingManager.isRequiredLoginEnabled) {
                        LoginActivity::class.java
                    } else {
                        SettingActivity::class.java
                    }
                    val intent = Intent(this@OrganizationSwitchActivity, activity)
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    finish()
                }
            }
        }

        organizationListView.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                val adapter = organizationListView.adapter as? CustomSimpleAdapter
                // A missing adapter gives -1, so every tap proceeds. With rows [A ✓, B], tapping
                // position 0 is ignored and tapping 1 starts a switch.
                val checkedPosition = adapter?.data?.indexOfFirst { it["checked"] == "✓" } ?: -1
                if (checkedPosition == position) return@OnItemClickListener

                runOnUiThread {
                    waitingDialog.show()
                }

                val organizations_name_list =
                    userInformationViewModel.userInformationResult.value?.success?.organizations_name_list

                sharedPreferences.getString("token", "")?.let { token ->
                    if (organizations_name_list != null && position < organizations_name_list.size) {
                        switchOrganizationViewModel.switchOrganization(
                            token,
                            organizations_name_list[position].id
                        )
                    } else {
                        userInformationViewModel.userInformation(token)
                    }
                }
            }
        runOnUiThread {
            waitingDialog.show()
        }

        /**
         * Handle when user back to main screen
         */
        binding.toolbarNavText.setOnClickListener {
            // Auto-upload listeners are dropped before leaving, so no Realm listeners stay bound
            // to this finished activity.
            clearAutoUploadObjects()
            finish()
        }
    setTabListeners()
    }

    /**
     * A row is checked when its name equals the current organization name. If two organizations
     * share that name, both rows are checked, and click handling uses the first one.
     */
    private fun updateOrganizationList(userInformationView: UserInformationView) {
        val organizationList = userInformationView.organizations_name_list
        val organizationName = userInformationView.organization_name // Retrieve the organization name
        val organizationListView = binding.organizationList

        val data = organizationList.map {
            mapOf("item" to it.name, "checked" to if (it.name == organizationName) "✓" else "")
        }
        val adapter = CustomSimpleAdapter(
            this,
            data,
            R.layout.layout_popup_list,
            arrayOf("checked", "item"),
            intArrayOf(R.id.item_checked, R.id.item)
        )
        organizationListView.adapter = adapter
    }

    /**
     * Saves the profile under the same keys that a switch or logout removes, and sets the
     * organization id on the shared user agent. The QR check runs in the background without being
     * awaited.
     */
    private fun updateUserInfo(userInformationView: UserInformationView) {
        sharedPreferences.edit {
            putString("organization_name", userInformationView.organization_name)
            putString("userinfo_ID", userInformationView.uid)
            putString("userinfo_Name", userInformationView.name)
            putString("userinfo_Role", userInformationView.role)
            putString("userinfo_Registered_at", userInformationView.registered_at)
        }
        XacApplication.userAgentInfo.organizationID = userInformationView.organization_id.toString()

        CoroutineScope(Dispatchers.IO).launch {
            PrivateLoginServers.judgeQrForLogin(userInformationView.organization_id)
        }
    }

    /**
     * Live-and-VOD needs both flags, while WebRTC needs either live or SFU. For example,
     * live=false, sfu=true shows the WebRTC menu but hides live-and-VOD.
     */
    private fun updatePermissions(userInformationView: UserInformationView) {
        Rtmp.getInstance().rtmpPermission = userInformationView.is_allow_rtmp
        val isWebRtcAllowed =
            userInformationView.is_allow_live_support || userInformationView.is_allow_live_sfu_support
        val webRtc = WebRtc.getInstance()
        webRtc.isLiveAndVodMenuShow = userInformationView.is_allow_live_support && userInformationView.is_allow_vod_support
        webRtc.isLiveAndVodSupport = userInformationView.is_allow_live_support && userInformationView.is_allow_vod_support
        webRtc.isWebRtcMenuShow = isWebRtcAllowed
        webRtc.isWebRtcSupport = isWebRtcAllowed
    }

    /**
     * Runs after a switch once user information for the new token arrives. Email or SMS code
     * options require a pass code first; "none" applies the new data directly.
     */
    fun handleLoginOption(success: UserInformationView){
        val checked=success.actual_login_option_type==LoginOptionType.codeEmail.type||success.actual_login_option_type==
                LoginOptionType.codeSms.type
        when(checked){
            true -> {
                // Asks the server to send a code now, since the dialog opened below waits for it.
                CoroutineScope(Dispatchers.IO).launch {
                    sharedPreferences.getString("token", "")?.let { ApiRequest(it).resendPassCode() }
                }
        val adapter = binding.organizationList.adapter as? CustomSimpleAdapter
        if (adapter != null) {
            // The list has not been rebuilt on the switch path yet, so the checked row is still
            // the organization switched away from. Together with lastToken, that is what a cancel
            // restores.
            val checkedPosition = adapter.data.indexOfFirst { it["checked"] == "✓" }

            if (checkedPosition != -1 && checkedPosition < success.organizations_name_list.size) {
                val item = success.organizations_name_list[checkedPosition]
                savedState = SavedState(item.id, lastToken)
            } else {
                LogUtil.e(TAG, "No item is checked or checked position is out of bounds")
            }
        } else {
            LogUtil.e(TAG, "OrganizationList adapter is not a CustomSimpleAdapter")
        }
        showTwoFAInputDialog(success.actual_login_option_type)
    }
                        false->{
                            when(success.actual_login_option_type){
                                LoginOptionType.inherit.type -> TODO("unsupported")
                                // Without two-factor entry, the switch completes here, in the same
                                // way as a plain refresh in the user information observer.
                                LoginOptionType.none.type ->{
                                    updateOrganizationList(success)
                                    updateUserInfo(success)
                                    updatePermissions(success)

                                    CoroutineScope(Dispatchers.Main).launch {
                                        // Pending uploads are cancelled before the camera list for
                                        // the new organization is requested.
                                        UploadControlHelper.getInstance().handleUploadCancellation()

                                        val token = sharedPreferences.getString("token", "")
                                        if (token != null) {
                                            cameraListViewModel.cameras(token)
                                        }
                                        setResult(RESULT_OK)
                                    }

                                }
                                else -> TODO("unsupported")
                            }
                        }

            }
        }



    override fun onDestroy() {
        super.onDestroy()
        // Clearing the store drops every ViewModel owned by this activity along with their
        // observers.
        viewModelStore.clear()
    }

    private fun setTabListeners() {
        // The settings tab is highlighted because this screen is reached from settings. The other
        // tabs release auto-upload listeners, then open their screen and finish this one.
        binding.bottomBar.layoutTabItemctrl.orientation=LinearLayout.VERTICAL
        binding.bottomBar.layoutTabSetting.orientation=LinearLayout.VERTICAL
        binding.bottomBar.layoutTabLiveview.orientation=LinearLayout.VERTICAL
        binding.bottomBar.ivTabSetting.setImageResource(R.drawable.settings_blue)
        binding.bottomBar.tvTabSetting.setTextColor(Color.parseColor("#0099FF"))

        binding.bottomBar.layoutTabItemctrl.setOnClickListener {
            LogUtil.d(TAG, "Itemctrl Tab Clicked")
            clearAutoUploadObjects()
            val intent = Intent(this, ItemCtrlActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            this.startActivity(intent)
            finish()
        }

        binding.bottomBar.layoutTabLiveview.setOnClickListener {
            LogUtil.d(TAG, "Liveview Tab Clicked")
            clearAutoUploadObjects()
            val intent = Intent(this, LiveViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            this.startActivity(intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // The bulk selection maps are shared objects, so selections made elsewhere are discarded
        // whenever this screen comes to the front.
        clearBulkUploadAndDeleteList()
        // Every resume refreshes user information, which rebuilds the list unless a switch reply
        // is pending.
        sharedPreferences.getString("token", "")?.let { token ->
            userInformationViewModel.userInformation(token)
        }

        executeAutoUpload()
    }

    /**
     * Posts to the UI thread so the IO-thread error path can call it.
     */
    private fun showSwitchOrganizationFailedMessage(strId: Int) {
        runOnUiThread {
            Toast.makeText(
                applicationContext,
                getString(strId),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    /**
     * Reads the plain "appsettings" file, not the encrypted preferences. The flag defaults to off.
     */
    private fun isAutoUpload() = getSharedPreferences("appsettings", MODE_PRIVATE).getBoolean("AutoUpload", false)

    private fun initAutoUploadService() {
        // The null check keeps a resume from building a second service while one exists. After
        // clearAutoUploadObjects, the next resume builds a fresh one.
        if (autoUploadService == null) {
            itemCtrlViewModel = ViewModelProvider(
                this,
                ItemCtrlViewModelFactory()
            )[ItemCtrlViewModel::class.java]

            itemCtrlViewModel?.let {
                autoUploadService = AutoUploadService(this, it)
            }
            // The token is set before observeRealm, so uploads that start from Realm changes
            // already carry it.
            autoUploadService?.setToken()
            autoUploadService?.observeRealm()

            itemCtrlViewModel?.uploadResult?.removeObservers(this)
            itemCtrlViewModel?.uploadResult?.observe(this) { uploadResult ->
                uploadResult ?: return@observe
                //if stop upload function is triggered, do not retry upload.
                if (uploadResult.error?.exception is BadRequestException || uploadResult.error?.exception is UnauthorizedException) {
                    return@observe
                }
                // A null exception message becomes "null", which is not "Canceled", so such an
                // error is still retried. Only errors that carry a file name can be retried.
                if (uploadResult.error?.exception?.message.toString() != "Canceled") {
                    uploadResult.error?.let {
                        autoUploadService?.retryOneFileUpload(it.fileName)
                    }
                }
            }
        }
    }

    /**
     * Runs only when auto-upload is on, so switching with it off leaves any queued files in place.
     */
    private fun clearAutoUploadByLogout() {
        if (isAutoUpload()) {
            clearAutoUpload()
        }
    }

    private fun clearAutoUpload() {
        //Delete Auto Upload Files and Objects
        UploadObjects.deleteAutoUploadFilesList()

        /**
         * Stop Auto-Upload execution Logic.
         */
        UploadObjects.stopUploadAllFilesTask()

        clearAutoUploadObjects()
    }

    /**
     * Removes both the UploadObjects listeners and every Realm listener, then drops the service so
     * initAutoUploadService can rebuild it.
     */
    fun clearAutoUploadObjects() {
        if (autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

    private fun clearBulkUploadAndDeleteList() {
        BulkUploadAndDeleteManager.selectedItemsMap.clear()
        BulkUploadAndDeleteManager.unUploadedItemsMap.clear()
        BulkUploadAndDeleteManager.uploadedItemsMap.clear()
    }
    /**
     * The dialog cannot be dismissed by back or an outside tap. It closes only through pass code
     * success or a confirmed cancel.
     */
    private fun showTwoFAInputDialog(type: String) {
        twoFactorAuthDialog = TwoFactorAuthDialog()
        twoFactorAuthDialog.isCancelable = false
        val bundle = Bundle().apply {
            putString("type", type)
            putString("buttonText", getString(R.string.settings_login_tfa_organization_switch_action))
        }
        twoFactorAuthDialog.arguments = bundle
        twoFactorAuthDialog.show(supportFragmentManager, "twoFactorAuthDialog")
        }
    override fun onTwoFAResendLinkClicked() {
        CoroutineScope(Dispatchers.IO).launch {
            // The response is null when no token is stored or when resendPassCode yields null, and
            // either case shows the send-failure toast.
            val response = sharedPreferences.getString("token", "")
                ?.let { ApiRequest(it).resendPassCode() }
            runOnUiThread {
                Toast.makeText(
                    applicationContext,
                    if (response == null) {
                        getString(R.string.settings_login_phase2_send_fail)
                    } else {
                        getString(R.string.settings_login_phase2_send)
                    },
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    override fun onTwoFACancelButtonClicked() {
        val confirmDialog = ConfirmDialog.create(
            getString(R.string.settings_login_tfa_organization_switch_cancel),
            getString(R.string.liveview_dialog_yes),
            getString(R.string.liveview_dialog_no)
        )
        confirmDialog.setClickListener(object : ConfirmDialog.DialogListener {
            override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                if (status == ConfirmDialog.ConfirmStatus.OK) {
                    runOnUiThread {
                        twoFactorAuthDialog.dismiss()
                        waitingDialog.dismiss()

                        // Cancelling reuses savedState to switch back with the old token to the
                        // previous organization. If savedState was never set, the user stays on
                        // the new organization.
                        stateMachine.cancelTwoFactor()
                        savedState?.let { state ->
                            state.token?.let { switchOrganizationViewModel.switchOrganization(it, state.id) }
                        }
                    }
                }
            }
        })
        confirmDialog.show(supportFragmentManager, "confirmTwoFACancelDialogFragment")
    }

    /**
     * Runs on the IO thread and needs both a stored token and a pass code. If the server reports
     * is_checked as false, nothing happens and the dialog stays open.
     */
    override fun onTwoFAButtonClicked(passCode: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            sharedPreferences.getString("token","")?.let { token ->
                passCode?.let { code ->
                    val response = TwoFactorAuthInfoDataSource().twoFAInformation(token, code)
                    when (response) {
                        is Result.Success -> {
                            if (response.data.is_checked) {
                                //updateOrganization,updateUserInfo,updatePermissions
                                val userInformationView =
                                    with(response.data) {
                                        // The arguments are positional, so they must follow the
                                        // order of UserInformationView's constructor. The false
                                        // literals fill the fields that this reply does not carry.
                                        UserInformationView(
                                            uid,
                                            name,
                                            role,
                                            registered_at,
                                            organization_id,
                                            sms_number_last4,
                                            sms_validated_at,
                                            login_option_type,
                                            actual_login_option_type,
                                            is_checked,
                                            is_allow_live_support,
                                            is_allow_live_sfu_support,
                                            is_allow_live_p2p,
                                            is_allow_vod_support,
                                            false,
                                            false,
                                            false,
                                            is_allow_super_zoom,
                                            is_allow_smart_control,
                                            is_allow_grouping,
                                            is_allow_rtmp,
                                            false,
                                            false,
                                            false,
                                            organization_name,
                                            organizations_name_list
                                        )
                                    }
                                // Only the list update touches views, so it is posted to the UI
                                // thread. The preference and permission updates run on the IO
                                // thread.
                                runOnUiThread {
                                    updateOrganizationList(userInformationView)
                                }
                                updateUserInfo(userInformationView)
                                updatePermissions(userInformationView)

                                CoroutineScope(Dispatchers.Main).launch {
                                    // Pending uploads are cancelled before the dialogs close,
                                    // which completes the switch in the same way as the
                                    // no-two-factor branch.
                                    UploadControlHelper.getInstance().handleUploadCancellation()
                                    twoFactorAuthDialog.dismiss()
                                    waitingDialog.dismiss()
                                    cameraListViewModel.cameras(token)
                                    setResult(RESULT_OK)
                                }
                            }
                        }

                        is Result.Error -> {
                            runOnUiThread {
                                Toast.makeText(
                                    applicationContext,
                                    getString(R.string.settings_login_error_passcode),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * id is the organization to return to and token is the session token from before the switch.
     * The token may be null if none was stored.
     */
    data class SavedState(
        val id: Int, val token: String?,
    )

}
