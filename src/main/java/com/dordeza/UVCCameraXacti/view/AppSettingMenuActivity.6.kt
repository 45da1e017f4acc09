/*
 * Builds the app settings screen in onCreate and keeps the notification toggle in step with a
 * preferences file. onCreate first checks the Realm rebuild state, then inflates the bindings,
 * creates the setting and camera config managers, and loads both preference files. Each row for
 * initialising prefs, deleting user data, updating or restarting opens a non-cancelable
 * ConfirmDialog, and a listener object built with this activity handles its result. The
 * notification flag lives under "notificationsEnabled" in "NotificationSettings": onCreate reads
 * it, and updateNotificationChannel writes it.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager
import com.dordeza.UVCCameraXacti.utils.SettingManager

// Settings screen: inflates the layouts, reads the saved preferences and wires the
// click and checked-change handlers for the settings rows and confirm dialogs.
class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    private lateinit var cameraInformation: CameraInformation
    /**
     * Nullable because getCameraInfo can return no entry for the requested index.
     */
    private var cameraInformationData: CameraInformationData? = null
    lateinit var mBinding: ActivityAppSettingsTmpBinding
    lateinit var mCameraConfigManager: CameraConfigManager
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    /**
     * Opened once in onCreate from the "appsettings" file, together with the editor below.
     */
    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * Edits made through this editor are not persisted until apply or commit is called on it.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    lateinit var settingManager: SettingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i("AppSettingMenuActivity", "onCreate")
        super.onCreate(savedInstanceState)

        // Checked before any layout is inflated, so restartApp is reached ahead of the rest of the
        // setup.
        if (RealmDBRebuildManager.isRealmRebuilding() || RealmDBRebuildManager.isNeedRealmRebuild()){
            restartApp()
        }

        mBinding = ActivityAppSettingsTmpBinding.inflate(layoutInflater)
        settingManager = SettingManager(this)
        mCameraConfigManager = CameraConfigManager(this)
        setContentView(mBinding.root)
        // These three bindings are inflated here but not passed to setContentView; only
        // mBinding.root is the visible content.
        mRemoteLiveBinding = LayoutRemoteLiveBinding.inflate(layoutInflater)
        mLiveAndVodBinding = LayoutLiveAndVodBinding.inflate(layoutInflater)
        mRtmpLiveBinding = LayoutRtmpLiveStreamingBinding.inflate(layoutInflater)

        cameraInformation = CameraInformation.getInstance()
        // Index 0 selects the first camera entry held by the CameraInformation singleton.
        cameraInformationData = cameraInformation.getCameraInfo(0)
        mPrefAppsettings = getSharedPreferences("appsettings", MODE_PRIVATE)
        mPrefEditor = mPrefAppsettings?.edit()

        val sharedPreferences = getSharedPreferences("NotificationSettings", MODE_PRIVATE)
        // The default of true means the switch shows as on when the key has never been saved.
        val isNotificationEnabled = sharedPreferences.getBoolean("notificationsEnabled", true)
        // Set before this activity is attached as the checked-change listener, so restoring the
        // saved state does not call onCheckedChanged.
        mBinding.swNotificationSettings.isChecked = isNotificationEnabled

        // 버튼 리스너 설정
        mBinding.swNotificationSettings.setOnCheckedChangeListener(this)

        setListeners()
        // Used inside the click lambdas as the fragment manager owner and as the argument to each
        // dialog's listener.
        var activity = this

        mBinding.twInitAllAppPrefs.setOnClickListener {
            ConfirmDialog.create(getString(R.string.settings_app_initialize_confirm),
                "OK", "Cancel").also {
                // With cancel disabled, back presses and outside touches do not dismiss the
                // dialog; only its buttons close it.
                it.isCancelable = false
                it.setClickListener(InitAllDataListener(activity))
                it.show(activity.supportFragmentManager, "confirmDeleteAllDataFragment")
            }
        }


        mBinding.twDeleteAllUserData.setOnClickListener {
            ConfirmDialog.create(getString(R.string.settings_app_delete_all),
                "OK", "Cancel").also {
                it.isCancelable = false
                it.setClickListener(DeleteAllDataListener(activity))
                it.show(activity.supportFragmentManager, "confirmDeleteAllDataFragment")
            }
        }

        // The update and restart dialogs take their button labels from string resources, while the
        // two data dialogs above pass "OK" and "Cancel" directly.
        mBinding.swCheckUpdate.setOnClickListener { view ->
            // 다이얼로그 생성
            ConfirmDialog.create(getString(R.string.settings_app_update_confirm),
                getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no)).also {
                it.isCancelable = false
                it.setClickListener(AppUpdateListener(activity))
                it.show(activity.supportFragmentManager, "confirmAppUpdateFragment")
            }
        }

        mBinding.swRestartApplication.setOnClickListener { view ->
            // 다이얼로그 생성
            ConfirmDialog.create(getString(R.string.settings_app_restart),
                getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no)).also {
                it.isCancelable = false
                it.setClickListener(RestartAppListener(activity))
                it.show(activity.supportFragmentManager, "confirmDeleteAllDataFragment")
            }
        }

        setTabListeners()
    }

    /**
     * Writes the same key that onCreate reads. apply() saves in the background and returns without
     * reporting failure.
     */
    private fun updateNotificationChannel(isEnabled: Boolean) {
        val sharedPreferences = getSharedPreferences("NotificationSettings", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("notificationsEnabled", isEnabled)
        editor.apply()
    }

    companion object {

    }

}
