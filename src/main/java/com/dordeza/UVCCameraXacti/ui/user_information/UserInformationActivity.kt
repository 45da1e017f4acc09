/*
 * Shows the signed-in user's account details, with a back arrow to settings, and fetches them
 * through the view model using the token kept in encrypted preferences. onCreate opens those
 * preferences and registers the result observer before it sends the request, so every result
 * reaches an observer that can update the views. A successful result fills the views and is cached
 * under userinfo_ keys. A plain error falls back to that cache, and an auth error clears the
 * session on an IO coroutine. On each resume, auto upload is set up once if its setting is on, and
 * leaving for settings removes its listeners.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.AppConfig
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityUserInformationBinding
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.DateUtils
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import com.dordeza.UVCCameraXacti.view.SettingActivity
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import java.security.KeyStoreException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the view model that supplies user details, plus the auto-upload objects that are built on
 * demand while this screen is in front.
 */
class UserInformationActivity : AppCompatActivity() {
    private val TAG: String = "UserInformationActivity"

    /**
     * Every LogUtil call in this class is guarded by this flag, so nothing is logged while it is
     * false.
     */
    private var DEBUG: Boolean = false
    private lateinit var userInformationViewModel: UserInformationViewModel
    /**
     * Stays null until initAutoUploadService runs, and is then reused for the upload result
     * observer.
     */
    private var itemCtrlViewModel: ItemCtrlViewModel? = null
    /**
     * Being non-null marks that the upload observers are registered; clearAutoUploadObjects sets
     * it back to null so the next onResume can rebuild them.
     */
    private var autoUploadService: AutoUploadService? = null

    private lateinit var binding: ActivityUserInformationBinding
    internal lateinit var settingManager: SettingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserInformationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Created before any observer is registered, because the success and auth-error branches
        // both read it.
        settingManager = SettingManager(this)

        val toolbar: Toolbar = binding.toolbar
        val user_id: TextView = binding.userId
        val user_name: TextView = binding.userName
        val user_role: TextView = binding.userRole
        val user_registered_at: TextView = binding.userRegisteredAt
        val loading: ProgressBar = binding.loading
        val label_camera_name: TextView = binding.labelCameraName
        val camera_name: TextView = binding.cameraName
        val label_uuid: TextView = binding.labelUuid
        val uuid: TextView = binding.uuid
        val label_serial: TextView = binding.labelSerial
        val serial: TextView = binding.serial

        //set the toolbar title and use the toolbar as the action bar
        toolbar.setTitle(R.string.page_title_user_information)

        setSupportActionBar(toolbar)

        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar

