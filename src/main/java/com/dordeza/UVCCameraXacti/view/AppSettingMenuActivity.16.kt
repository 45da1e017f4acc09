/*
 * Settings screen logic for remote upload, RTMP streaming and camera registration, persisted in
 * the "appsettings" SharedPreferences. Each text setting opens a non-cancelable ConfirmDialog with
 * an edit field. A Ref holder tracks the typed text, and only an OK click commits it and mirrors
 * it into the bound view. The auto-upload service is built lazily and awaited off the main thread
 * before its UI is set up. Lifecycle callbacks refresh settings on start and resume, and persist
 * the pending auto-upload list on destroy.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.SettingManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Registers itself as both a popup dismiss listener and a checked-change listener, so toggles and
 * popups on this screen report back here.
 */
class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    companion object {
        const val TAG = "AppSettingMenuActivity"
        /**
         * Name of the SharedPreferences file that holds every setting read or written by this
         * screen.
         */
        const val APP_PREF_SETTINGS = "appsettings"
        /**
         * Boolean preference that decides whether the auto-upload list is saved in onDestroy.
         */
        const val KEY_AUTO_UPLOAD_REC = "allAutoUploadSetting"
    }

    internal lateinit var mBinding: ActivityAppSettingsTmpBinding
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    /**
     * Nullable: when it is null, reads fall back to an empty string and the dialogs start with no
     * prior value.
     */
    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * Shared by all dialogs. When it is null, an OK click still updates the on-screen text but
     * nothing is persisted.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    /**
     * Refreshed from settingManager on every onStart.
     */
    private var mPhoneMode: Boolean = false

    /**
     * Lateinit: it must be assigned before onStart runs, or the first access throws.
     */
    internal lateinit var settingManager: SettingManager

    internal var itemCtrlViewModel: ItemCtrlViewModel? = null
    internal var autoUploadService: AutoUploadService? = null

    /**
     * Suspend function, so it has to be launched from a coroutine. The call order is fixed: set
     * the token, wait on IO for the Realm observation, then build the UI on Main.
     */
    internal suspend fun initAutoUploadService() {
        // The early return makes repeated calls no-ops once the service exists.
        if (autoUploadService != null) return
        itemCtrlViewModel = ViewModelProvider(this, ItemCtrlViewModelFactory()).get(ItemCtrlViewModel::class.java)
        autoUploadService = AutoUploadService(this, itemCtrlViewModel!!)
        autoUploadService!!.setToken()

        // awaitObserveRealm suspends until observation is ready, so the UI setup below never runs
        // against an unready service.
        withContext(Dispatchers.IO) { // AVOID BLOCKING MAIN
            autoUploadService!!.awaitObserveRealm()
        }

        withContext(Dispatchers.Main) {
            initAutoUploadServiceUi(this@AppSettingMenuActivity)
        }
    }

    private fun addStreamUrl() {
        // Mutable holder captured by both the text listener and the click listener, so the latest
        // typed text reaches the OK handler.
        val editTextInput = Ref.ObjectRef<String>()
        // Seeded with the stored value, so pressing OK without typing writes the previous value
        // back rather than an empty string.
        editTextInput.element = mPrefAppsettings?.getString("rtmpStreamUrl", "") ?: ""
        ConfirmDialog.create("Stream URL (MAX 200)",
                             getString(R.string.settings_rec_auto_upload_confirm_yes),
                             getString(R.string.settings_rec_auto_upload_confirm_no),
                             dialogType = ConfirmDialog.DialogType.WITH_EDIT_ANY_TEXT,
                             hintText = getCurrentSettingTextStr(AppSettingMenu.RTMP_STREAM_URL),
                             maxString = 200).apply {
            // Non-cancelable, so the dialog can only close through its buttons. A non-OK status
            // discards the edit.
            isCancelable = false
            setEditTextInputListener { text -> editTextInput.element = text }
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        // commit() writes synchronously before the view and the live check read
                        // the new value.
                        mPrefEditor?.apply {
                            putString(getMenuTable(AppSettingMenu.RTMP_STREAM_URL).settingKey, editTextInput.element)
                            commit()
                        }
                        mRtmpLiveBinding.streamUrlTvContent.text = editTextInput.element
                        // Runs only after the URL is saved, because the check depends on the
                        // stored URL.
                        checkIsInstagramLive()
                    }
                }
            })
            show(supportFragmentManager, "ConfirmAddRtmpStreamUrlFragment")
        }
    }

    /**
     * Same flow as addStreamUrl with a 200-character limit, except that no live-stream check
     * follows the save.
     */
    private fun addStreamKey() {
        val editTextInput = Ref.ObjectRef<String>()
        editTextInput.element = mPrefAppsettings?.getString("rtmpStreamKey", "") ?: ""
        ConfirmDialog.create("Stream Key (MAX 200)",
                             getString(R.string.settings_rec_auto_upload_confirm_yes),
                             getString(R.string.settings_rec_auto_upload_confirm_no),
                             dialogType = ConfirmDialog.DialogType.WITH_EDIT_ANY_TEXT,
                             hintText = getCurrentSettingTextStr(AppSettingMenu.RTMP_STREAM_KEY),
                             maxString = 200).apply {
            isCancelable = false
            setEditTextInputListener { text -> editTextInput.element = text }
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        mPrefEditor?.apply {
                            putString(getMenuTable(AppSettingMenu.RTMP_STREAM_KEY).settingKey, editTextInput.element)
                            commit()
                        }
                        mRtmpLiveBinding.streamKeyTvContent.text = editTextInput.element
                    }
                }
            })
            show(supportFragmentManager, "ConfirmAddRtmpStreamKeyFragment")
        }
    }

    /**
     * Reads the preferences directly rather than through mPrefAppsettings, so it works even when
     * that field is null.
     */
    private fun isInstagramLive(): Boolean {
        val sharedPreferences = getSharedPreferences(APP_PREF_SETTINGS, MODE_PRIVATE)
        val isLive = sharedPreferences.getBoolean("RtmpStreaming", false)
        val url = sharedPreferences.getString("rtmpStreamUrl", "") ?: ""
        // Both conditions must hold. For example, RtmpStreaming true with a URL lacking "fbcdn"
        // gives false, and so does a matching URL with streaming off.
        return isLive && url.contains("fbcdn")
    }

    /**
     * Same dialog flow, capped at 12 characters, updating the main binding instead of the RTMP
     * layout.
     */
    private fun registerConnectCamera() {
        val editTextInput = Ref.ObjectRef<String>()
        editTextInput.element = mPrefAppsettings?.getString("registerConnectionCamera", "") ?: ""
        ConfirmDialog.create("${getString(R.string.settings_connection_regist_camera)} (MAX 12)",
                             getString(R.string.settings_rec_auto_upload_confirm_yes),
                             getString(R.string.settings_rec_auto_upload_confirm_no),
                             dialogType = ConfirmDialog.DialogType.WITH_EDIT_ANY_TEXT,
                             hintText = getCurrentSettingTextStr(AppSettingMenu.REGISTER_CONNECTION_CAMERA),
                             maxString = 12).apply {
            isCancelable = false
            setEditTextInputListener { text -> editTextInput.element = text }
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        mPrefEditor?.apply {
                            putString(getMenuTable(AppSettingMenu.REGISTER_CONNECTION_CAMERA).settingKey, editTextInput.element)
                            commit()
                        }
                        mBinding.connectCameraTvContent.text = editTextInput.element
                    }
                }
            })
            show(supportFragmentManager, "ConfirmRegisterConnectCameraFragment")
        }
    }

    /**
     * Shows a short toast with the given message.
     */
    internal fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun onStart() {
        LogUtil.i(TAG, "onStart")
        // Mode and settings are refreshed before super.onStart, so the views hold current values
        // when the activity becomes visible.
        mPhoneMode = settingManager.isPhoneMode()
        updateSettings()
        super.onStart()
    }

    override fun onResume() {
        LogUtil.i(TAG, "onResume")
        super.onResume()
        // Runs on every resume, so returning from another screen re-triggers the auto-upload
        // check.
        executeAutoUpload()
        mBinding.xbpMenu.privacyMaskTvContent.text = settingManager.isPrivacyMask().string

        // The XBP menu visibility is checked first, then the menus are adjusted for the selected
        // camera.
        checkShowXbpSetting()
        updateMenuVisibleByCameraSelection()
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause")
        super.onPause()
    }

    override fun onStop() {
        LogUtil.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy")
        super.onDestroy()
        // A null preference object makes the comparison false, so nothing is saved. The list comes
        // from the shared UploadObjects holder, not from this activity.
        if (mPrefAppsettings?.getBoolean(KEY_AUTO_UPLOAD_REC, false) == true) {
            saveAutoUploadList(UploadObjects.getAutoUploadFilesList())
        }
    }

}