        // Show the "<" icon button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
            // The arrow goes through moveToSettingsActivity, so the auto-upload listeners are
            // removed before settings opens.
            toolbar.setNavigationOnClickListener { this.moveToSettingsActivity() }
        }

        userInformationViewModel = ViewModelProvider(this, UserInformationViewModelFactory())
            .get(UserInformationViewModel::class.java)

        // Only logs when a form state arrives; the state value itself is not used.
        userInformationViewModel.userInformationFormState.observe(this, Observer {
            val userInformationState = it ?: return@Observer
            if (DEBUG) LogUtil.d(TAG, "form observe")
        })

        // Stays null if the keystore fails, and every later use is null-safe. In that case no
        // token is sent, nothing is cached, and recovery is left to the reset dialog.
        var sharedPreferences: SharedPreferences? = null
        try {
            sharedPreferences = EncryptedSharedManager.create(applicationContext)

        } catch(keystore: KeyStoreException) {
            if (DEBUG) LogUtil.w(TAG, "KeyStoreException occurred", keystore)
            errorResetMasterKey()
        }

        // The success, authError and error checks are separate ifs, so a result with more than one
        // field set runs each matching branch in turn.
        userInformationViewModel.userInformationResult.observe(this, Observer {
            val userInformationResult = it ?: return@Observer
            if (DEBUG) LogUtil.d(TAG, "result observe result : $userInformationResult")
            //hide loading bar
            loading.setVisibility(View.GONE)

            if (userInformationResult.success != null) {
                //set save user_information data
                user_id.setText(userInformationResult.success.uid)
                user_name.setText(userInformationResult.success.name)
                // Turns the server role code into a localized label; an unknown code leaves the
                // role view as it was.
                when (userInformationResult.success.role) {
                    "VIEWER" -> {
                        user_role.setText(getString(R.string.settings_user_role_VIEWER))
                    }
                    "USER_ADMIN" -> {
                        user_role.setText(getString(R.string.settings_user_role_USER_ADMIN))
                    }
                    "ADMIN" -> {
                        user_role.setText(getString(R.string.settings_user_role_ADMIN))
                    }
                    "STAFF" -> {
                        user_role.setText(getString(R.string.settings_user_role_STAFF))
                    }
                    "OPERATOR" -> {
                        user_role.setText(getString(R.string.settings_user_role_OPERATOR))
                    }
                    "MANAGER" -> {
                        user_role.setText(getString(R.string.settings_user_role_MANAGER))
                    }
                    else -> {
                    }
                }
                // When the string does not match the pattern and no date comes back, setText
                // receives null and the view shows no date.
                val user_registered_date = DateUtils.stringToDate(userInformationResult.success.registered_at, "yyyy-MM-dd HH:mm:ss")
                user_registered_at.setText(user_registered_date?.let { DateUtils.formatLabel(it) })
                // The camera rows are hidden while the input is the XBP camera or no allowed
                // serial is selected. Otherwise the device model and serial are shown, and the
                // uuid is filled in but kept hidden.
                if (settingManager.getSmartPhoneInput() == SettingManager.SmartPhoneInput.XBP_CAMERA || settingManager.getSelectedAllowInCameraSerial().isBlank()) {
                    label_camera_name.setVisibility(View.GONE)
                    label_serial.setVisibility(View.GONE)
                    label_uuid.setVisibility(View.GONE)
                    camera_name.setVisibility(View.GONE)
                    serial.setVisibility(View.GONE)
                    uuid.setVisibility(View.GONE)
                } else {
                    camera_name.setText(Build.MODEL)
                    camera_name.setVisibility(View.VISIBLE)
                    label_camera_name.setVisibility(View.VISIBLE)
                    val appConfig = AppConfig(this)
                    val smartphoneUuid: String = appConfig.uuid
                    serial.setText(settingManager.getSelectedAllowInCameraSerial())
                    serial.setVisibility(View.VISIBLE)
                    label_serial.setVisibility(View.VISIBLE)
                    uuid.setText(smartphoneUuid)
                    uuid.setVisibility(View.GONE)
                    label_uuid.setVisibility(View.GONE)
                }

                // Caches the fetched details so the error branch below can show them when a later
                // request fails; apply saves without blocking the UI thread.
                val editor = sharedPreferences?.edit()
                editor?.putString("userinfo_ID", userInformationResult.success.uid)
                editor?.putString("userinfo_Name", userInformationResult.success.name)
                editor?.putString("userinfo_Role", userInformationResult.success.role)
                editor?.putString("userinfo_Registered_at", userInformationResult.success.registered_at)
                editor?.apply()
            }

            if (userInformationResult.authError != null) {
                //hide loading bar
                loading.setVisibility(View.GONE)
                // WebRTC is torn down and the stored user information deleted on the main thread
                // before the background cleanup starts.
                WebRtc.getInstance().finalize()
                UserInformationViewModel.deleteUserInformation()
                // The logout call and the preference clearing run off the main thread. Because
                // getString is given a non-null default, the block runs whenever the preferences
                // opened, even when no token is stored.
                CoroutineScope(Dispatchers.IO).launch {
                    sharedPreferences?.getString("token", "")?.let {
                        ApiRequest( it ).logout()
                        XacApplication.userAgentInfo.organizationID = "0"
                        Rtmp.getInstance().rtmpPermission = false
                        // Each key is removed with its own apply. The token is removed last, after
                        // logout has already received it.
                        sharedPreferences.edit().remove("cameraList").apply()
                        sharedPreferences.edit().remove("organization_name").apply()
                        sharedPreferences.edit().remove("userinfo_ID").apply()
                        sharedPreferences.edit().remove("userinfo_Name").apply()
                        sharedPreferences.edit().remove("userinfo_Role").apply()
                        sharedPreferences.edit().remove("userinfo_Registered_at").apply()
                        sharedPreferences.edit().remove("token").apply()
                        PrivateLoginServers.isQrLoaded = false
                        // Camera input is switched back to the XBP camera, and camera info is
                        // reset with index 0, only when another input was selected.
                        settingManager.remove("allowSmartphoneCameraSerials")
                        if (settingManager.getSmartPhoneInput() !== SettingManager.SmartPhoneInput.XBP_CAMERA) {
                            settingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA)
                            CameraInformation.getInstance().resetCameraInfo(0)
                        }
                    }
                }


            }

            // Fills the views from the cache written by the success branch. Keys that were never
            // cached show as empty strings.
            if (userInformationResult.error != null) {
                //show saved user_information data
                user_id.setText(sharedPreferences?.getString("userinfo_ID", ""))
                user_name.setText(sharedPreferences?.getString("userinfo_Name", ""))
                // Uses the same role-to-label mapping as the success branch, so both paths show
                // the same text for a given role.
                sharedPreferences?.getString("userinfo_Role", "")?.let {
                    when (it) {
                        "VIEWER" -> {
                            user_role.setText(getString(R.string.settings_user_role_VIEWER))
                        }
                        "USER_ADMIN" -> {
                            user_role.setText(getString(R.string.settings_user_role_USER_ADMIN))
                        }
                        "ADMIN" -> {
                            user_role.setText(getString(R.string.settings_user_role_ADMIN))
                        }
                        "STAFF" -> {
                            user_role.setText(getString(R.string.settings_user_role_STAFF))
                        }
                        "OPERATOR" -> {
                            user_role.setText(getString(R.string.settings_user_role_OPERATOR))
                        }
                        "MANAGER" -> {
                            user_role.setText(getString(R.string.settings_user_role_MANAGER))
                        }                    }
                }
                val user_registered_date = sharedPreferences?.getString("userinfo_Registered_at", "")
                    ?.let { DateUtils.stringToDate(it, "yyyy-MM-dd HH:mm:ss") }
                user_registered_at.setText(user_registered_date?.let { DateUtils.formatLabel(it) })
                // The error is a string resource id, resolved with getString only for logging.
                if (DEBUG) LogUtil.d(TAG, getString(userInformationResult.error))
            }
        })

        //show loading bar
        loading.setVisibility(View.VISIBLE)
        // The request is sent only after the observers above exist; if the preferences failed to
        // open, it is never sent.
        sharedPreferences?.getString("token", "")
            ?.let { userInformationViewModel.userInformation(it) }
    }

    /**
     * Shows the reset dialog. Its callback starts LiveViewActivity in a fresh task, finishes this
     * screen, and exits the process with code 0 only after active Realm transactions are
     * cancelled.
     */
    private fun errorResetMasterKey() {

        EncryptedSharedManager.resetDialog(this) {
            val intent = Intent(this@UserInformationActivity, LiveViewActivity::class.java)
            intent.flags = Intent
                .FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()

            // Cancels any active transactions and exits.
            RealmTransactionMonitor.cancelActiveTransactions {
                Runtime.getRuntime().exit(0)
            }
        }
    }

    /**
     * Checked on every resume, so turning auto upload on in settings takes effect when the user
     * comes back here.
     */
    override fun onResume() {
        super.onResume()
        executeAutoUpload()
    }

    override fun onPause() {
        super.onPause()
        // A finishing screen lets go of the listeners here, before the screen below resumes and
        // attaches its own.
        if (isFinishing) clearAutoUploadObjects()
    }

    override fun onDestroy() {
        clearAutoUploadObjects()
        super.onDestroy()
    }

    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    /**
     * Reads the plain "appsettings" preferences, not the encrypted ones; a missing flag counts as
     * off.
     */
    private fun isAutoUpload() : Boolean {
        val pref: SharedPreferences = getSharedPreferences("appsettings",
                Context.MODE_PRIVATE
        )
        return pref.getBoolean("AutoUpload", false)
    }

    /**
     * The null check keeps repeated resumes from building a second service or adding duplicate
     * observers. setToken is called before observeRealm.
     */
    private fun initAutoUploadService() {
        if (autoUploadService == null) {
            itemCtrlViewModel = ViewModelProvider(this, ItemCtrlViewModelFactory())
                .get(ItemCtrlViewModel::class.java)
            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!)

            autoUploadService!!.setToken()

            autoUploadService!!.observeRealm()

            // Bad request and unauthorized errors are dropped, any other error retries just that
            // file by name, and results without an error are ignored.
            itemCtrlViewModel!!.uploadResult.observe(this, Observer {
                val uploadResult = it ?: return@Observer

                if (uploadResult.error?.exception is BadRequestException
                    || uploadResult.error?.exception is UnauthorizedException) {
                    // Bad request and unauthorized errors are not retried.
                } else if (uploadResult.error != null) {
                    autoUploadService!!.retryOneFileUpload(uploadResult.error!!.fileName)
                }
            })
        }
    }

    /**
     * Removes the upload listeners first, then opens settings with REORDER_TO_FRONT so an existing
     * settings screen is brought forward, and finishes this one.
     */
    private fun moveToSettingsActivity() {
        clearAutoUploadObjects()

        val intent: Intent = Intent(this, SettingActivity::class.java)
        this.setIntent(intent)
        getIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(getIntent())
        // finish is posted through runOnUiThread after startActivity has been called.
        runOnUiThread(Runnable { finish() })
    }

    /**
     * Acts only when a service exists. It removes the UploadObjects and Realm change listeners and
     * clears the field, so the service is rebuilt on a later resume.
     */
    private fun clearAutoUploadObjects() {
        if (autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }
}
