/*
 * Provides the app settings screen as an activity that holds view bindings for the main settings
 * layout and for the remote-live, live-and-VOD and RTMP sub-layouts, along with popup windows,
 * shared preferences, a DAO and helper objects. Each on/off setting is named by an AppSwitchMenu
 * entry, and getSwitchTable turns that entry into a SwitchData that bundles its preference key,
 * the switch widget from the matching binding and a boolean flag. Every binding must be assigned
 * before getSwitchTable is called, because it reads them directly.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInfoDatabase
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformationDao
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.utils.FilenameConverter
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import android.view.View
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import android.os.Bundle
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager
import android.os.Build
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.view.Gravity
import android.view.WindowManager
import android.widget.SimpleAdapter
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import android.annotation.SuppressLint
import android.widget.AdapterView
import android.widget.ListView
import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.data.CameraSetting
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog.ConfirmStatus
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog.DialogListener
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import dmax.dialog.SpotsDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import android.content.Intent
import android.graphics.Color
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.application.RealmService
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import io.realm.Realm
import java.io.File
import org.json.JSONArray
import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskSettingActivity

/**
 * Because the activity implements both PopupWindow.OnDismissListener and
 * CompoundButton.OnCheckedChangeListener, the activity itself can be registered as the listener
 * for popup dismissals and for switch check changes.
 */
class AppSettingMenuActivity : AppCompatActivity() , PopupWindow.OnDismissListener,CompoundButton.OnCheckedChangeListener{

    /**
     * summary リモートライブ配信メニュー画面のバインディング
     */
    /**
     * Holds the remote-live views that isWebRtcFunctionChange reads and toggles. The same lateinit
     * rule applies.
     */
    // リモートライブ設定Layout Binding
    //その他
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    /**
     * summary ライブ&VOD配信メニュー画面のバインディング
     */
    /** View Binding */
    /**
     * The root views of these three sub-layout bindings are not part of mBinding's layout.
     * updateSettings adds them to mBinding.layoutCameraSettings when their menus are allowed.
     */
    /**
     * The included layouts have their own bindings. Reading any of them before assignment throws
     * UninitializedPropertyAccessException, so the rows they hold can only be updated once setup
     * has run.
     */
    /**
     * Holds the live-and-VOD views. It is lateinit, so calling isLiveAndVodFunctionChange before
     * it is assigned throws UninitializedPropertyAccessException.
     */
    // ライブ＆VODモード
    // The switch bindings are compared by identity in onCheckedChanged, and they are checked in
    // order. A switch that is none of the four special ones reads all of them, so all must be set
    // by then.
    /**
     * These sub-layout bindings are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException; getSwitchTable reads them for the remote-live,
     * live-and-VOD and RTMP entries.
     */
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    /**
     * summary RTMPライブ配信メニュー画面のバインディング
     */
    /**
     * Binding for the RTMP live streaming layout, read only by isRtmpLiveStreamingChange; as a
     * lateinit, touching it before assignment throws UninitializedPropertyAccessException.
     */
    // RTMPライブ配信モード
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    /**
     * summary アプリ設定メニュー画面のバインディング
     */
    /**
     * Must be bound before openPopupWindow runs, because its root is the parent passed when the
     * popup layout is inflated.
     */
    /**
     * Internal rather than private, so other classes in the same module can reach the main binding
     * and the setting manager.
     */
    /**
     * Binding for the main settings layout; the QR code, QR safety alert and overlay helpers read
     * their rows from it, including the nested qrSafetyAlertMenu binding.
     */
    /**
     * All four bindings are lateinit, so they must be assigned before any confirm flow runs;
     * reading one earlier throws UninitializedPropertyAccessException.
     */
    // This binding must be assigned before any switch fires, because onCheckedChanged reads it
    // first on every call.
    lateinit var mBinding: ActivityAppSettingsTmpBinding
    /**
     * Replaced by a freshly inflated binding on every open, so each popup starts from the layout's
     * default visibilities.
     */
    private lateinit var mPopupBinding: LayoutPopupViewBinding
    private var xac: XacApplication? = null

    /**
     * Variable
     */
    // This is null when no popup exists; the cancel tap uses a safe call, so it then does nothing.
    private var mPopupWindow: PopupWindow? = null
    /**
     * Null until openSelectSerialWindow first runs; each call replaces it with the newly shown
     * popup, so the row click handler dismisses the current one.
     */
    private var mPopupCameraWindow: PopupWindow? = null

    /**
     * Preferences holding app settings. Here they are read only for the RTMP URL, RTMP key and
     * registered-camera text rows. While this is null, those rows get an empty label through the
     * elvis fallback instead of throwing.
     */
    /** Preference */
    /**
     * Opened once in onCreate from the "appsettings" file, together with the editor below.
     */
    /**
     * Nullable: when it is null, reads fall back to an empty string and the dialogs start with no
     * prior value.
     */
    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * When null, setSettingValue returns without writing and the switch handlers skip saving.
     */
    /**
     * Nullable, so every preference write in this class does nothing while it is null.
     */
    /**
     * Edits made through this editor are not persisted until apply or commit is called on it.
     */
    // 設定項目保存用のメモリ
    /**
     * Shared by every confirm flow; if it is null, the switches still change on screen but nothing
     * is stored.
     */
    /**
     * Nullable, so every preference write below is skipped without error while it is unset; each
     * write block ends in commit(), which writes synchronously.
     */
    /**
     * Shared by all dialogs. When it is null, an OK click still updates the on-screen text but
     * nothing is persisted.
     */
    /**
     * Stays null unless assigned elsewhere; while null, saveAutoUploadList drops its list without
     * writing.
     */
    /**
     * Nullable like the preferences it edits, so each use has to handle the case where neither has
     * been set yet.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    private lateinit var cameraInformation: CameraInformation
    /**
     * Nullable: when it or its model is null, the CAMERA_MIC branch treats the model as not
     * matching and offers the camera mic label.
     */
    /**
     * Nullable because getCameraInfo can return no entry for the requested index.
     */
    private var cameraInformationData: CameraInformationData? = null
    /**
     * summary アプリ設定情報マネージャ
     */
    /**
     * Must be initialised before a SMARTPHONE_INPUT popup is dismissed, since the dismiss listener
     * reads it.
     */
    /**
     * Lateinit: it must be assigned before onStart runs, or the first access throws.
     */
    lateinit var settingManager: SettingManager
    /**
     * Read only by clearAutoUploadObjects, where a non-null value is the sign that upload
     * listeners need removing.
     */
    /**
     * deleteAllUserData stops the upload tasks only when this is non-null.
     */
    internal var autoUploadService: AutoUploadService? = null
    /**
     * onActivityResult compares against this value to pick out results from the update flow; any
     * other request code falls through to the empty else branch.
     */
    val REQUEST_CODE_UPDATE = 100
    /**
     * Supplies the resolution index and frame rate shown in the live and VOD block.
     */
    lateinit var mCameraConfigManager: CameraConfigManager
    private var mRtmpLiveMenuShow = false
    /**
     * These show flags only choose the confirmation text in the two mode-switch dialogs.
     */
    /**
     * These two flags pick the remote-live dialog text; if both are true, the Live and VOD text
     * wins because its branch is tested first.
     */
    private var mLiveAndVodMenuShow = false
    /** fields */
    /**
     * When this or mLiveAndVodMenuShow is true, turning RTMP on alongside another live mode asks
     * for confirmation instead of being applied at once.
     */
    /**
     * Records whether the remote live block was inserted on the last refresh. This flag and
     * mLiveAndVodMenuShow also shift the insertion index of the blocks that follow them.
     */
    // WebRTC
    private var mWebRtcMenuShow = false
    /**
     * Compared with settingManager.isPhoneMode() when the SMARTPHONE_INPUT popup closes; if they
     * differ, restartApp is called.
     */
    /**
     * Refreshed from settingManager on every onStart.
     */
    private var mPhoneMode = false

    /**
     * Built once when the activity object is created, with the activity as context, and used only
     * by deleteItemByName.
     */
    private val itemInformationDao: ItemInformationDao = ItemInfoDatabase.getDatabase(this).itemInformationDao()

    internal var itemCtrlViewModel: ItemCtrlViewModel? = null

        /**
         * Name of the SharedPreferences file that holds every setting read or written by this
         * screen.
         */
        /**
         * Boolean preference that decides whether the auto-upload list is saved in onDestroy.
         */
    //debug
    companion object {
        private const val DEBUG = false
        private const val TAG = "AppSettingMenuActivity"// TAG
        const val APP_PREF_SETTINGS = "appsettings"
        const val KEY_AUTO_UPLOAD_REC = "allAutoUploadSetting"
    }

    /**
     * Holds the UAC value found on the most recent MIC tap. It is compared with UacSettings
     * ordinals, so 0 means on and 1 means off.
     */
    /**
     * Holds an ordinal, not the enum itself, so UAC_ON is stored as 0 and UAC_OFF as 1; reordering
     * the enum entries would change what each stored number means.
     */
    private var uacSetting = UacSettings.UAC_ON.ordinal

    /**
     * The order is the reverse of MicSettings: UAC_ON is 0 and UAC_OFF is 1. A value of 1 read
     * from the camera therefore counts as off.
     */
    private enum class UacSettings {
        UAC_ON,
        UAC_OFF
    }

    /**
     * Every entry needs a branch in getSwitchTable, because that is the only place an entry is
     * tied to a preference key and a switch.
     */
    /**
     * Identifies each switch row; getSwitchTable maps a value to its preference key and default
     * state.
     */
    /**
     * Keys for getSwitchTable, which pairs each value with its switch widget and preference key.
     */
    /**
     * Keys passed to getSwitchState. Each one is read into one switch, or into a flag, in
     * updateSettings.
     */
    /**
     * Declaration order matters: setListeners walks these values in order and stops at the first
     * streaming entry, so only entries ahead of REMOTE_LIVE get a switch listener.
     */
    /**
     * Gives one entry per settings switch, so setSwitchState takes a menu value rather than a raw
     * view id.
     */
    /**
     * Each constant is mapped through getSwitchTable to an entry whose settingKey is the
     * SharedPreferences key written in the dialog callbacks below.
     */
    /**
     * @description Enum Class setting switch with identification.
     */
    /**
     * Keys passed to getSwitchTable, whose result supplies the preference key via settingKey, so
     * each switch maps to one stored boolean.
     */
    // メニュー設定スイッチの有効・無効型
        /**
         * One constant per settings switch; a constant is passed to setSwitchState to sync that
         * switch, as isQrCodeChange does with QR_MODE.
         */
    // These name the on/off settings, which are the counterpart of the choice menus above.
    private enum class AppSwitchMenu {
        AUTO_REC,
        AUTO_UPLOAD,
        ONE_TOUCH_UPLOAD,
        AUTO_DELETE,
        TIME_STAMP,
        REMOTE_LIVE,
        AUTO_CONNECT,
        BACK_GROUND,
        REMOTE_LIVE_NOTIFY,
        SFU_REMOTE_LIVE,
        LIVE_AND_VOD,
        AUTO_CONNECT_AWS,
        BACK_GROUND_AWS,
        RTMP_STREAMING,
        CONNECTION_SUPPORT,
        NOTIFICATION_MODE,
        AUTO_FW_UPDATE,
        AUTO_FW_UPDATE_WIFI,
        QR_MODE,
        QR_RESULT,
        ANNOUNCEMENT,
        QR_SAFETY_ALERT,
        QR_SAFETY_ALERT_SCREEN_DISPLAY,
        QR_SAFETY_ALERT_VOICE_CONFIRMATION,
    }

    // Maps a menu entry to its preference key, its switch widget and whether it is read at init
    private fun getSwitchTable(menu: AppSwitchMenu):SwitchData{
        // The key strings are used exactly as written, with mixed casing, so AUTO_REC gives
        // "AutoRec" with swAutoRec from the main binding, while TIME_STAMP gives "timeStamp" with
        // swOverlayShow; renaming a key here changes which stored value the switch is tied to.
        return when(menu){
            AppSwitchMenu.AUTO_REC -> SwitchData("AutoRec", mBinding.swAutoRec, false)
            AppSwitchMenu.AUTO_UPLOAD -> SwitchData("AutoUpload", mBinding.swAutoUpload, false)
            AppSwitchMenu.ONE_TOUCH_UPLOAD -> SwitchData("oneTouchUpload", mBinding.swOneTouchUpload, false)
            AppSwitchMenu.AUTO_DELETE -> SwitchData("AutoDelete", mBinding.swAutoDelete, false)
            AppSwitchMenu.TIME_STAMP -> SwitchData("timeStamp", mBinding.swOverlayShow, false)
            // Entries from REMOTE_LIVE through SFU_REMOTE_LIVE take their switches from the
            // remote-live binding, and only SFU_REMOTE_LIVE among them passes false as the third
            // value.
            AppSwitchMenu.REMOTE_LIVE -> SwitchData("RemoteLive", mRemoteLiveBinding.swRemoteLiveFunction, true)
            AppSwitchMenu.AUTO_CONNECT -> SwitchData("AutoConnect", mRemoteLiveBinding.swRemoteLiveAutoConnect, true)
            AppSwitchMenu.BACK_GROUND -> SwitchData("BackGround", mRemoteLiveBinding.swRemoteLiveBackGround, true)
            AppSwitchMenu.REMOTE_LIVE_NOTIFY -> SwitchData("RemoteLiveNotify", mRemoteLiveBinding.swNotifySettings, true)
            AppSwitchMenu.SFU_REMOTE_LIVE -> SwitchData("RemoteLiveSFU", mRemoteLiveBinding.swSfuSettings, false)
            // LIVE_AND_VOD passes false, while its two AWS companions pass true; all three take
            // their switches from the live-and-VOD binding.
            AppSwitchMenu.LIVE_AND_VOD -> SwitchData("LiveAndVod", mLiveAndVodBinding.swLiveAndVod, false)
            AppSwitchMenu.AUTO_CONNECT_AWS -> SwitchData("AutoConnectAws", mLiveAndVodBinding.swAwsAutoConnect, true)
            AppSwitchMenu.BACK_GROUND_AWS -> SwitchData("BackGroundAws", mLiveAndVodBinding.swAwsBackground, true)
            AppSwitchMenu.RTMP_STREAMING -> SwitchData("RtmpStreaming", mRtmpLiveBinding.swRtmpLiveStreaming, false)
            // From here on the switches come from the main binding again, apart from the QR safety
            // alert entries, which reach into the nested qrSafetyAlertMenu binding.
            AppSwitchMenu.CONNECTION_SUPPORT -> SwitchData("ConnectionSupport", mBinding.swConnectSupport, true)
            AppSwitchMenu.NOTIFICATION_MODE -> SwitchData("NotificationMode", mBinding.swNotificationSettings, true)
            AppSwitchMenu.AUTO_FW_UPDATE -> SwitchData("autoFwUpdate", mBinding.swAutoFwUpdate, false)
            AppSwitchMenu.AUTO_FW_UPDATE_WIFI -> SwitchData("autoFwUpdateWiFi", mBinding.swAutoFwUpdateWifi, false)
            AppSwitchMenu.QR_MODE -> SwitchData("QrMode", mBinding.swQrMode,false)
            AppSwitchMenu.QR_RESULT -> SwitchData("QrResult", mBinding.swQrResult,true)
            AppSwitchMenu.ANNOUNCEMENT -> SwitchData("AnnouncementSetting", mBinding.swAnnouncementSettings, true)
            // The three safety-alert switches belong to a layout nested inside mBinding, so they
            // are reached through mBinding.qrSafetyAlertMenu instead of through a binding field of
            // their own.
            AppSwitchMenu.QR_SAFETY_ALERT ->
                SwitchData("qrSafetyAlert", mBinding.qrSafetyAlertMenu.swQrSafetyAlertFunction, true)
            AppSwitchMenu.QR_SAFETY_ALERT_SCREEN_DISPLAY ->
                SwitchData("qrSafetyAlertScreenDisplay", mBinding.qrSafetyAlertMenu.swQrSafetyAlertscreenDisplay, true)
            AppSwitchMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION ->
                SwitchData("qrSafetyAlertVoiceConfirmation", mBinding.qrSafetyAlertMenu.swQrSafetyAlertVoiceConfirmation, true)

            else -> {
                TODO("$menu is not implemented yet")
            }
        }
    }

    /*
     * Builds the choices offered for each app setting: for an AppSettingMenu entry,
     * getMutalbleMenuList returns pairs of display text and the integer key that stands for that
     * choice, and getMutalbleMenuListDefaultVal gives the key to fall back on. Keys are literal
     * indices, ordinals of SettingManager enums or their value fields, so the order of the enum
     * constants decides what each key means. The CAMERA_MIC list is built on each call from shared
     * state: the connection-mode text that getCurrentSettingStr reports and the model held in
     * cameraInformationData.
     */
    /**
     * Besides the list builders, the activity serves as a popup dismiss listener and as a
     * checked-change listener for compound buttons.
     */

    /**
     * Only the ordinals of these constants are used as keys, so ALWAYS_ON is 0, RECORDING_OFF is 1
     * and ALWAYS_OFF is 2. Reordering the constants would change which choice an existing key
     * selects.
     */
    // This three-way GPS option set differs from GpsSettings_V1, which has only on and off.
    private enum class GpsSettings {
        ALWAYS_ON,
        RECORDING_OFF,
        ALWAYS_OFF
    }

//    #region getMutalbleMenuList
    /** @return Pair(String,Int) : SettingValtext,SettingValKey*/
    private fun getMutalbleMenuList(menu:AppSettingMenu): List<Pair<String, Int>> {
        // Any menu without a branch, including ones added later, falls to the else branch and gets
        // an empty list.
        return when(menu){
            AppSettingMenu.GPS -> listOf(
                Pair(getString(R.string.settings_gps_always),GpsSettings.ALWAYS_ON.ordinal),
                Pair(getString(R.string.settings_gps_normal),GpsSettings.RECORDING_OFF.ordinal),
                Pair(getString(R.string.settings_gps_disable),GpsSettings.ALWAYS_OFF.ordinal),
            )
            // These keys are plain literals with no enum behind them, so the position of each
            // entry is its only meaning.
            AppSettingMenu.CONTROL_STYLE->listOf(
                Pair(getString(R.string.settings_control_style_autohide),0),
                Pair(getString(R.string.settings_control_style_locking),1)
            )
            AppSettingMenu.UI_STYLE->listOf(
                Pair(getString(R.string.settings_menu_style_type1),0),
                Pair(getString(R.string.settings_menu_style_type2),1)
            )
            // Uses the enum's value field as the key and its string field as the text, not an
            // ordinal and a string resource as most other branches do.
            AppSettingMenu.SAFE_MODE-> listOf(
                Pair(SettingManager.SafeMode.ON.string,SettingManager.SafeMode.ON.value),
                Pair(SettingManager.SafeMode.OFF.string,SettingManager.SafeMode.OFF.value)
            )
            // Wired mode or a model without "WE500" both give the camera label under key 1; only
            // wireless mode with a WE500 model gives the smartphone label. Both lists keep OFF at
            // key 0, so the stored key means the same in either case.
            AppSettingMenu.MIC -> {
                // The match is on localized display text, so it holds only while
                // getCurrentSettingStr returns exactly this resource string.
                if(getCurrentSettingStr(AppSettingMenu.CONNECTION_MODE)
                    == getString(R.string.settings_connection_mode_wired_wired)){
                    listOf(
                        Pair("OFF",0),
                        Pair(getString(R.string.settings_camera_mic_camera),1))
                }else{
                    // The safe calls and the == true check turn a null model into false instead of
                    // an error.
                    if(cameraInformationData?.model?.contains("WE500")==true){
                        listOf(
                            Pair("OFF",0),
                            Pair(getString(R.string.settings_camera_mic_smapho),1))
                    }else{
                        listOf(
                            Pair("OFF",0),
                            Pair(getString(R.string.settings_camera_mic_camera),1))
                    }
                }
            }
            AppSettingMenu.SLEEP_MODE->listOf(
                Pair(getString(R.string.settings_sleepmode_allow),0),
                Pair(getString(R.string.settings_camera_stabilizer_off),1)
            )
            // The text is one higher than the key, so "3" is keyed 2, and no limit is keyed 3.
            AppSettingMenu.QR_NUM-> listOf(
                Pair("1",0),
                Pair("2",1),
                Pair("3",2),
                Pair(getString(R.string.settings_qr_nolimit),3),
            )
            // uppercase() without a locale argument uses the device's default locale, so the text
            // can differ between locales while the ordinal keys stay the same.
            AppSettingMenu.TIME_STAMP_FORMAT-> listOf(
                Pair(SettingManager.TimeStampFormat.DayAndTime.string.uppercase(),SettingManager.TimeStampFormat.DayAndTime.ordinal),
                Pair(SettingManager.TimeStampFormat.Day.string.uppercase(),SettingManager.TimeStampFormat.Day.ordinal),
                Pair(SettingManager.TimeStampFormat.Time.string.uppercase(),SettingManager.TimeStampFormat.Time.ordinal)
            )
            AppSettingMenu.TIME_STAMP_POINT-> listOf(
                Pair(getString(R.string.settings_overlay_left_upper),SettingManager.TimeStampPosition.LeftUp.ordinal),
                Pair(getString(R.string.settings_overlay_left_bottom),SettingManager.TimeStampPosition.LeftDown.ordinal),
                Pair(getString(R.string.settings_overlay_right_upper),SettingManager.TimeStampPosition.RightUp.ordinal),
                Pair(getString(R.string.settings_overlay_right_bottom),SettingManager.TimeStampPosition.RightDown.ordinal),
                Pair(getString(R.string.settings_overlay_center),SettingManager.TimeStampPosition.Center.ordinal)
            )
            AppSettingMenu.TIME_STAMP_COLOR-> listOf(
                Pair(getString(R.string.settings_overlay_color_white),SettingManager.TimeStampColor.White.ordinal),
                Pair(getString(R.string.settings_overlay_color_black),SettingManager.TimeStampColor.Black.ordinal),
                Pair(getString(R.string.settings_overlay_color_gray),SettingManager.TimeStampColor.Gray.ordinal),
            )
            AppSettingMenu.CONNECTION_MODE->listOf(
                Pair(getString(R.string.settings_connection_mode_wired_wireless),0),
                Pair(getString(R.string.settings_connection_mode_wired_wired),1)
            )
            // Like SAFEMODE, this branch keys by the enum's value field rather than by its
            // ordinal.
            AppSettingMenu.SMARTPHONE_INPUT -> listOf(
                Pair(getString(R.string.settings_app_smafo_menu_camera),SettingManager.SmartPhoneInput.XBP_CAMERA.value),
                Pair(getString(R.string.settings_app_smafo_menu_back_camera),SettingManager.SmartPhoneInput.SMARTPHONE_REAR.value),
                Pair(getString(R.string.settings_app_smafo_menu_front_camera),SettingManager.SmartPhoneInput.SMARTPHONE_FRONT.value),
            )
            // Every key is an ordinal, so the stored value depends on the constants' order in
            // SafetyAlertCountClearTime and not on where an entry sits in this list.
            AppSettingMenu.QR_SAFETY_ALERT_CLEAR_TIME -> listOf(
                Pair(getString(R.string.settings_timeout_10sec),SettingManager.SafetyAlertCountClearTime.TenSec.ordinal),
                Pair(getString(R.string.settings_timeout_20sec),SettingManager.SafetyAlertCountClearTime.TwentySec.ordinal),
                Pair(getString(R.string.settings_timeout_30sec),SettingManager.SafetyAlertCountClearTime.ThirtySec.ordinal),
                Pair(getString(R.string.settings_bg_gps_timeout_1min),SettingManager.SafetyAlertCountClearTime.OneMin.ordinal),
                Pair(getString(R.string.settings_timeout_2min),SettingManager.SafetyAlertCountClearTime.TwoMin.ordinal),
                Pair(getString(R.string.settings_bg_gps_timeout_5min),SettingManager.SafetyAlertCountClearTime.FiveMin.ordinal),
            )
            // The displayed number and the key are separate: "5" is keyed by Five's ordinal, not
            // by the number 5.
            AppSettingMenu.QR_SAFETY_ALERT_COUNT->listOf(
                Pair("1",SettingManager.SafetyAlertCount.One.ordinal),
                Pair("2",SettingManager.SafetyAlertCount.Two.ordinal),
                Pair("3",SettingManager.SafetyAlertCount.Three.ordinal),
                Pair("5",SettingManager.SafetyAlertCount.Five.ordinal),
                Pair(getString(R.string.settings_timeout_no_restrictions),SettingManager.SafetyAlertCount.Infinity.ordinal),
            )
            AppSettingMenu.QR_SAFETY_ALERT_PRIORITY -> listOf(
                Pair(getString(R.string.settings_qr_code_priority_all),SettingManager.SafetyAlertPriority.All.ordinal),
                Pair(getString(R.string.settings_overlay_center),SettingManager.SafetyAlertPriority.Center.ordinal)
            )
            AppSettingMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION_TIME -> listOf(
                Pair(getString(R.string.settings_timeout_5sec),SettingManager.SafetyAlertVoiceConfirmationTime.FiveSec.ordinal),
                Pair(getString(R.string.settings_timeout_10sec),SettingManager.SafetyAlertVoiceConfirmationTime.TenSec.ordinal),
                Pair(getString(R.string.settings_timeout_15sec),SettingManager.SafetyAlertVoiceConfirmationTime.FifteenSec.ordinal),
                Pair(getString(R.string.settings_timeout_20sec),SettingManager.SafetyAlertVoiceConfirmationTime.TwentySec.ordinal),
                Pair(getString(R.string.settings_timeout_30sec),SettingManager.SafetyAlertVoiceConfirmationTime.ThirtySec.ordinal),
            )
            else -> listOf()
        }
    }
//    #endregion

//    #region getMutalbleMenuListDefaultVal
    private fun getMutalbleMenuListDefaultVal(menu:AppSettingMenu) : Int{
        // For GPS the default is RECORDING_OFF, key 1. Every other menu gets 0, which is the first
        // literal key or the first enum ordinal in most lists. For SAFEMODE and SMAFO_MENU_TYPE
        // the keys are value fields, so 0 matches one of their choices only if one of those values
        // is 0.
        return when(menu) {
            AppSettingMenu.GPS ->  GpsSettings.RECORDING_OFF.ordinal
            else -> 0
        }
    }
//    #endregion

    /*
     * Describes every row of the app settings screen. getMenuTable turns an AppSettingMenu value into
     * a MenuData that holds the preference key for the choice, the row view from one of four view
     * bindings, a title string resource, a list of label-to-integer choices, and the integer used when
     * nothing is stored. Most stored integers are enum ordinals from SettingManager or from the
     * private enums here, so the order of enum constants and of the pairs is what ties saved values to
     * labels. Text rows carry one pair, whose label is the current text and whose value is 0. The
     * bindings, settingManager and mPrefAppsettings are shared state that getMenuTable reads, so they
     * must be set before it runs for the rows that use them.
     */
    /**
     * The activity is both a PopupWindow.OnDismissListener and a
     * CompoundButton.OnCheckedChangeListener, so popups and toggle buttons can report to it directly.
     * The private enums below name the stored integer positions of the screen-rotation and
     * recording-limit menus. MicSettings is public and names the microphone positions.
     */

    /**
     * summary 画面回転
     */
        /**
         * summary 自動回転
         */
        /**
         * summary 縦向き固定
         */
        /**
         * summary 右回転横向き固定
         */
        /**
         * summary 左回転横向き固定
         */
    private enum class ScreenSettings {
        AUTO,
        PORTRAIT,
        RIGHT,
        LEFT
    }

    /**
     * summary 無音撮影
     */
        /**
         * summary マイクOFF
         */
        /**
         * summary マイクON
         */
    /**
     * The ordinals double as popup positions: position 0 is MIC_OFF and position 1 is MIC_ON,
     * because the tapped position is compared directly with MIC_ON.ordinal.
     */
    internal enum class MicSettings {
        MIC_OFF,
        MIC_ON
    }

    /**
     * summary 連続録画時間
     */
        /**
         * summary 1時間
         */
        /**
         * summary 2時間
         */
        /**
         * summary 4時間
         */
        /**
         * summary 8時間
         */
        /**
         * summary 永遠に
         */
    // These are the choices for the automatic recording stop time, from one hour to eight hours,
    // or off.
    private enum class StopRecordingTimeSettings {
        TIME_1HOUR,
        TIME_2HOUR,
        TIME_4HOUR,
        TIME_8HOUR,
        TIME_OFF
    }

    /**
     * summary メニュー項目ごとの表示情報(キー、表示レイアウト、タイトル、選択肢、既定値)を返す
     */
    private fun getMenuTable(
        menu: AppSettingMenu
    ): MenuData {
        // Each call builds a new MenuData. Labels from getString and values read from preferences
        // or settingManager are taken at call time, so they follow the current locale and stored
        // state. Rows that read a lateinit binding throw UninitializedPropertyAccessException if
        // that binding has not been assigned yet.
        return when (menu) {
            // Values 0 to 3 follow the ScreenSettings order AUTO, PORTRAIT, RIGHT, LEFT. The
            // default, AUTO.ordinal, is 0, so an unset preference means automatic rotation.
            AppSettingMenu.SCREEN -> MenuData(
                "screen",
                mBinding.rlayoutScreenrotation,
                R.string.settings_rotate_setting,
                listOf(
                    getString(R.string.settings_rotation_auto) to 0,
                    getString(R.string.settings_rotation_portrait) to 1,
                    getString(R.string.settings_rotation_landscape_right) to 2,
                    getString(R.string.settings_rotation_landscape_left) to 3,
                ),
                ScreenSettings.AUTO.ordinal
            )
            // Both the choice list and the default come from helper methods keyed by this menu
            // value. Only the key, the row and the title are fixed in this table.
            AppSettingMenu.GPS -> MenuData(
                "gps",
                mBinding.rlayoutGpssetting,
                R.string.settings_gps_setting,
                getMutalbleMenuList(menu),
                getMutalbleMenuListDefaultVal(menu)
            )
            // The choices come from getMutalbleMenuList. Only the default is fixed here, as the
            // ordinal of SettingManager.UiStyle.STYLE1.
            AppSettingMenu.UI_STYLE -> MenuData(
                "uistyle",
                mBinding.rlayoutUistyle,
                R.string.settings_menu_style,
                getMutalbleMenuList(menu),
                SettingManager.UiStyle.STYLE1.ordinal
            )
            // The list comes from the shared helper, as for the other helper-built rows. The
            // default is the ordinal of SettingManager.SafeMode.OFF.
            AppSettingMenu.SAFE_MODE -> MenuData(
                "safe_mode",
                mBinding.rlayoutSafeMode,
                R.string.settings_safe_mode,
                getMutalbleMenuList(menu),
                SettingManager.SafeMode.OFF.ordinal
            )
            // The default is the ordinal of SettingManager.ControlStyle.AUTO_HIDE. The row is the
            // layoutControlStyle view of the main binding.
            AppSettingMenu.CONTROL_STYLE -> MenuData(
                "control_style",
                mBinding.layoutControlStyle,
                R.string.settings_control_style,
                getMutalbleMenuList(menu),
                SettingManager.ControlStyle.AUTO_HIDE.ordinal
            )
            // The labels map to StopRecordingTimeSettings ordinals 0 to 4 in order, from 1h at 0
            // to OFF at 4. The default, TIME_8HOUR, gives 3, so an unset preference reads as 8h.
            AppSettingMenu.REC_STOP_TIME -> MenuData(
                "stoprecordtime",
                mBinding.rlayoutStoprecordtime,
                R.string.settings_rec_limit,
                listOf(
                    "1h" to StopRecordingTimeSettings.TIME_1HOUR.ordinal,
                    "2h" to StopRecordingTimeSettings.TIME_2HOUR.ordinal,
                    "4h" to StopRecordingTimeSettings.TIME_4HOUR.ordinal,
                    "8h" to StopRecordingTimeSettings.TIME_8HOUR.ordinal,
                    "OFF" to StopRecordingTimeSettings.TIME_OFF.ordinal
                ),
                StopRecordingTimeSettings.TIME_8HOUR.ordinal
            )
            // Unlike most rows, this one stores the value property of RecordingStopNotification
            // instead of its ordinal, and takes its labels from the string property. The default
            // is the ON value.
            AppSettingMenu.RECORDING_STOP_NOTIFICATION -> MenuData(
                "recordingStopNotification",
                mBinding.rlayoutRecordingStopNotification,
                R.string.settings_recording_stop_notification,
                listOf(
                    SettingManager.RecordingStopNotification.ON.string to SettingManager.RecordingStopNotification.ON.value,
                    SettingManager.RecordingStopNotification.OFF.string to SettingManager.RecordingStopNotification.OFF.value,
                ),
                SettingManager.RecordingStopNotification.ON.value
            )
            // Lives in the remote-live layout, so mRemoteLiveBinding must be assigned first.
            // AWS_MAX_RESOLUTION reuses the same three labels and LiveStreamingMaxResolution
            // ordinals under a separate key, so the two are saved independently. The default is
            // HD, shown as 1280x720.
            AppSettingMenu.MAX_RESOLUTION -> MenuData(
                "maxResolution",
                mRemoteLiveBinding.rlayoutMaxResolution,
                R.string.settings_app_remote_live_max_resolution,
                listOf(
                    "1920x1080" to SettingManager.LiveStreamingMaxResolution.FULL_HD.ordinal,
                    "1280x720" to SettingManager.LiveStreamingMaxResolution.HD.ordinal,
                    "640x480" to SettingManager.LiveStreamingMaxResolution.VGA.ordinal
                ),
                SettingManager.LiveStreamingMaxResolution.HD.ordinal
            )
            // The rates are listed from highest to lowest, each paired with the
            // LiveStreamingMaxFps constant of the same number. The default, FPS30, is the first
            // entry.
            AppSettingMenu.MAX_FPS -> MenuData(
                "maxFps",
                mRemoteLiveBinding.rlayoutMaxFps,
                R.string.settings_app_remote_live_max_framerate,
                listOf(
                    "30" to SettingManager.LiveStreamingMaxFps.FPS30.ordinal,
                    "20" to SettingManager.LiveStreamingMaxFps.FPS20.ordinal,
                    "15" to SettingManager.LiveStreamingMaxFps.FPS15.ordinal,
                    "10" to SettingManager.LiveStreamingMaxFps.FPS10.ordinal,
                    "5" to SettingManager.LiveStreamingMaxFps.FPS5.ordinal
                ),
                SettingManager.LiveStreamingMaxFps.FPS30.ordinal
            )
            // The labels 3, 1.5 and 1 pair with BITRATE_3MBPS, BITRATE_1_5MBPS and BITRATE_1MBPS.
            // The default is the 1.5 entry.
            AppSettingMenu.MAX_BITRATE -> MenuData(
                "maxBitrate",
                mRemoteLiveBinding.rlayoutMaxBitrate,
                R.string.settings_app_remote_live_max_bitrate,
                listOf(
                    "3" to SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS.ordinal,
                    "1.5" to SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS.ordinal,
                    "1" to SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS.ordinal
                ),
                SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS.ordinal
            )
            // Reads mLiveAndVodBinding, which must be assigned before this row is requested. It
            // shares the LiveStreamingMaxResolution ordinals with MAX_RESOLUTION but is stored
            // under awsResolution.
            AppSettingMenu.RESOLUTION_AWS -> MenuData(
                "awsResolution",
                mLiveAndVodBinding.rlayoutAwsResolution,
                R.string.settings_app_liveandvod_resolution,
                listOf(
                    "1920x1080" to SettingManager.LiveStreamingMaxResolution.FULL_HD.ordinal,
                    "1280x720" to SettingManager.LiveStreamingMaxResolution.HD.ordinal,
                    "640x480" to SettingManager.LiveStreamingMaxResolution.VGA.ordinal
                ),
                SettingManager.LiveStreamingMaxResolution.HD.ordinal
            )
            // Uses its own AwsFramerate enum, whose list includes 25 where the remote-live list
            // has 20. The default is FPS15, the middle entry.
            AppSettingMenu.FRAMERATE_AWS -> MenuData(
                "awsFramerate",
                mLiveAndVodBinding.rlayoutAwsFramerate,
                R.string.settings_app_liveandvod_framerate,
                listOf(
                    "30" to SettingManager.AwsFramerate.FPS30.ordinal,
                    "25" to SettingManager.AwsFramerate.FPS25.ordinal,
                    "15" to SettingManager.AwsFramerate.FPS15.ordinal,
                    "10" to SettingManager.AwsFramerate.FPS10.ordinal,
                    "5" to SettingManager.AwsFramerate.FPS5.ordinal
                ),
                SettingManager.AwsFramerate.FPS15.ordinal
            )
            // Text row. The only label is FilenameConverter.prefix as it stands when this is
            // called, and position 0 serves as both value and default.
            AppSettingMenu.FILENAME_PREFIX -> MenuData(
                "filenamePrefix",
                mBinding.rlayoutPrefixSetting,
                R.string.settings_rec_filename_setting,
                listOf(
                    FilenameConverter.prefix to 0
                ),
                0
            )
            // Two choices: UTC and a JST label mapped to FilenameTimezoneSetting.JTS. The UTC
            // ordinal is the default.
            AppSettingMenu.FILENAME_TIMEZONE -> MenuData(
                "filenameTimezone",
                mBinding.rlayoutTimezoneSetting,
                R.string.settings_rec_filename_timezone,
                listOf(
                    "UTC" to SettingManager.FilenameTimezoneSetting.UTC.ordinal,
                    "JST" to SettingManager.FilenameTimezoneSetting.JTS.ordinal
                ),
                SettingManager.FilenameTimezoneSetting.UTC.ordinal
            )
            // The choices come from getMutalbleMenuList. Given the MIC_OFF, MIC_ON order, the
            // default MicSettings.MIC_ON.ordinal is 1, so the microphone is on when nothing is
            // stored.
            AppSettingMenu.MIC -> MenuData(
                "micsetting",
                mBinding.rlayoutMicsetting,
                R.string.settings_camera_mic,
                getMutalbleMenuList(menu),
                MicSettings.MIC_ON.ordinal
            )
            // Text row showing the stored rtmpStreamUrl in the RTMP layout, so mRtmpLiveBinding
            // must be assigned. If mPrefAppsettings is null, the label falls back to an empty
            // string.
            AppSettingMenu.RTMP_STREAM_URL -> MenuData(
                "rtmpStreamUrl",
                mRtmpLiveBinding.rlayoutStreamUrl,
                R.string.settings_rec_filename_setting,
                listOf(
                    (mPrefAppsettings?.getString("rtmpStreamUrl", "") ?: "") to 0
                ),
                0
            )
            // Same shape as the URL row. It reads rtmpStreamKey from the same preferences and uses
            // the same fallback.
            AppSettingMenu.RTMP_STREAM_KEY -> MenuData(
                "rtmpStreamKey",
                mRtmpLiveBinding.rlayoutStreamKey,
                R.string.settings_rec_filename_setting,
                listOf(
                    (mPrefAppsettings?.getString("rtmpStreamKey", "") ?: "") to 0
                ),
                0
            )
            // The labels 5, 3 and 1 map to RtmpStreamingBitrate ordinals in that order. The
            // default, BITRATE3P0M, is the entry labelled 3.
            AppSettingMenu.RTMP_STREAM_BITRATE -> MenuData(
                "rtmpStreamBitrate",
                mRtmpLiveBinding.rlayoutRtmpStreamBitrate,
                R.string.settings_app_rtmp_bitrate,
                listOf(
                    "5" to SettingManager.RtmpStreamingBitrate.BITRATE5P0M.ordinal,
                    "3" to SettingManager.RtmpStreamingBitrate.BITRATE3P0M.ordinal,
                    "1" to SettingManager.RtmpStreamingBitrate.BITRATE1P0M.ordinal
                ),
                SettingManager.RtmpStreamingBitrate.BITRATE3P0M.ordinal
            )
            // Offers one fixed choice labelled open page, with value and default 0.
            AppSettingMenu.RTMP_YOUTUBE_STUDIO -> MenuData(
                "rtmpYoutubeStudio",
                mRtmpLiveBinding.rlayoutRtmpYoutubeStudioLink,
                R.string.settings_app_liveandvod_framerate,
                listOf(
                    "open page" to 0
                ),
                0
            )
            // Each label is the string property of a TimeStampFormat constant, uppercased, so the
            // displayed text follows that property and not a string resource. The default is
            // DayAndTime.
            AppSettingMenu.TIME_STAMP_FORMAT -> MenuData(
                "timeStampFormat",
                mBinding.rlayoutOverlayFormat,
                R.string.settings_overlay_day_format,
                listOf(
                    SettingManager.TimeStampFormat.DayAndTime.string.uppercase() to SettingManager.TimeStampFormat.DayAndTime.ordinal,
                    SettingManager.TimeStampFormat.Day.string.uppercase() to SettingManager.TimeStampFormat.Day.ordinal,
                    SettingManager.TimeStampFormat.Time.string.uppercase() to SettingManager.TimeStampFormat.Time.ordinal
                ),
                SettingManager.TimeStampFormat.DayAndTime.ordinal
            )
            // Five positions are paired with TimeStampPosition ordinals. The default is the
            // literal 0, which selects whichever constant comes first in TimeStampPosition.
            AppSettingMenu.TIME_STAMP_POINT -> MenuData(
                "timeStampPosition",
                mBinding.rlayoutOverlayPoint,
                R.string.settings_overlay_position,
                listOf(
                    getString(R.string.settings_overlay_left_upper) to SettingManager.TimeStampPosition.LeftUp.ordinal,
                    getString(R.string.settings_overlay_left_bottom) to SettingManager.TimeStampPosition.LeftDown.ordinal,
                    getString(R.string.settings_overlay_right_upper) to SettingManager.TimeStampPosition.RightUp.ordinal,
                    getString(R.string.settings_overlay_right_bottom) to SettingManager.TimeStampPosition.RightDown.ordinal,
                    getString(R.string.settings_overlay_center) to SettingManager.TimeStampPosition.Center.ordinal
                ),
                0
            )
            // The colours map to TimeStampColor ordinals. The literal default 0 selects the first
            // TimeStampColor constant.
            AppSettingMenu.TIME_STAMP_COLOR -> MenuData(
                "timeStampColor",
                mBinding.rlayoutOverlayColor,
                R.string.settings_overlay_string_color,
                listOf(
                    getString(R.string.settings_overlay_color_white) to SettingManager.TimeStampColor.White.ordinal,
                    getString(R.string.settings_overlay_color_black) to SettingManager.TimeStampColor.Black.ordinal,
                    getString(R.string.settings_overlay_color_gray) to SettingManager.TimeStampColor.Gray.ordinal
                ),
                0
            )
            // Text row with value 0. Unlike the RTMP and camera text rows, its label is not read
            // from preferences here.
            AppSettingMenu.TIME_STAMP_STRING -> MenuData(
                "timeStampString",
                mBinding.rlayoutOverlayString,
                R.string.settings_overlay_string,
                listOf(
                    "" to 0
                ),
                0
            )
            // The choices come from getMutalbleMenuList. The default is the Wired ordinal of
            // SettingManager.ConnectSettings.
            AppSettingMenu.CONNECTION_MODE -> MenuData(
                "connectsetting",
                mBinding.rlayoutConnectsetting,
                R.string.settings_connection_mode_wired,
                getMutalbleMenuList(menu),
                SettingManager.ConnectSettings.Wired.ordinal
            )
            // Shows the string stored under registerConnectionCamera as its only label. The label
            // is empty when mPrefAppsettings is null.
            AppSettingMenu.REGISTER_CONNECTION_CAMERA -> MenuData(
                "registerConnectionCamera",
                mBinding.rlayoutConnectCamera,
                R.string.settings_connection_regist_camera,
                listOf(
                    (mPrefAppsettings?.getString("registerConnectionCamera", "") ?: "") to 0
                ),
                0
            )
            // Stored under qrcodeNum. Labels 1, 2 and 3 hold values 0, 1 and 2, and the no-limit
            // label holds 3. That is also the default, so an unset preference means no limit.
            AppSettingMenu.QR_NUM -> MenuData(
                "qrcodeNum",
                mBinding.rlayoutWebSocketUrlSetting,
                R.string.settings_qr_system,
                listOf(
                    "1" to 0,
                    "2" to 1,
                    "3" to 2,
                    getString(R.string.settings_qr_nolimit) to 3
                ),
                3
            )
            // The list depends on settingManager at call time. If registerAllowInCameraSerials has
            // any entry, the rear and front phone cameras are offered after the camera choice;
            // otherwise only the camera choice appears. Values use SmartPhoneInput.value, not
            // ordinals, and the default XBP_CAMERA is present in both lists, so it always matches
            // a row.
            AppSettingMenu.SMARTPHONE_INPUT -> MenuData(
                "smartphone_mode",
                mBinding.layoutSmartphoneCameraMask,
                R.string.settings_app_smafo_menu_select,
                if(settingManager.registerAllowInCameraSerials.isNotEmpty())
                    listOf(
                    getString(R.string.settings_app_smafo_menu_camera) to SettingManager.SmartPhoneInput.XBP_CAMERA.value,
                    getString(R.string.settings_app_smafo_menu_back_camera) to SettingManager.SmartPhoneInput.SMARTPHONE_REAR.value,
                    getString(R.string.settings_app_smafo_menu_front_camera) to SettingManager.SmartPhoneInput.SMARTPHONE_FRONT.value
                )
                else
                listOf(
                    getString(R.string.settings_app_smafo_menu_camera) to SettingManager.SmartPhoneInput.XBP_CAMERA.value,
                ),
                SettingManager.SmartPhoneInput.XBP_CAMERA.value
            )
            // The row lives in the qrSafetyAlertMenu binding nested in mBinding. There are two
            // priorities, All and Center, and All is the default. The Center label reuses the
            // overlay centre string.
            AppSettingMenu.QR_SAFETY_ALERT_PRIORITY -> MenuData(
                "qrSafetyAlertPriority",
                mBinding.qrSafetyAlertMenu.layoutPriority,
                R.string.settings_qr_code_priority,
                listOf(
                    getString(R.string.settings_qr_code_priority_all) to SettingManager.SafetyAlertPriority.All.ordinal,
                    getString(R.string.settings_overlay_center) to SettingManager.SafetyAlertPriority.Center.ordinal,
                ),
                SettingManager.SafetyAlertPriority.All.ordinal
            )
            // The counts 1, 2, 3 and 5 and the no-restriction label map to SafetyAlertCount
            // ordinals, so the position stored for 5 differs from the number 5. The default is
            // Three.
            AppSettingMenu.QR_SAFETY_ALERT_COUNT -> MenuData(
                "qrSafetyAlertCount",
                mBinding.qrSafetyAlertMenu.layoutCount,
                R.string.settings_qr_code_max_number,
                listOf(
                    "1" to SettingManager.SafetyAlertCount.One.ordinal,
                    "2" to SettingManager.SafetyAlertCount.Two.ordinal,
                    "3" to SettingManager.SafetyAlertCount.Three.ordinal,
                    "5" to SettingManager.SafetyAlertCount.Five.ordinal,
                    getString(R.string.settings_timeout_no_restrictions) to SettingManager.SafetyAlertCount.Infinity.ordinal,
                ),
                SettingManager.SafetyAlertCount.Three.ordinal
            )
            // Six intervals from 10 seconds to 5 minutes map to SafetyAlertCountClearTime
            // ordinals. The 1-minute and 5-minute labels reuse the background GPS timeout strings.
            // The default is TwentySec.
            AppSettingMenu.QR_SAFETY_ALERT_CLEAR_TIME -> MenuData(
                "qrSafetyAlertClearTime",
                mBinding.qrSafetyAlertMenu.layoutAlertClearTime,
                R.string.settings_qr_code_interval,
                listOf(
                    getString(R.string.settings_timeout_10sec) to SettingManager.SafetyAlertCountClearTime.TenSec.ordinal,
                    getString(R.string.settings_timeout_20sec) to SettingManager.SafetyAlertCountClearTime.TwentySec.ordinal,
                    getString(R.string.settings_timeout_30sec) to SettingManager.SafetyAlertCountClearTime.ThirtySec.ordinal,
                    getString(R.string.settings_bg_gps_timeout_1min) to SettingManager.SafetyAlertCountClearTime.OneMin.ordinal,
                    getString(R.string.settings_timeout_2min) to SettingManager.SafetyAlertCountClearTime.TwoMin.ordinal,
                    getString(R.string.settings_bg_gps_timeout_5min) to SettingManager.SafetyAlertCountClearTime.FiveMin.ordinal,
                ),
                SettingManager.SafetyAlertCountClearTime.TwentySec.ordinal
            )
            // Five times from 5 to 30 seconds map to SafetyAlertVoiceConfirmationTime ordinals.
            // The default is TenSec, the second entry.
            AppSettingMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION_TIME -> MenuData(
                "qrSafetyAlertVoiceConfirmationTime",
                mBinding.qrSafetyAlertMenu.layoutVoiceConfirmationTime,
                R.string.settings_qr_code_audio_confirmation_time,
                listOf(
                    getString(R.string.settings_timeout_5sec) to SettingManager.SafetyAlertVoiceConfirmationTime.FiveSec.ordinal,
                    getString(R.string.settings_timeout_10sec) to SettingManager.SafetyAlertVoiceConfirmationTime.TenSec.ordinal,
                    getString(R.string.settings_timeout_15sec) to SettingManager.SafetyAlertVoiceConfirmationTime.FifteenSec.ordinal,
                    getString(R.string.settings_timeout_20sec) to SettingManager.SafetyAlertVoiceConfirmationTime.TwentySec.ordinal,
                    getString(R.string.settings_timeout_30sec) to SettingManager.SafetyAlertVoiceConfirmationTime.ThirtySec.ordinal,
                ),
                SettingManager.SafetyAlertVoiceConfirmationTime.TenSec.ordinal
            )
            // The option values are the literals 0 (allow) and 1. The default comes from
            // SettingManager.SleepMode.OFF.ordinal.
            AppSettingMenu.SLEEP_MODE -> MenuData(
                "sleep_mode",
                mBinding.layoutSleepMode,
                R.string.settings_sleepmode_menu,
                listOf(
                    getString(R.string.settings_sleepmode_allow) to 0,
                    getString(R.string.settings_camera_stabilizer_off) to 1,
                ),
                SettingManager.SleepMode.OFF.ordinal
            )
            else -> TODO("$menu is not implemented yet")
        }
    }

    /*
     * Provides the settings screen's logic for reading and writing app preferences for popup menu
     * items and on/off switches. It also keeps three live-streaming switches from being on together. A
     * menu choice is stored as the integer second element of a table entry and shown by its list
     * position, so getSettingValue and setSettingValue convert between stored value and index. The
     * switch handlers read the checked state of all three bindings. On a conflict they defer to
     * confirmSelectRemoteLive; otherwise they force the other two switches off, commit all three
     * states in one editor and pass each state on. The bindings and mPrefAppsettings must be set
     * before these methods run.
     */

    /**
     * Get the item value of PopupMenu
     * @param type AppSettingMenu Menu item type
     * @return  item_value_inex
     */
    private fun getSettingValue(type: AppSettingMenu):Int{
        // The stored value is matched to a list position, falling back to the default value's
        // position, then to 0. Example: values [10, 20, 30], stored 40, default 20 gives 1; if the
        // default were 50, it gives 0.
        var itemPos:Int = 0
        val menuData:MenuData = getMenuTable(type)
        // Throws IllegalArgumentException if preferences were never loaded.
        requireNotNull(mPrefAppsettings)

        val itemData = mPrefAppsettings!!.getInt(menuData.settingKey,menuData.itemInit)

        itemPos = getDisplayMenuIndex(menuData.itemStrIdList,itemData)
        if ( 0 > itemPos ) {
            itemPos = getDisplayMenuIndex(menuData.itemStrIdList,menuData.itemInit)
            if (0 > itemPos) {
                itemPos = 0
            }
        }

        return itemPos
    }

    /**
     * Linear search for the first pair whose value equals data, so duplicate values resolve to the
     * earliest position; -1 means no match.
     */
    private fun getDisplayMenuIndex(list : List<Pair<String, Int>>,data:Int) : Int {
        var index = 0
        list.forEach {
            if ( it.second == data ) {
                return index
            }
            index ++
        }
        return -1
    }

    /**
     * Set the item value of PopupMenu
     * @param type AppSettingMenu Menu item type
     * @param index item_value_inex
     */
    internal fun setSettingValue(type: AppSettingMenu, index:Int){
        if ( null == mPrefEditor ) {
            return
        }
        // The index must lie within the item list, or an IndexOutOfBoundsException is thrown;
        // commit writes synchronously.
        mPrefEditor!!.putInt(getMenuTable(type).settingKey,getMenuTable(type).itemStrIdList[index].second)
        mPrefEditor!!.commit()
    }

    /**
     * Returns display value of PopupMenu
     * @param type AppSettingMenu Menu item type
     * @param index item_value_inex
     * @return item_value_string
     */
    private fun getPositionValue(type: AppSettingMenu,index:Int):String{
        // No bounds check; an index from getSettingValue is always in range for a non-empty list.
        return getMenuTable(type).itemStrIdList[index].first
    }

    /**
     * Gets the state of the switches
     * @param type AppSwitchMenu Switch type
     * @return state of the switches
     */
    private fun getSwitchState(type : AppSwitchMenu):Boolean{
        var swState:Boolean = false

        val switchData:SwitchData = getSwitchTable(type)
        requireNotNull(mPrefAppsettings)
        // Returns the table's default when the key has never been saved.
        swState = mPrefAppsettings!!.getBoolean(switchData.settingKey,switchData.itemInit)

        return swState
    }

    private fun setSwitchStateWebRtc() {
        // Conflict case: remote live is on while RTMP or live-and-VOD is also on.
        if ( (mLiveAndVodMenuShow || mRtmpLiveMenuShow )
            && mRemoteLiveBinding.swRemoteLiveFunction.isChecked
            && (mRtmpLiveBinding.swRtmpLiveStreaming.isChecked
            || mLiveAndVodBinding.swLiveAndVod.isChecked)) {

            confirmSelectRemoteLive()
        } else {
            // Otherwise remote live keeps its state and the other two are forced off before
            // saving, so the stored states match the switches.
            switchStateChangeProgrammatic(mLiveAndVodBinding.swLiveAndVod,false)
            switchStateChangeProgrammatic(mRtmpLiveBinding.swRtmpLiveStreaming,false)

            mPrefEditor?.also { editor ->
                editor.putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey,mLiveAndVodBinding.swLiveAndVod.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey,mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey,mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
                editor.commit()
            }
            isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
            isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
            isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
            // WebRtc is finalized only when remote live ended up off.
            if (!mRemoteLiveBinding.swRemoteLiveFunction.isChecked) WebRtc.getInstance().finalize()
            // Runs only on this path; the live-and-VOD handler does not call it.
            checkVerticalResolutionForRemoteLive()
        }
    }

    private fun setSwitchStateLiveAndVod() {
        // Conflict case: live-and-VOD is on while RTMP or remote live is also on.
        if ( (mWebRtcMenuShow || mRtmpLiveMenuShow )
            && mLiveAndVodBinding.swLiveAndVod.isChecked
            && (mRtmpLiveBinding.swRtmpLiveStreaming.isChecked
            || mRemoteLiveBinding.swRemoteLiveFunction.isChecked)) {

            confirmSelectLiveAndVod()
        } else {
            // Live-and-VOD keeps its state; remote live and RTMP are forced off before the three
            // states are committed.
            switchStateChangeProgrammatic(mRemoteLiveBinding.swRemoteLiveFunction,false)
            switchStateChangeProgrammatic(mRtmpLiveBinding.swRtmpLiveStreaming,false)

            mPrefEditor?.also { editor ->
                editor.putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey,mLiveAndVodBinding.swLiveAndVod.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey,mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey,mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
                editor.commit()
            }
            isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
            isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
            isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
            // Unlike the remote-live handler, finalizing here depends on the live-and-VOD switch
            // being off.
            if (!mLiveAndVodBinding.swLiveAndVod.isChecked) WebRtc.getInstance().finalize()
        }
    }

    /*
     * Handles the app's setting switches. Each switch is looked up by an AppSwitchMenu value to get
     * its widget and preference key. Turning a switch may start or stop a related service, ask for
     * confirmation in a ConfirmDialog, or be refused and switched back. If none of those stops it, the
     * switch's final state is committed to the shared preferences. The remote live, live-and-VOD and
     * RTMP switches are settled together, because their states depend on each other. Menu text lookups
     * turn a stored setting value into a display string.
     */

    /**
     * Settles the three live-mode switches after RTMP changes. Example: RTMP on, live-and-VOD on
     * and both menu flags false; live-and-VOD is turned off, and the stored values become
     * LIVE_AND_VOD false, RTMP true and REMOTE_LIVE false.
     */
    private fun setSwitchStateRtmpStreaming() {
        if ((mRtmpLiveBinding.swRtmpLiveStreaming.isChecked && mLiveAndVodBinding.swLiveAndVod.isChecked)
            || (mRtmpLiveBinding.swRtmpLiveStreaming.isChecked && mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
        ) {
            // With a conflicting mode on and its menu shown, the decision goes to the confirmation
            // dialog, and nothing is stored here.
            if ((mLiveAndVodMenuShow || mWebRtcMenuShow)) {
                confirmSelectRtmpLiveStreaming()
                return
            }
        }
        // Whatever the RTMP state, both other live switches are turned off on this path, so RTMP
        // is the only one that can stay on.
        switchStateChangeProgrammatic(mRemoteLiveBinding.swRemoteLiveFunction, false)
        switchStateChangeProgrammatic(mLiveAndVodBinding.swLiveAndVod, false)
        // All three keys go out in one commit, so the stored live modes always match each other.
        mPrefEditor?.apply {
            putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey, mLiveAndVodBinding.swLiveAndVod.isChecked)
            putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey, mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
            putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey, mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
            commit()
        }
        // The change handlers run after the commit, in the order live-and-VOD, RTMP, then WebRTC.
        isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
        isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
        isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)

        // The Instagram check runs only when RTMP ends up on.
        when {
            mRtmpLiveBinding.swRtmpLiveStreaming.isChecked -> {
                checkIsInstagramLive()
            }
        }
    }

    /**
     * Applies one switch change and, unless a branch returns early, stores the switch's current
     * state under its table key.
     */
    private fun setSwitchState(type: AppSwitchMenu) {
        val menu: SwitchData = getSwitchTable(type)
        when (type) {
            // Service switches return before the preference write at the end, so this method
            // stores nothing for them.
            AppSwitchMenu.AUTO_UPLOAD -> {
                if (menu.switchId.isChecked) {
                    subscribeAutoUploadService()
                } else {
                    unSubscribeAutoUploadService()
                }
                return
            }
            AppSwitchMenu.ONE_TOUCH_UPLOAD -> {
                if (menu.switchId.isChecked) {
                    subscribeOneTouchUploadService()
                } else {
                    unSubscribeOneTouchUploadService()
                }
                return
            }
            AppSwitchMenu.AUTO_DELETE -> {
                if (menu.switchId.isChecked) {
                    subscribeAutoDeleteService()
                } else {
                    unSubscribeAutoDeleteService()
                }
                return
            }
            AppSwitchMenu.TIME_STAMP -> {
                isOverlayFunctionChange(menu.switchId.isChecked)
            }
            AppSwitchMenu.REMOTE_LIVE_NOTIFY -> {
                if (menu.switchId.isChecked) {
                    subscribeWebRtcNotify()
                } else {
                    unsubscribeWebRtcNotify()
                }
                return
            }
            AppSwitchMenu.SFU_REMOTE_LIVE -> {
                // After setting the mode on the WebRtc singleton, the remote live handler runs
                // again with the current remote-live switch value.
                WebRtc.getInstance().setSfuMode(menu.switchId.isChecked)

                isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
            }
            AppSwitchMenu.NOTIFICATION_MODE -> {
                if (menu.switchId.isChecked) {
                    subscribeNotifyManager()
                } else {
                    unsubscribeNotifyManager()
                }
                return
            }
            // Turning this on defers to confirmAutoFwUpdate and stores nothing yet. Turning it off
            // falls through, and false is stored.
            AppSwitchMenu.AUTO_FW_UPDATE -> {
                if (menu.switchId.isChecked) {
                    confirmAutoFwUpdate()
                    return
                }
            }
            AppSwitchMenu.QR_MODE, AppSwitchMenu.QR_SAFETY_ALERT -> {
                if (menu.switchId.isChecked) {
                    // QR mode can't be turned on while the privacy mask is on
                    val isPrivacyMask = settingManager.isPrivacyMask().value && type == AppSwitchMenu.QR_MODE
                    // Ask for confirmation when the other QR function is already on and its settings are shown
                    val isConfirm = if (type == AppSwitchMenu.QR_SAFETY_ALERT) {
                        // Example: turning on QR_SAFETY_ALERT while QR code mode is on and the
                        // barcode settings panel is visible gives isConfirm true. The dialog then
                        // decides, and nothing is stored.
                        if (settingManager.isQrCodeMode().value) {
                            mBinding.rlayoutBarcodeSettings.visibility == View.VISIBLE
                        } else {
                            false
                        }
                    } else {
                        if (settingManager.isQRSafetyAlert()) {
                            mBinding.qrSafetyAlertMenu.layoutQrSafetyAlertSetting.visibility == View.VISIBLE
                        } else {
                            false
                        }
                    }
                    // The privacy mask check comes before the confirmation. The switch is put back
                    // off and the method falls through, so false is passed to the handler and
                    // stored.
                    if (isPrivacyMask) {
                        switchStateChangeProgrammatic(menu.switchId, false)
                        val message = getString(R.string.settings_dialog_qr_notuse)
                        ConfirmDialog.create(
                            message,
                            "OK",
                            null,
                            null,
                            null,
                            ConfirmDialog.DialogType.ONE_OPTION
                        )
                            .show(supportFragmentManager, getString(R.string.settings_dialog_qr_notuse))
                    } else if (isConfirm) {
                        confirmQrSafetyAlertFunction(type)
                        return
                    }
                }
                // Both QR switches share the checks above but have their own change handlers.
                if (type == AppSwitchMenu.QR_SAFETY_ALERT) {
                    isQrSafetyAlertFunctionChange(menu.switchId.isChecked)
                } else {
                    isQrCodeFunctionChange(menu.switchId.isChecked)
                }
            }
            else -> {
                // nop
            }
        }
        // The switch is read again here, so any programmatic change made above (such as the
        // privacy mask reset) is what gets stored.
        mPrefEditor?.apply {
            putBoolean(menu.settingKey, getSwitchTable(type).switchId.isChecked)
            commit()
        }
    }

    /**
     * The switch is put back on first, so it only ends off if the user picks OK. Any other choice
     * leaves it on and stores nothing.
     */
    private fun unsubscribeNotifyManager() {
        switchStateChangeProgrammatic(mBinding.swNotificationSettings, true)
        val msg =
            getString(R.string.settings_app_remote_live_notify_manual_unsubscribe)
        ConfirmDialog.create(
            msg,
            getString(R.string.liveview_dialog_yes),
            getString(R.string.liveview_dialog_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    when (status) {
                        ConfirmDialog.ConfirmStatus.OK -> {
                            switchStateChangeProgrammatic(mBinding.swNotificationSettings, false)
                            updateNotificationChannel(false)
                            mPrefEditor?.apply {
                                putBoolean(
                                    getSwitchTable(AppSwitchMenu.NOTIFICATION_MODE).settingKey,
                                    false
                                )
                                commit()
                            }
                        }
                        else -> {}
                    }
                }
            })
        }.show(supportFragmentManager, "ConfirmUnsubscribeNotifyFragment")
    }

    /**
     * Mirrors unsubscribeNotifyManager: the switch stays off unless the user picks OK, which turns
     * it on and stores true.
     */
    private fun subscribeNotifyManager() {
        switchStateChangeProgrammatic(mBinding.swNotificationSettings, false)
        val msg =
            getString(R.string.settings_app_remote_live_notify_manual_subscribe)
        ConfirmDialog.create(
            msg,
            getString(R.string.liveview_dialog_yes),
            getString(R.string.liveview_dialog_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    when (status) {
                        ConfirmDialog.ConfirmStatus.OK -> {
                            switchStateChangeProgrammatic(mBinding.swNotificationSettings, true)
                            updateNotificationChannel(true)
                            mPrefEditor?.apply {
                                putBoolean(
                                    getSwitchTable(AppSwitchMenu.NOTIFICATION_MODE).settingKey,
                                    true
                                )
                                commit()
                            }
                        }
                        else -> {}
                    }
                }
            })
        }.show(supportFragmentManager, "ConfirmSubscribeNotifyFragment")
    }

    /**
     * Maps the stored value to an index in the menu's string pairs. Example: a value of 3 with
     * three items (indices 0 to 2) is out of range and returns the first item's string, and so
     * does any negative value.
     */
    internal fun getCurrentSettingStr(type: AppSettingMenu): String {
        val settingValue = getSettingValue(type)
        val menu: MenuData = getMenuTable(type)
        val strIds = menu.itemStrIdList
        // Out-of-range values fall back to the first item
        return if (settingValue >= 0 && settingValue < strIds.size) {
            strIds.get(settingValue).first
        } else {
            strIds.get(0).first
        }
    }

    /**
     * Always returns the first item's string and never reads the stored setting value.
     */
    private fun getCurrentSettingTextStr(type: AppSettingMenu): String {
        val menu: MenuData = getMenuTable(type)
        val strIds = menu.itemStrIdList
        return strIds.get(0).first
    }

    /*
     * Builds the app settings screen in onCreate and keeps the notification toggle in step with a
     * preferences file. onCreate first checks the Realm rebuild state, then inflates the bindings,
     * creates the setting and camera config managers, and loads both preference files. Each row for
     * initialising prefs, deleting user data, updating or restarting opens a non-cancelable
     * ConfirmDialog, and a listener object built with this activity handles its result. The
     * notification flag lives under "notificationsEnabled" in "NotificationSettings": onCreate reads
     * it, and updateNotificationChannel writes it.
     */
    // Settings screen: inflates the layouts, reads the saved preferences and wires the
    // click and checked-change handlers for the settings rows and confirm dialogs.

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i("AppSettingMenuActivity", "onCreate")
        super.onCreate(savedInstanceState)

        // Checked before any layout is inflated; the screen restarts the app and finishes without
        // the rest of the setup.
        if (RealmDBRebuildManager.isRealmRebuilding || RealmDBRebuildManager.isNeedRealmRebuild){
            restartApp()
            finish()
            return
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
                it.setClickListener(AppSettingInitConfirmListener(activity))
                it.show(activity.supportFragmentManager, "confirmDeleteAllDataFragment")
            }
        }

        mBinding.twDeleteAllUserData.setOnClickListener {
            ConfirmDialog.create(getString(R.string.settings_app_delete_all),
                "OK", "Cancel").also {
                it.isCancelable = false
                it.setClickListener(DeleteAllUserDataConfirmListener(activity))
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
                it.setClickListener(CheckForUpdatesConfirmListener(activity))
                it.show(activity.supportFragmentManager, "confirmAppUpdateFragment")
            }
        }

        mBinding.swRestartApplication.setOnClickListener { view ->
            // 다이얼로그 생성
            ConfirmDialog.create(getString(R.string.settings_app_restart),
                getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no)).also {
                it.isCancelable = false
                it.setClickListener(RestartAppConfirmListener(activity))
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

    /*
     * Refreshes the app settings screen from stored settings. updateSettings writes the current values
     * into the text rows of the main binding and three sub-layout bindings, and copies the stored
     * switch states into the switches. It then decides which optional rows and blocks to show, based
     * on the login token, the QR authority dates and the WebRtc and Rtmp permission singletons. The
     * remote live, live and VOD, and RTMP blocks are inserted at runtime into layout_camera_settings,
     * right after layout_record_settings, in that fixed order. All lateinit bindings, settingManager
     * and mCameraConfigManager must be set before updateSettings runs, or it throws
     * UninitializedPropertyAccessException.
     */
    /**
     * The activity is its own CompoundButton listener. updateSettings registers it on the remote live,
     * live and VOD, and RTMP switches when their blocks are shown.
     */

    /**
     * Rebuilds the whole screen state in one pass: text rows first, then switches, then optional
     * blocks and row visibility. Each block is inserted only while it is absent, so calling this
     * again does not add a view twice. Adding a view that already has a parent would throw
     * IllegalStateException.
     */
    fun updateSettings() {

        mBinding.screenrotationTvContent.text = getCurrentSettingStr(AppSettingMenu.SCREEN)
        mBinding.gpssettingTvContent.text = getCurrentSettingStr(AppSettingMenu.GPS)
        mBinding.uistyleTvContent.text = getCurrentSettingStr(AppSettingMenu.UI_STYLE)
        mBinding.safeModeTvContent.text = getCurrentSettingStr(AppSettingMenu.SAFE_MODE)
        mBinding.controlStyleTvContent.text = getCurrentSettingStr(AppSettingMenu.CONTROL_STYLE)
        // The privacy mask value comes straight from settingManager rather than through
        // getCurrentSettingStr.
        mBinding.xbpMenu.privacyMaskTvContent.text = settingManager.isPrivacyMask().getString()
        mBinding.stoprecordtimeTvContent.text = getCurrentSettingStr(AppSettingMenu.REC_STOP_TIME)
        mBinding.micsettingTvContent.text = getCurrentSettingStr(AppSettingMenu.MIC)
        mBinding.recordingStopNotificationTvContent.text = getCurrentSettingStr(AppSettingMenu.RECORDING_STOP_NOTIFICATION)
        mBinding.timezoneTvContent.text = getCurrentSettingStr(AppSettingMenu.FILENAME_TIMEZONE)
        mBinding.overlayColorContent.text = getCurrentSettingStr(AppSettingMenu.TIME_STAMP_COLOR)
        mBinding.overlayPointContent.text = getCurrentSettingStr(AppSettingMenu.TIME_STAMP_POINT)
        mBinding.overlayFormatContent.text = getCurrentSettingStr(AppSettingMenu.TIME_STAMP_FORMAT)
        mBinding.overlayStringContent.text = settingManager.getTimeStampString()
        mBinding.connectsettingTvContent.text = getCurrentSettingStr(AppSettingMenu.CONNECTION_MODE)
        mBinding.prefixTvContent.text = FilenameConverter.prefix

        // These three rows sit in the remote live sub-layout, so they are filled even when that
        // block is never inserted.
        mRemoteLiveBinding.maxResolutionTvContent.text = getCurrentSettingStr(AppSettingMenu.MAX_RESOLUTION)
        mRemoteLiveBinding.maxFpsTvContent.text = getCurrentSettingStr(AppSettingMenu.MAX_FPS)
        mRemoteLiveBinding.maxBitrateTvContent.text = getCurrentSettingStr(AppSettingMenu.MAX_BITRATE)

        mBinding.qrNumTvContent.text = getCurrentSettingStr(AppSettingMenu.QR_NUM)
        mBinding.qrSafetyAlertMenu.priorityTvContent.text = getCurrentSettingStr(AppSettingMenu.QR_SAFETY_ALERT_PRIORITY)
        mBinding.qrSafetyAlertMenu.countTvContent.text = getCurrentSettingStr(AppSettingMenu.QR_SAFETY_ALERT_COUNT)
        mBinding.qrSafetyAlertMenu.alertClearTimeTvContent.text = getCurrentSettingStr(AppSettingMenu.QR_SAFETY_ALERT_CLEAR_TIME)
        mBinding.qrSafetyAlertMenu.voiceConfirmationTimeTvContent.text = getCurrentSettingStr(AppSettingMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION_TIME)
        mBinding.sleepModeTvContent.text = getCurrentSettingStr(AppSettingMenu.SLEEP_MODE)
        mBinding.smartphoneCameraTvContent.text = getCurrentSettingStr(AppSettingMenu.SMARTPHONE_INPUT)

        // resolutionIndex is used as a position in the RESOLUTION_AWS item list. framerateIndex is
        // shown as a plain number.
        val resolutionIndex = mCameraConfigManager.resolution
        val framerateIndex = mCameraConfigManager.frameRate
        // If the stored index has no entry, the lookup throws and the label of entry 0 is shown
        // instead. For example, index 4 with a three-entry list shows entry 0.
        try {
            mLiveAndVodBinding.awsResolutionTvContent.text = getMenuTable(AppSettingMenu.RESOLUTION_AWS).itemStrIdList[resolutionIndex].first
        } catch(e:Exception){
            mLiveAndVodBinding.awsResolutionTvContent.text = getMenuTable(AppSettingMenu.RESOLUTION_AWS).itemStrIdList[0].first
        }

        // A stored frame rate of 30 is shown as the text "30".
        mLiveAndVodBinding.awsFramerateTvContent.text = framerateIndex.toString()

        // The stream URL and key are free-text settings, so they use getCurrentSettingTextStr
        // instead of the choice-list lookup.
        mRtmpLiveBinding.streamUrlTvContent.text = getCurrentSettingTextStr(AppSettingMenu.RTMP_STREAM_URL)

        mRtmpLiveBinding.streamKeyTvContent.text = getCurrentSettingTextStr(AppSettingMenu.RTMP_STREAM_KEY)

        mRtmpLiveBinding.rtmpStreamBitrateTvContent.text = getCurrentSettingStr(AppSettingMenu.RTMP_STREAM_BITRATE)

        mBinding.connectCameraTvContent.text = getCurrentSettingTextStr(AppSettingMenu.REGISTER_CONNECTION_CAMERA)

        // These flags are read once and reused below to drive the dependent rows of remote live,
        // QR mode and QR safety alert.
        val sflRemoteLiveFlag = getSwitchState(AppSwitchMenu.REMOTE_LIVE)
        val sflRemoteLiveNotifyFlag = getSwitchState(AppSwitchMenu.REMOTE_LIVE_NOTIFY)
        val sflQrModeFlag = getSwitchState(AppSwitchMenu.QR_MODE)
        val sflQrSafetyAlertFlag = getSwitchState(AppSwitchMenu.QR_SAFETY_ALERT)

        // Each switch is given its stored state through switchStateChangeProgrammatic, one switch
        // per AppSwitchMenu key.
        val swRemoteLiveFunction = mRemoteLiveBinding.swRemoteLiveFunction
        switchStateChangeProgrammatic(swRemoteLiveFunction, sflRemoteLiveFlag)

        val swRemoteLiveAutoConnect = mRemoteLiveBinding.swRemoteLiveAutoConnect
        switchStateChangeProgrammatic(swRemoteLiveAutoConnect, getSwitchState(AppSwitchMenu.AUTO_CONNECT))

        val swRemoteLiveBackGround = mRemoteLiveBinding.swRemoteLiveBackGround
        switchStateChangeProgrammatic(swRemoteLiveBackGround, getSwitchState(AppSwitchMenu.BACK_GROUND))

        val swNotifySettings = mRemoteLiveBinding.swNotifySettings
        switchStateChangeProgrammatic(swNotifySettings, sflRemoteLiveNotifyFlag)

        val swSfuSettings = mRemoteLiveBinding.swSfuSettings
        switchStateChangeProgrammatic(swSfuSettings, getSwitchState(AppSwitchMenu.SFU_REMOTE_LIVE))

        val swLiveAndVod = mLiveAndVodBinding.swLiveAndVod
        switchStateChangeProgrammatic(swLiveAndVod, getSwitchState(AppSwitchMenu.LIVE_AND_VOD))

        val swAwsAutoConnect = mLiveAndVodBinding.swAwsAutoConnect
        switchStateChangeProgrammatic(swAwsAutoConnect, getSwitchState(AppSwitchMenu.AUTO_CONNECT_AWS))

        val swAwsBackground = mLiveAndVodBinding.swAwsBackground
        switchStateChangeProgrammatic(swAwsBackground, getSwitchState(AppSwitchMenu.BACK_GROUND_AWS))

        val swRtmpLiveStreaming = mRtmpLiveBinding.swRtmpLiveStreaming
        switchStateChangeProgrammatic(swRtmpLiveStreaming, getSwitchState(AppSwitchMenu.RTMP_STREAMING))

        val swAutoRec = mBinding.swAutoRec
        switchStateChangeProgrammatic(swAutoRec, getSwitchState(AppSwitchMenu.AUTO_REC))

        val swAutoUpload = mBinding.swAutoUpload
        switchStateChangeProgrammatic(swAutoUpload, getSwitchState(AppSwitchMenu.AUTO_UPLOAD))

        val swOneTouchUpload = mBinding.swOneTouchUpload
        switchStateChangeProgrammatic(swOneTouchUpload, getSwitchState(AppSwitchMenu.ONE_TOUCH_UPLOAD))

        val swAutoDelete = mBinding.swAutoDelete
        switchStateChangeProgrammatic(swAutoDelete, getSwitchState(AppSwitchMenu.AUTO_DELETE))

        val swOverlayShow = mBinding.swOverlayShow
        switchStateChangeProgrammatic(swOverlayShow, getSwitchState(AppSwitchMenu.TIME_STAMP))

        val swConnectSupport = mBinding.swConnectSupport
        switchStateChangeProgrammatic(swConnectSupport, getSwitchState(AppSwitchMenu.CONNECTION_SUPPORT))

        val swNotificationSettings = mBinding.swNotificationSettings
        switchStateChangeProgrammatic(swNotificationSettings, getSwitchState(AppSwitchMenu.NOTIFICATION_MODE))

        val swAutoFwUpdate = mBinding.swAutoFwUpdate
        switchStateChangeProgrammatic(swAutoFwUpdate, getSwitchState(AppSwitchMenu.AUTO_FW_UPDATE))

        val swAutoFwUpdateWifi = mBinding.swAutoFwUpdateWifi
        switchStateChangeProgrammatic(swAutoFwUpdateWifi, getSwitchState(AppSwitchMenu.AUTO_FW_UPDATE_WIFI))

        val swQrMode = mBinding.swQrMode
        switchStateChangeProgrammatic(swQrMode, getSwitchState(AppSwitchMenu.QR_MODE))

        val swQrResult = mBinding.swQrResult
        switchStateChangeProgrammatic(swQrResult, getSwitchState(AppSwitchMenu.QR_RESULT))

        val swAnnouncement = mBinding.swAnnouncementSettings
        switchStateChangeProgrammatic(swAnnouncement, getSwitchState(AppSwitchMenu.ANNOUNCEMENT))

        val sw_QrSafetyAlert_Function = mBinding.qrSafetyAlertMenu.swQrSafetyAlertFunction
        switchStateChangeProgrammatic(sw_QrSafetyAlert_Function, sflQrSafetyAlertFlag)

        val swQrSafetyAlertScreenDisplay = mBinding.qrSafetyAlertMenu.swQrSafetyAlertscreenDisplay
        switchStateChangeProgrammatic(swQrSafetyAlertScreenDisplay, getSwitchState(AppSwitchMenu.QR_SAFETY_ALERT_SCREEN_DISPLAY))

        val swQrSafetyAlertVoiceConfirmation = mBinding.qrSafetyAlertMenu.swQrSafetyAlertVoiceConfirmation
        switchStateChangeProgrammatic(swQrSafetyAlertVoiceConfirmation, getSwitchState(AppSwitchMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION))

        // QR mode counts as authorized whenever a non-empty authority date is stored.
        // EncryptedSharedManager.create may yield null, in which case the token is also null.
        val isQrModeAuthorization = settingManager.getXbpAuthorityDate() != ""
        val encryptedManager = EncryptedSharedManager.create(applicationContext)
        val token = encryptedManager?.getString("token", null)

        // The optional blocks are considered only when the user is logged in (a token exists) or
        // QR mode is authorized. Otherwise none of them is added, and the UI style row keeps its
        // layout default.
        if((token != null) || isQrModeAuthorization) {
            // One LayoutParams object is shared by all three inserted blocks. Each branch sets the
            // same margins on it before assigning it.
            val paramLive = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The added menus use the same margin as the app settings layout
            val leftMargin =
                (mBinding.layoutAppSettings.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

            // The remote live block needs a token even when QR mode is authorized.
            mWebRtcMenuShow = WebRtc.getInstance().isWebRtcMenuShow && (token != null)
            LogUtil.i("AppSettingMenuActivity", "onCreate mWebRtcMenuShow : $mWebRtcMenuShow")
            if(mWebRtcMenuShow) {
                paramLive.setMargins(leftMargin, leftMargin, leftMargin, 0)
                // Three cases. If SFU and P2P are switchable, the P2P menu and the SFU row are
                // both shown. If only SFU is supported, both are hidden. Otherwise the P2P menu is
                // shown and the SFU row is hidden.
                if (PermissionState.permissionSfuP2pSwitchable) {
                    p2pMenuShow(true)
                    mRemoteLiveBinding.rlayoutSfuSettings.visibility = View.VISIBLE
                } else if (PermissionState.permissionSfuWebRtcSupport) {
                    p2pMenuShow(false)
                    mRemoteLiveBinding.rlayoutSfuSettings.visibility = View.GONE
                } else {
                    p2pMenuShow(true)
                    mRemoteLiveBinding.rlayoutSfuSettings.visibility = View.GONE
                }
                mRemoteLiveBinding.layoutRemoteLive.layoutParams = paramLive
                // Looks up the position of the record settings row in the camera settings
                // container, so the block lands directly after it.
                val indexCount = findViewById<LinearLayout>(R.id.layout_camera_settings)
                val webRtcLayoutIndex =
                    indexCount.indexOfChild(findViewById(R.id.layout_record_settings))
                if (mBinding.layoutCameraSettings.indexOfChild(mRemoteLiveBinding.layoutRemoteLive) == -1)
                    mBinding.layoutCameraSettings.addView(
                        mRemoteLiveBinding.layoutRemoteLive,
                        webRtcLayoutIndex + 1
                    )
                // Changes to the remote live switch are then handled by this activity's
                // onCheckedChanged.
                findViewById<SwitchCompat>(R.id.sw_remote_live_function).setOnCheckedChangeListener(this)
            }

            // Like the remote live block, live and VOD requires a token on top of its WebRtc
            // permission.
            mLiveAndVodMenuShow = WebRtc.getInstance().isLiveAndVodMenuShow  && (token != null)
            LogUtil.i("AppSettingMenuActivity", "onCreate mLiveAndVodMenuShow : $mLiveAndVodMenuShow")
            if(mLiveAndVodMenuShow) {
                paramLive.setMargins(leftMargin, leftMargin, leftMargin, 0)
                mLiveAndVodBinding.layoutLiveAndVod.layoutParams = paramLive
                val indexCount = findViewById<LinearLayout>(R.id.layout_camera_settings)
                val liveAndVodLayoutIndex =
                    indexCount.indexOfChild(findViewById(R.id.layout_record_settings))
                if (mBinding.layoutCameraSettings.indexOfChild(mLiveAndVodBinding.layoutLiveAndVod) == -1)
                    mBinding.layoutCameraSettings.addView(
                        mLiveAndVodBinding.layoutLiveAndVod,
                        liveAndVodLayoutIndex + if(mWebRtcMenuShow) 2 else 1
                    )
                findViewById<SwitchCompat>(R.id.sw_live_and_vod).setOnCheckedChangeListener(this)
            }
            // These calls update the dependent rows from the switch states. They run whether or
            // not the blocks were inserted.
            isWebRtcFunctionChange(sflRemoteLiveFlag)
            isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
            isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
            // The RTMP block depends only on the Rtmp permission, not on the token.
            mRtmpLiveMenuShow = Rtmp.getInstance().isRtmpPermisson()
            if(mRtmpLiveMenuShow) {
                paramLive.setMargins(leftMargin, leftMargin, leftMargin, 0)
                mRtmpLiveBinding.layoutRtmpLiveStreamingSettings.layoutParams = paramLive
                val indexCount = findViewById<LinearLayout>(R.id.layout_camera_settings)
                val rtmpLiveLayoutIndex =
                    indexCount.indexOfChild(findViewById(R.id.layout_record_settings))
                if (mBinding.layoutCameraSettings.indexOfChild(mRtmpLiveBinding.layoutRtmpLiveStreamingSettings) == -1)
                    mBinding.layoutCameraSettings.addView(
                        mRtmpLiveBinding.layoutRtmpLiveStreamingSettings,
                        rtmpLiveLayoutIndex + if(mWebRtcMenuShow) if(mLiveAndVodMenuShow) 3 else 2 else 1
                    )
                findViewById<SwitchCompat>(R.id.sw_rtmp_live_streaming).setOnCheckedChangeListener(this)
            }

            // Upload and delete rows are only ever made visible here. Without a token they keep
            // the visibility the layout gives them.
            if(token != null) {
                mBinding.rlayoutAutoUpload.visibility = View.VISIBLE
                mBinding.rlayoutOneTouchUpload.visibility = View.VISIBLE
                mBinding.rlayoutAutoDelete.visibility = View.VISIBLE
            }
            mBinding.rlayoutUistyle.visibility = View.VISIBLE
        }

        // The safe mode row is hidden below Android 10 (API 29).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            mBinding.rlayoutSafeMode.visibility = View.GONE
        }

        // A non-empty QR authority code shows the barcode settings. Both other branches hide them
        // and differ only in what they log.
        if(settingManager.getQrAuthorityCode() != "") {
            runOnUiThread {
                mBinding.rlayoutBarcodeSettings.visibility = View.VISIBLE
                isQrCodeChange(true)
            }
        }
        else if(encryptedManager?.getString("token", null) != null) {
            // The organization ID is used only in log messages.
            val id = XacApplication.userAgentInfo.organizationID
            LogUtil.e("AppSettingMenuActivity", "ID is $id")
            // The coroutine runs off the main thread, so the view changes are posted back through
            // runOnUiThread.
            GlobalScope.launch {
                // No QR authority is stored for this organization, so the barcode menu stays hidden
                LogUtil.i("AppSettingMenuActivity", "QR authority not found, ID is $id")
                runOnUiThread {
                    mBinding.rlayoutBarcodeSettings.visibility = View.GONE
                    isQrCodeChange(false)
                }
            }
        }
        else {
            LogUtil.e("AppSettingMenuActivity", "NO Login, ID is not found")
            runOnUiThread {
                mBinding.rlayoutBarcodeSettings.visibility = View.GONE
                isQrCodeChange(false)
            }
        }

        // The QR function rows follow the stored QR mode flag, read before the barcode visibility
        // was decided.
        isQrCodeFunctionChange(sflQrModeFlag)
        // QR安心アラートの権限
        val qr_safe_authority = settingManager.getQrSafetyAlertAuthorityDate().equals("")
                && !XacApplication.debug.isQrSafetyAlert
        val isAfterSpecifiedTime =
            AuthLoginStateHelper.currentState == AuthLoginStateHelper.AuthLoginState.AFTER_NEXT_SPECIFIED_TIME
        // The safety alert menu is shown only when authority exists and the login state has not
        // reached AFTER_NEXT_SPECIFIED_TIME. Only in that case are its dependent rows refreshed.
        if (!qr_safe_authority && !isAfterSpecifiedTime) {
            mBinding.qrSafetyAlertMenu.layoutQrSafetyAlertSetting.visibility = View.VISIBLE
            isQrSafetyAlertFunctionChange(sflQrSafetyAlertFlag)
        } else {
            mBinding.qrSafetyAlertMenu.layoutQrSafetyAlertSetting.visibility = View.GONE
        }
        // Passes true only when the stored connection mode equals the Wired ordinal. Any other
        // mode passes false.
        showUpdateOnlyWiFi(getSettingValue(AppSettingMenu.CONNECTION_MODE) ==
                SettingManager.ConnectSettings.Wired.ordinal)

        // The overlay rows follow the switch that was just set from the TIME_STAMP state.
        isOverlayFunctionChange(mBinding.swOverlayShow.isChecked)
    }

    /*
     * Builds an app settings screen whose menu rows share one click handler and whose leading switches
     * report changes to the activity itself. It also shows a bottom popup listing registered camera
     * serials with a check on the selected one. Picking a row stores that serial, moves the check and
     * dismisses the popup. The popup is kept in a field so the list's click handler can close it. The
     * activity is its dismiss listener, and the screen behind is dimmed to 0.3 alpha once it is shown.
     */

    /**
     * Toggles the max resolution, bitrate and fps rows and their dividers as one group; false uses
     * GONE so the rows take no space.
     */
    private fun p2pMenuShow(isShow: Boolean) {
        mRemoteLiveBinding.rlayoutMaxResolution.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxResolutionListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxBitrate.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxBitrateListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxFps.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxFpsListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxFpsListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
    }

    private fun setListeners() {
        // One shared handler instance serves every AppSettingMenu row plus the privacy mask and
        // gaze correction rows.
        val onClick = OnClick()
        for (enum in AppSettingMenu.values()) {
            getMenuTable(enum).relativeLayoutId.setOnClickListener(onClick)
        }
        mBinding.xbpMenu.layoutPrivacyMask.setOnClickListener(onClick)
        mBinding.xbpMenu.layoutGazeCorrection.setOnClickListener(onClick)

        // Stops wiring switches at the first streaming-related menu
        for (enum in AppSwitchMenu.values()) {
            // REMOTE_LIVE is sixth in AppSwitchMenu, so the loop ends there: AUTO_REC through
            // TIME_STAMP get this activity as listener, and later entries such as AUTO_CONNECT get
            // none here.
            when (enum) {
                AppSwitchMenu.LIVE_AND_VOD,
                AppSwitchMenu.REMOTE_LIVE,
                AppSwitchMenu.RTMP_STREAMING -> break

                else -> getSwitchTable(enum).switchId.setOnCheckedChangeListener(this)
            }
        }
    }

    /**
     * Get popSetting item info
     * @param item
     * @return list value.
     */
    internal fun getPopupList(item: AppSettingMenu): List<Map<String, String>> {
        val listData: MutableList<Map<String, String>> = ArrayList()
        // The stored value is used as an index into the item list; a value of 1 with three items
        // checks only the second row, and a value outside the range leaves every row unchecked.
        val settingValue = getSettingValue(item)
        for (i in getMenuTable(item).itemStrIdList.indices) {
            listData.add(
                mapOf(
                    "item" to getMenuTable(item).itemStrIdList[i].first,
                    "checked" to if (settingValue == i) "\u2713" else ""
                )
            )
        }
        return listData
    }

    private fun getPopSelectSerialItem(list: Array<String>, current: String?): PopupItem {
        // Matching is by string equality, so a null current leaves all rows unchecked and every
        // duplicate serial equal to current is checked.
        val listData: List<Map<String, String>> = list.map {
            mapOf(
                "item" to it,
                "checked" to if (it == current) "\u2713" else ""
            )
        }
        val title = "設定値"
        return PopupItem(listData, title)
    }
    private fun openSelectSerialWindow(v: View) {
        // get height of navigation bar
        val resourceId = resources.getIdentifier(
            "navigation_bar_height",
            "dimen", "android"
        )
        // Used as the y offset below so the popup sits just above the navigation bar.
        val bottom = resources.getDimensionPixelSize(resourceId)
        // show SelectSerial
        mPopupBinding = LayoutPopupViewBinding.inflate(
            layoutInflater,
            mBinding.root as ViewGroup?,
            false,
        )
        val viewPopup = mPopupBinding.root
        val listSettingsItem = mPopupBinding.layoutSettingsList
        val list = settingManager.registerAllowInCameraSerials
        val popItem = getPopSelectSerialItem(
            list,
            settingManager.selectedAllowInCameraSerial)
        mPopupBinding.settingsItem.text = popItem.mTitle
        mPopupBinding.warningTextView.visibility = View.GONE
        mPopupBinding.icCancel.visibility = View.GONE
        // Create and set listAdapter
        listSettingsItem.setAdapter(
            SimpleAdapter(
                this,
                popItem.mListData,
                R.layout.layout_popup_list,
                arrayOf("checked", "item"),
                intArrayOf(R.id.item_checked, R.id.item)
            )
        )
        // The adapter is rebuilt from the chosen serial so the check mark moves before the popup
        // closes.
        listSettingsItem.setOnItemClickListener{_, _, position, _ ->
            PrivateLoginServers.settingManager.selectedAllowInCameraSerial = list[position]
            listSettingsItem.adapter = SimpleAdapter(
                this@AppSettingMenuActivity,
                getPopSelectSerialItem(list, list[position]).mListData,
                R.layout.layout_popup_list,
                arrayOf("checked", "item"),
                intArrayOf(R.id.item_checked, R.id.item)
            )
            mPopupCameraWindow?.dismiss()

        }
        // Full width with a fixed 1200-pixel height; being focusable and outside-touchable lets a
        // tap outside or the back key close it.
        val mPopupSettingsWindow = PopupWindow(
            viewPopup,
            WindowManager.LayoutParams.MATCH_PARENT,
            1200
        ).also {
            mPopupCameraWindow = it
            it.isFocusable = true
            it.isOutsideTouchable = true
            it.animationStyle = R.style.PopupWindow
        }
        mPopupSettingsWindow.showAtLocation(
            v,
            Gravity.BOTTOM,
            0,
            bottom
        )
        // Closing the popup by any route calls this activity's onDismiss.
        mPopupSettingsWindow.setOnDismissListener(this)
        // Set BackgroundDim
        setBackgroundAlpha(0.3f)
    }

    /*
     * A settings screen where tapping a setting row opens a bottom popup with that setting's choices.
     * openPopupWindow maps the tapped row's view id to an AppSettingMenu entry. It fills a
     * SimpleAdapter-backed list and a title from getPopupList and getMenuTable, then shows them in a
     * PopupWindow. Item taps are passed to onPopupItemSelected with the menu and views, and the
     * cancel icon dismisses the popup through OnClick. The window behind is dimmed to 0.5 while the
     * popup is open and set back to 1.0 on dismiss, and closing the smartphone input popup may call
     * restartApp.
     */

    /**
     * Class
     */
            // Only the cancel icon is handled; a null view or any other id does nothing.
                    // The isShowing check prevents a second dismiss; dismissing runs the listener
                    // set in openPopupWindow, which restores the background alpha.
    // This dispatches by view id, and an id not listed matches no branch and is ignored.
    private inner class OnClick : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.layout_control_style, R.id.rlayout_safe_mode,
                R.id.rlayout_screenrotation, R.id.rlayout_gpssetting,
                R.id.rlayout_uistyle, R.id.rlayout_micsetting,
                R.id.rlayout_recording_stop_notification, R.id.rlayout_connectsetting,
                R.id.rlayout_stoprecordtime,
                R.id.rlayout_max_resolution, R.id.rlayout_max_fps, R.id.rlayout_max_bitrate,
                R.id.layout_smartphone_camera_mask, R.id.rlayout_barcode_memory_time,
                R.id.layout_alert_clear_time, R.id.layout_voice_confirmation_time,
                R.id.layout_count, R.id.layout_priority,
                R.id.rlayout_overlay_format, R.id.rlayout_overlay_color,
                R.id.rlayout_overlay_point,R.id.rlayout_rtmp_stream_bitrate
                , R.id.layout_sleep_mode
                -> openPopupWindow(v)

                R.id.rlayout_connect_camera -> registerConnectCamera()
                R.id.rlayout_stream_url -> addStreamUrl()
                R.id.rlayout_stream_key -> addStreamKey()
                R.id.rlayout_rtmp_youtube_studio_link -> openYoutubeStudioUrlInBrowser(applicationContext)
                R.id.rlayout_overlay_string -> addPrefixToOverlay()
                R.id.rlayout_timezone_setting,
                R.id.rlayout_web_socket_url_setting -> openPopupWindow(v)

                R.id.rlayout_prefix_setting -> addPrefixToFileName()
                // Auto-upload state is cleared before leaving, for both this screen and the
                // privacy mask screen.
                R.id.layout_gaze_correction -> {
                    //　一旦バックグランドアップロードの設定を解除
                    clearAutoUploadObjects()
                    // 画面推移
                    val intent = Intent(this@AppSettingMenuActivity, GazeCorrectionActivity::class.java)
                    // With REORDER_TO_FRONT, an instance already in the task is brought forward
                    // instead of a second one being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
                R.id.layout_privacy_mask -> {
                    //　一旦バックグランドアップロードの設定を解除
                    clearAutoUploadObjects()
                    // 画面推移
                    val intent = Intent(this@AppSettingMenuActivity, PrivacyMaskSettingActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
                // This closes the open popup from its cancel icon.
                R.id.ic_cancel -> mPopupWindow?.dismiss()
            }
        }

        /**
         *　YouTube Studioを開く
         * -> Android 11以降はCustom Tabs、それ以前は対応アプリで表示
         */
        private fun openYoutubeStudioUrlInBrowser(context: Context) {
            // On API 30 and above the page opens in a Custom Tab. If no app can show it, the
            // ActivityNotFoundException is caught and nothing opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val customTab = CustomTabsIntent.Builder().build()
                try {
                    // NEW_TASK is required because the launch goes through the application
                    // context, not an activity.
                    customTab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    customTab.launchUrl(applicationContext, Uri.parse("https://studio.youtube.com/"))
                }catch (e: ActivityNotFoundException) {
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.youtube.com/"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The intent is started only if some app handles ACTION_VIEW for the URL, which
                // avoids ActivityNotFoundException on older devices.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Pairs the popup title with its rows; each row map supplies the "checked" and "item" keys
     * that the adapter binds.
     */
    // This holds the rows shown in a popup, each as a map of strings, plus its title.
    data class PopupItem(val mListData: List<Map<String, String>>, val mTitle: String)
    /**
     * Method
     */
    /**
     * This method is to open the Popup Window
     * Display the Popup Window on screen
     * @param v view
     */
    @SuppressLint("ResourceType")
    private fun openPopupWindow(v: View?) {
        // Looks up the platform's navigation bar height so the popup can be placed just above the
        // navigation bar.
        val resourceId: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")

        val navigationBarHeight: Int = resources.getDimensionPixelSize(resourceId)
        /**
         * Open Popup Windows
         */
        mPopupBinding = LayoutPopupViewBinding.inflate(layoutInflater, mBinding.root, false)
        // A width of -1 equals MATCH_PARENT, so the popup spans the full width, while the height
        // is a fixed pixel value.
        val popupWidth = -1
        val popupHeight = 1300
        val view = mPopupBinding.root
        val listView = mPopupBinding.layoutSettingsList
        // Hidden by default; only the CONNECTION_MODE branch below shows it.
        mPopupBinding.connectModeWarningTextView.visibility = View.GONE
        // An unrecognised id returns before anything is built, so the current popup and background
        // alpha stay unchanged.
        val menu = when(v?.id){
            R.id.rlayout_connectsetting -> AppSettingMenu.CONNECTION_MODE
            R.id.rlayout_gpssetting -> AppSettingMenu.GPS
            R.id.rlayout_max_resolution -> AppSettingMenu.MAX_RESOLUTION
            R.id.rlayout_max_fps -> AppSettingMenu.MAX_FPS
            R.id.rlayout_max_bitrate -> AppSettingMenu.MAX_BITRATE
            R.id.rlayout_aws_resolution -> AppSettingMenu.RESOLUTION_AWS
            R.id.rlayout_aws_framerate -> AppSettingMenu.FRAMERATE_AWS
            R.id.rlayout_rtmp_stream_bitrate -> AppSettingMenu.RTMP_STREAM_BITRATE
            R.id.rlayout_overlay_point -> AppSettingMenu.TIME_STAMP_POINT
            R.id.rlayout_overlay_format -> AppSettingMenu.TIME_STAMP_FORMAT
            R.id.rlayout_overlay_color -> AppSettingMenu.TIME_STAMP_COLOR
            R.id.rlayout_overlay_string -> AppSettingMenu.TIME_STAMP_STRING
            R.id.rlayout_screenrotation -> AppSettingMenu.SCREEN
            R.id.rlayout_timezone_setting -> AppSettingMenu.FILENAME_TIMEZONE
            R.id.rlayout_stoprecordtime -> AppSettingMenu.REC_STOP_TIME
            R.id.rlayout_micsetting -> AppSettingMenu.MIC
            R.id.rlayout_recording_stop_notification -> AppSettingMenu.RECORDING_STOP_NOTIFICATION
            R.id.rlayout_uistyle -> AppSettingMenu.UI_STYLE
            R.id.rlayout_safe_mode -> AppSettingMenu.SAFE_MODE
            R.id.rlayout_web_socket_url_setting -> AppSettingMenu.QR_NUM
            R.id.layout_priority -> AppSettingMenu.QR_SAFETY_ALERT_PRIORITY
            R.id.layout_count -> AppSettingMenu.QR_SAFETY_ALERT_COUNT
            R.id.layout_alert_clear_time -> AppSettingMenu.QR_SAFETY_ALERT_CLEAR_TIME
            R.id.layout_voice_confirmation_time -> AppSettingMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION_TIME
            R.id.layout_sleep_mode -> AppSettingMenu.SLEEP_MODE
            R.id.layout_control_style -> AppSettingMenu.CONTROL_STYLE
            R.id.layout_smartphone_camera_mask -> AppSettingMenu.SMARTPHONE_INPUT
            else -> return
        }

        val listData = getPopupList(menu)
        val popupTitle = getString(getMenuTable(menu).titleStrId)
        val popupItem = PopupItem(listData, popupTitle)
        mPopupBinding.settingsItem.setText(popupItem.mTitle)
        // Reset first, so the safe mode message shows only for SAFE_MODE.
        mPopupBinding.warningTextView.visibility = View.GONE
        when(menu){
            AppSettingMenu.SAFE_MODE -> {
                mPopupBinding.warningTextView.visibility = View.VISIBLE
                mPopupBinding.warningTextView.text = getString(R.string.settings_safe_mode_confirm_msg)
            }
            AppSettingMenu.CONNECTION_MODE ->{
                mPopupBinding.connectModeWarningTextView.visibility = View.VISIBLE
            }
            AppSettingMenu.SLEEP_MODE -> {
                mPopupBinding.sleepModeWarningTextView.visibility = View.VISIBLE
            }
            else ->{}
        }
        // Binds each row map's "checked" value to item_checked and its "item" value to item.
        listView.adapter = SimpleAdapter(this, popupItem.mListData, R.layout.layout_popup_list, arrayOf("checked", "item"), intArrayOf(R.id.item_checked, R.id.item))
        // The menu and the originally tapped row are captured, so the handler knows which setting
        // the chosen item belongs to.
        listView.setOnItemClickListener { parent, view, position, id ->
            onPopupItemSelected(
                menu,
                v!!,
                listView,
                parent,
                view,
                position,
                id
            )
        }
        mPopupBinding.icCancel.setOnClickListener(OnClick())

        // A new PopupWindow is created on each call, and mPopupWindow always points to the latest
        // one.
        mPopupWindow = PopupWindow(view, popupWidth, popupHeight)
        mPopupWindow!!.isFocusable = true
        // With focus and outside touch enabled, a tap outside closes the popup and runs the
        // dismiss listener.
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.animationStyle = R.style.PopupWindow
        //The location to display the Popupwindow
        mPopupWindow!!.showAtLocation(v!! , Gravity.BOTTOM, 0, navigationBarHeight)
        //Executed when the PopupWindow is turned off
        mPopupWindow!!.setOnDismissListener {
            // Only SMARTPHONE_INPUT has extra work on close; every menu restores full background
            // opacity afterwards.
            when(menu){
                AppSettingMenu.SMARTPHONE_INPUT ->{
                    if(mPhoneMode != settingManager.isPhoneMode()) {
                        restartApp()
                    }
                }
                else ->{}
            }
            //Set window background color
            setBackgroundAlpha(1.0f)
        }

        //Set window background color
        setBackgroundAlpha(0.5f)
    }

    /*
     * Handles a tap on an item in one of the settings popup lists, in an activity that also listens
     * for popup dismissal and checked changes. Each tap is routed by the menu it belongs to. UI style
     * always goes through a confirmation dialog. Smartphone input shows or hides the camera-only rows
     * and forces some settings. MIC may need confirmation first. Every other menu stores the tapped
     * value, rebuilds the popup adapter so the check mark moves, and copies the new setting string
     * into its row. The bindings and settingManager are lateinit, so they must be assigned before any
     * popup item is handled.
     */

    // on popup window list item clicked
    private fun onPopupItemSelected(selectedMenu: AppSettingMenu, anchor: View, list: ListView, parent: AdapterView<*>, clickedView: View?, position: Int, id: Long) {
        // Of the click data, only the menu, the position and the list are used, plus the anchor
        // for the serial window. The UI_STYLE case is taken here, so the later UI_STYLE branch in
        // the inner when is never reached.
        when (selectedMenu) {
            AppSettingMenu.UI_STYLE -> {
                // ask user to confirm changing UI style
                val message = getString(R.string.settings_menu_style_confirm_msg)
                val btnConfirm = getString(R.string.liveview_dialog_yes)
                val btnCancel = getString(R.string.liveview_dialog_no)
                // Nothing is stored at this point. The listener receives the menu, the position
                // and the list, so it can apply the choice and refresh the popup only after the
                // user confirms.
                val dialog = ConfirmDialog.create(
                    message = message,
                    positiveString = btnConfirm,
                    negativeString = btnCancel
                )
                dialog.setClickListener(PopupOkDialogListener(this, selectedMenu, position, list))
                dialog.show(supportFragmentManager, "confirmUIStyleFragment")
            }
            AppSettingMenu.SMARTPHONE_INPUT -> {
                // The display string for the tapped position is compared with the camera label.
                // Any other input option opens the serial selection window and hides the gaze
                // correction, safe mode and control style rows.
                if (getPositionValue(selectedMenu, position) != getString(R.string.settings_app_smafo_menu_camera)) {
                    openSelectSerialWindow(anchor)
                    // These settings are forced to off or auto-hide, so that rows the user can no
                    // longer see keep no active value.
                    settingManager.apply {
                        setGazeCorrection(SettingManager.GazeCorrection.OFF)
                        setGazeCorrectionVertical(SettingManager.GazeCorrectionVertical.OFF)
                        setSafeMode(SettingManager.SafeMode.OFF)
                        setControlStyle(SettingManager.ControlStyle.AUTO_HIDE)
                    }
                    mBinding.xbpMenu.layoutGazeCorrection.visibility = View.GONE
                    mBinding.rlayoutSafeMode.visibility = View.GONE
                    mBinding.layoutControlStyle.visibility = View.GONE
                }else {
                    // The row texts are refreshed before the rows are shown again, because an
                    // earlier non-camera choice may have reset the values behind them.
                    mBinding.safeModeTvContent.text = settingManager.getSafeMode().string
                    mBinding.controlStyleTvContent.text = settingManager.getControlStyle().string
                    mBinding.xbpMenu.layoutGazeCorrection.visibility = View.VISIBLE
                    mBinding.rlayoutSafeMode.visibility = View.VISIBLE
                    mBinding.layoutControlStyle.visibility = View.VISIBLE
                }
                // The new input value is stored after the visibility change in both branches.
                setSettingValue(selectedMenu, position)

                // reload list's data to update selected item UI
                list.adapter = SimpleAdapter(this, getPopupList(selectedMenu),
                    R.layout.layout_popup_list,
                    arrayOf("checked", "item"),
                    intArrayOf(R.id.item_checked, R.id.item)
                )
                // Inside this case only SMARTPHONE_INPUT can match, so this always updates the
                // smartphone camera row.
                when (selectedMenu) {
                    AppSettingMenu.SMARTPHONE_INPUT -> mBinding.smartphoneCameraTvContent.text = getCurrentSettingStr(selectedMenu)
                    else -> {}
                }
            }
            else -> {
                // The MIC dialog depends on two values: the saved connection mode in the
                // "appsettings" preferences, which defaults to the Wired ordinal when the key is
                // absent, and the camera's UAC state.
                if (selectedMenu == AppSettingMenu.MIC) {
                    // ask user to confirm turning MIC on when camera connected by Wired
                    // and UAC settings is OFF
                    val connectSetting =
                        getSharedPreferences("appsettings", MODE_PRIVATE)
                            .getInt("connectsetting", SettingManager.ConnectSettings.Wired.ordinal)
                    val cameraHelper = UVCCameraHelper.getInstance()
                    var hasUacSettings = false
                    // An IllegalStateException from the helper is treated the same as no support,
                    // so the tap still goes through.
                    try {
                        // XU command: UAC mode select
                        hasUacSettings = cameraHelper.getXUCommandSupport(1073750016) != 0L
                    } catch (e: IllegalStateException) {
                        hasUacSettings = false
                    }
                    // The same command code is used to query support and to read the value. When
                    // support is zero or missing, UAC is assumed on, which means the confirmation
                    // dialog cannot appear.
                    uacSetting = if(hasUacSettings) {
                        // get current UAC settings
                        cameraHelper.getModelValue(1073750016)
                    } else {
                        // default UAC is on
                        UacSettings.UAC_ON.ordinal
                    }
                    // Example: position 1, Wired and uacSetting 1 opens the dialog. Position 0, a
                    // non-wired mode, or uacSetting 0 each skip the dialog and apply the change at
                    // once.
                    if (position == MicSettings.MIC_ON.ordinal
                        && connectSetting == SettingManager.ConnectSettings.Wired.ordinal
                        && uacSetting == UacSettings.UAC_OFF.ordinal) {
                        // ask user to confirm
                        val message = getString(R.string.settings_camera_mic_uac_off)
                        val btnConfirm = getString(R.string.liveview_dialog_yes)
                        val btnCancel = getString(R.string.liveview_dialog_no)
                        val dialog = ConfirmDialog.create(
                            message = message,
                            positiveString = btnConfirm,
                            negativeString = btnCancel
                        )
                        // The activity is passed in two argument slots. Storing the value and
                        // refreshing the MIC row are left to the listener on this path.
                        dialog.setClickListener(
                            PopupMicDialogListener(
                                this,
                                selectedMenu,
                                position,
                                list,
                                this,
                                Ref.BooleanRef()
                            )
                        )
                        dialog.show(supportFragmentManager, "AppSettingSaveFragment")
                    } else {
                        // change settings and update UI
                        setSettingValue(selectedMenu, position)

                        // reload list's data to update selected item UI
                        list.adapter = SimpleAdapter(
                            this, getPopupList(selectedMenu),
                            R.layout.layout_popup_list,
                            arrayOf("checked", "item"),
                            intArrayOf(R.id.item_checked, R.id.item)
                        )
                        // The MIC row is updated only on the path without a dialog.
                        mBinding.micsettingTvContent.text = getCurrentSettingStr(selectedMenu)
                    }
                } else {
                    // change settings and update UI
                    setSettingValue(selectedMenu, position)

                    // reload list's data to update selected item UI
                    list.adapter = SimpleAdapter(
                        this, getPopupList(selectedMenu),
                        R.layout.layout_popup_list,
                        arrayOf("checked", "item"),
                        intArrayOf(R.id.item_checked, R.id.item)
                    )

                    // Each menu writes its current string into a row in the main layout, in the
                    // remote live, live and VOD, or RTMP binding, or in the included QR safety
                    // alert layout. Menus with no case here only store the value and refresh the
                    // list.
                    when (selectedMenu) {
                        AppSettingMenu.SCREEN -> mBinding.screenrotationTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.GPS -> mBinding.gpssettingTvContent.text = getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.UI_STYLE -> mBinding.uistyleTvContent.text = getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.SAFE_MODE -> mBinding.safeModeTvContent.text = getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.CONTROL_STYLE -> mBinding.controlStyleTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.REC_STOP_TIME -> mBinding.stoprecordtimeTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.MIC -> mBinding.micsettingTvContent.text = getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.RECORDING_STOP_NOTIFICATION -> {
                            mBinding.recordingStopNotificationTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.MAX_RESOLUTION -> mRemoteLiveBinding.maxResolutionTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.MAX_FPS -> mRemoteLiveBinding.maxFpsTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.MAX_BITRATE -> mRemoteLiveBinding.maxBitrateTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.RESOLUTION_AWS -> mLiveAndVodBinding.awsResolutionTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.FRAMERATE_AWS -> mLiveAndVodBinding.awsFramerateTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.FILENAME_TIMEZONE -> mBinding.timezoneTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.TIME_STAMP_FORMAT -> mBinding.overlayFormatContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.TIME_STAMP_POINT -> mBinding.overlayPointContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.TIME_STAMP_COLOR -> mBinding.overlayColorContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.TIME_STAMP_STRING -> mBinding.overlayStringContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.CONNECTION_MODE -> {
                            mBinding.connectsettingTvContent.text =
                                getCurrentSettingStr(selectedMenu)

                            // Cached camera information and camera settings at index 0 are reset
                            // before the new connection mode is recorded.
                            CameraInformation.getInstance().resetCameraInfo(0)
                            CameraSetting.getInstance().resetCameraInfo(0)
                            // save mode setting and update UI
                            val connectSettings =
                                getSharedPreferences("appsettings", MODE_PRIVATE)
                            // The value is read back after setSettingValue. ConnectionMode is
                            // therefore set from whatever "connectsetting" now holds: true for the
                            // Wired ordinal, false for any other value.
                            val connectSetting =
                                connectSettings.getInt("connectsetting", SettingManager.ConnectSettings.Wired.ordinal)
                            val editor =
                                getSharedPreferences("appsettings", MODE_PRIVATE).edit()
                            if (connectSetting.toInt() == SettingManager.ConnectSettings.Wired.ordinal) {
                                editor.putBoolean("ConnectionMode", true)
                            } else {
                                editor.putBoolean("ConnectionMode", false)
                            }
                            // apply commits to memory at once and writes to disk in the
                            // background, so later reads in this method already see
                            // ConnectionMode.
                            editor.apply()
                            // change MIC setting UI
                            mBinding.micsettingTvContent.text =
                                getCurrentSettingStr(AppSettingMenu.MIC)
                            // The MIC row is refreshed because the connection mode has just
                            // changed. showUpdateOnlyWiFi receives true exactly when the stored
                            // connection mode equals the Wired ordinal.
                            showUpdateOnlyWiFi(
                                (getSettingValue(AppSettingMenu.CONNECTION_MODE)
                                        == SettingManager.ConnectSettings.Wired.ordinal))
                        }
                        AppSettingMenu.RTMP_STREAM_BITRATE -> {
                            mRtmpLiveBinding.rtmpStreamBitrateTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.QR_SAFETY_ALERT_PRIORITY -> {
                            mBinding.qrSafetyAlertMenu.priorityTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.QR_SAFETY_ALERT_COUNT -> {
                            mBinding.qrSafetyAlertMenu.countTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.QR_SAFETY_ALERT_CLEAR_TIME -> {
                            mBinding.qrSafetyAlertMenu.alertClearTimeTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION_TIME -> {
                            mBinding.qrSafetyAlertMenu.voiceConfirmationTimeTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.QR_NUM -> {
                            mBinding.qrNumTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.SLEEP_MODE -> {
                            mBinding.sleepModeTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.SMARTPHONE_INPUT -> {
                            mBinding.smartphoneCameraTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /*
     * Settings screen that turns each switch toggle into a menu entry and greys out the controls that
     * depend on a master switch. A toggled CompoundButton is routed by its view id through
     * changeSwitchState to setSwitchState with an AppSwitchMenu value. Two helpers update views
     * through the remote-live and live-and-VOD layout bindings. One enables or greys the remote-live
     * rows from the WebRTC mode and the SFU switch, and the other does the same for the two AWS rows.
     * Both bindings must be assigned before either helper runs.
     */

    /**
     * Maps the toggled button's view id to its menu entry. An id not listed here matches no branch
     * and nothing happens.
     */
    private fun changeSwitchState(buttonView: CompoundButton) {
        when (buttonView.id) {
            R.id.sw_auto_rec -> setSwitchState(AppSwitchMenu.AUTO_REC)
            R.id.sw_auto_upload -> setSwitchState(AppSwitchMenu.AUTO_UPLOAD)
            R.id.sw_one_touch_upload -> setSwitchState(AppSwitchMenu.ONE_TOUCH_UPLOAD)
            R.id.sw_auto_delete -> setSwitchState(AppSwitchMenu.AUTO_DELETE)
            R.id.sw_overlay_show -> setSwitchState(
                AppSwitchMenu.TIME_STAMP
            )

            R.id.sw_remote_live_function -> setSwitchState(AppSwitchMenu.REMOTE_LIVE)
            R.id.sw_live_and_vod -> setSwitchState(AppSwitchMenu.LIVE_AND_VOD)
            R.id.sw_remote_live_auto_connect -> setSwitchState(
                AppSwitchMenu.AUTO_CONNECT
            )

            R.id.sw_remote_live_back_ground -> setSwitchState(
                AppSwitchMenu.BACK_GROUND
            )

            R.id.sw_notify_settings -> setSwitchState(
                AppSwitchMenu.REMOTE_LIVE_NOTIFY
            )

            R.id.sw_sfu_settings -> setSwitchState(
                AppSwitchMenu.SFU_REMOTE_LIVE
            )

            R.id.sw_aws_auto_connect -> setSwitchState(
                AppSwitchMenu.AUTO_CONNECT_AWS
            )

            R.id.sw_aws_background -> setSwitchState(
                AppSwitchMenu.BACK_GROUND_AWS
            )

            R.id.sw_connect_support -> setSwitchState(AppSwitchMenu.CONNECTION_SUPPORT)
            R.id.sw_notification_settings -> setSwitchState(
                AppSwitchMenu.NOTIFICATION_MODE
            )
            R.id.sw_auto_fw_update -> setSwitchState(AppSwitchMenu.AUTO_FW_UPDATE)
            R.id.sw_auto_fw_update_wifi -> setSwitchState(AppSwitchMenu.AUTO_FW_UPDATE_WIFI)
            R.id.sw_qr_mode -> setSwitchState(AppSwitchMenu.QR_MODE)
            R.id.sw_qr_result -> setSwitchState(AppSwitchMenu.QR_RESULT)
            R.id.sw_announcement_settings -> setSwitchState(AppSwitchMenu.ANNOUNCEMENT)
            R.id.sw_qr_safety_alert_function -> setSwitchState(AppSwitchMenu.QR_SAFETY_ALERT)
            R.id.sw_qr_safety_alertscreen_display -> setSwitchState(AppSwitchMenu.QR_SAFETY_ALERT_SCREEN_DISPLAY)
            R.id.sw_qr_safety_alert_voice_confirmation -> setSwitchState(AppSwitchMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION)
        }
    }

    /**
     * 設定したRtmp機能・SFU機能のスイッチ状態をその他UIに反映する
     * @param isWebRtcFunction webrtcの稼働モード
     */
    private fun isWebRtcFunctionChange(isWebRtcFunction: Boolean) {
        val isSfuSettings = mRemoteLiveBinding.swSfuSettings.isChecked
        val isLayoutSfuSettings = mRemoteLiveBinding.rlayoutSfuSettings.visibility == View.VISIBLE
        // Forbids the resolution, fps and bitrate rows only when the SFU switch is checked and its
        // row is visible. For example, a checked SFU switch inside a hidden row leaves them
        // usable.
        val isRtmpForbidden = isSfuSettings && isLayoutSfuSettings
        val titleColor = when (isWebRtcFunction) {
            true -> getColor(R.color.colorListviewTitle)
            false -> getColor(R.color.colorListviewTitleGrayedOut)
        }
        // Holds the grey used for the rate rows' titles even when WebRTC is on but SFU forbids
        // them.
        val disableTitleColor = getColor(R.color.colorListviewTitleGrayedOut)
        // Lists the titles in the same order as uiSwList, so a title and its control are greyed
        // together.
        val uiList = listOf(
            mRemoteLiveBinding.layoutRemoteLiveAutoConnectTvTitle,
            mRemoteLiveBinding.layoutRemoteBackGroundConnectTvTitle,
            mRemoteLiveBinding.maxResolutionTvTitle,
            mRemoteLiveBinding.maxFpsTvTitle,
            mRemoteLiveBinding.maxBitrateTvTitle,
            mRemoteLiveBinding.layoutPushNotificationTvTitle,
            mRemoteLiveBinding.layoutSfuTvTitle,
        )
        val uiSwList = listOf(
            mRemoteLiveBinding.swRemoteLiveAutoConnect,
            mRemoteLiveBinding.swRemoteLiveBackGround,
            mRemoteLiveBinding.rlayoutMaxResolution,
            mRemoteLiveBinding.rlayoutMaxFps,
            mRemoteLiveBinding.rlayoutMaxBitrate,
            mRemoteLiveBinding.swNotifySettings,
            mRemoteLiveBinding.swSfuSettings
        )
        val notRtmpUiSwIdList = listOf(
            mRemoteLiveBinding.rlayoutMaxResolution,
            mRemoteLiveBinding.rlayoutMaxFps,
            mRemoteLiveBinding.rlayoutMaxBitrate
        )
        val notRtmpUiTvIdList = listOf(
            mRemoteLiveBinding.maxResolutionTvTitle,
            mRemoteLiveBinding.maxFpsTvTitle,
            mRemoteLiveBinding.maxBitrateTvTitle
        )
        // A control is enabled only in WebRTC mode and outside the forbidden rate rows. With
        // WebRTC on and SFU forbidding, max fps is disabled but auto connect stays enabled. With
        // WebRTC off, every control is disabled, including the SFU switch itself.
        uiSwList.forEach { ui ->
            ui.isEnabled =
                isWebRtcFunction && (!isRtmpForbidden || !notRtmpUiSwIdList.contains(ui))
        }
        // When WebRTC is off, titleColor is already grey, so every title greys whatever
        // isRtmpForbidden is.
        uiList.forEach { ui ->
            ui.setTextColor(if (!isRtmpForbidden || !notRtmpUiTvIdList.contains(ui)) titleColor else disableTitleColor)
        }
    }

    /**
     * 設定したライブ＆VOD機能のスイッチ状態をその他UIに反映する
     * @param isLiveAndVodFunction ライブ＆VODの稼働モード
     */
    private fun isLiveAndVodFunctionChange(isLiveAndVodFunction: Boolean) {
        val uiList = listOf(
            mLiveAndVodBinding.layoutAwsAutoConnectTvTitle,
            mLiveAndVodBinding.layoutAwsBackgroundTvTitle
        )
        val uiSwList = listOf(
            mLiveAndVodBinding.swAwsAutoConnect,
            mLiveAndVodBinding.swAwsBackground
        )
        // The two AWS switches simply follow the live-and-VOD master switch, with no further
        // condition.
        uiSwList.forEach { ui ->
            ui.isEnabled = isLiveAndVodFunction
        }
        // Picks the normal or greyed title color so that the titles match the enabled state set
        // just above.
        val newColor = when (isLiveAndVodFunction) {
            true -> getColor(R.color.colorListviewTitle)
            false -> getColor(R.color.colorListviewTitleGrayedOut)
        }

        uiList.forEach { ui ->
            ui.setTextColor(newColor)
        }
    }

    /*
     * Greys out or re-enables groups of rows on the app settings screen, with one helper for each
     * feature switch. Each helper gathers the affected containers and title labels from the generated
     * view bindings and sets isEnabled on every container to the given flag. It then resolves one
     * colour resource for that flag and applies it to every title. The helpers read only the two
     * binding fields, keep no state of their own and return nothing, so calling one twice with the
     * same flag leaves the screen unchanged. Both binding fields must be assigned before any helper
     * runs.
     */
    // Holds the helpers that enable or grey out the settings rows for RTMP live streaming,
    // QR code, QR safety alert and overlay, and recolour their titles to match.

    /**
     * @brief 設定項目の RTMP Live Streaming の有効/無効の設定によりUIを変更します
     * @param isRtmpLiveStreamingFunction
     * @return なし
     */
    fun isRtmpLiveStreamingChange( isRtmpLiveStreamingFunction : Boolean ) {
        // Titles and rows are kept in separate lists because enabling a row and recolouring its
        // label are two distinct steps, so the two lists need not be in matching order.
        val textTitleArray = listOf<TextView?>(
            mRtmpLiveBinding.rtmpStreamBitrateTvTitle,
            mRtmpLiveBinding.rtmpYoutubeStudioLinkTvTitle,
            mRtmpLiveBinding.streamUrlTvTitle,
            mRtmpLiveBinding.streamKeyTvTitle,
        )
        val layoutArray = listOf<RelativeLayout?>(
            mRtmpLiveBinding.rlayoutStreamKey,
            mRtmpLiveBinding.rlayoutStreamUrl,
            mRtmpLiveBinding.rlayoutRtmpYoutubeStudioLink,
            mRtmpLiveBinding.rlayoutRtmpStreamBitrate
        )
        // Null entries are skipped by the safe call, so a row that is absent from the inflated
        // layout is simply left alone.
        for (layout in layoutArray) {
            layout?.isEnabled = isRtmpLiveStreamingFunction
        }
        // Change Textview Items
        val colorSetting = if (isRtmpLiveStreamingFunction) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }

        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

    /**
     * @brief 設定項目の QR Code Function の有効/無効の設定によりUIを変更します
     * @param isQrCodeFunction
     * @return なし
     */
    private fun isQrCodeFunctionChange( isQrCodeFunction : Boolean ) {
        val textTitleArray = listOf<TextView?>(
            mBinding.layoutBarcodeResultNotifyTvTitle,
            mBinding.qrNumTvTitle,
        )
        // Typed as View rather than RelativeLayout because the switch is listed here on its own;
        // setEnabled on a parent does not cascade to its children in Android, so a switch must be
        // disabled directly.
        val layoutArray = listOf<View?>(
            mBinding.swQrResult,
            mBinding.rlayoutWebSocketUrlSetting,
        )
        for (layout in layoutArray) {
            layout?.isEnabled = isQrCodeFunction
        }
        // Change Textview Items
        val colorSetting = if (isQrCodeFunction) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }
        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

    /**
     * @brief 設定項目の QR Code Safety Alert の有効/無効の設定によりUIを変更します
     * @param isQrSafetyAlert
     * @return なし
     */
    private fun isQrSafetyAlertFunctionChange( isQrSafetyAlert : Boolean ) {
        val textTitleArray = listOf<TextView?>(
            mBinding.qrSafetyAlertMenu.priorityTvTitle,
            mBinding.qrSafetyAlertMenu.countTvTitle,
            mBinding.qrSafetyAlertMenu.alertClearTimeTvTitle,
            mBinding.qrSafetyAlertMenu.screenDisplayTitle,
            mBinding.qrSafetyAlertMenu.voiceConfirmationTitle,
            mBinding.qrSafetyAlertMenu.voiceConfirmationTimeTvTitle
        )
        // For the safety alert menu the two switches sit beside their parent layouts in this list,
        // so passing false disables seven views while six titles are greyed.
        val layoutArray = listOf<View?>(
            mBinding.qrSafetyAlertMenu.layoutPriority,
            mBinding.qrSafetyAlertMenu.layoutCount,
            mBinding.qrSafetyAlertMenu.layoutAlertClearTime,
            mBinding.qrSafetyAlertMenu.relativeLayoutScreenDisplay,
            mBinding.qrSafetyAlertMenu.relativeLayoutVoiceConfirmation,
            mBinding.qrSafetyAlertMenu.swQrSafetyAlertVoiceConfirmation,
            mBinding.qrSafetyAlertMenu.swQrSafetyAlertscreenDisplay,
        )
        for (layout in layoutArray) {
            layout?.isEnabled = isQrSafetyAlert
        }
        // Change Textview Items
        val colorSetting = if (isQrSafetyAlert) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }
        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

    /**
     * @brief 設定項目の Overlay Function の有効/無効の設定によりUIを変更します
     * @param isOverlay
     * @return なし
     */
    private fun isOverlayFunctionChange( isOverlay : Boolean ) {
        val textTitleArray = listOf<TextView?>(
            mBinding.overlayFormatTitle,
            mBinding.overlayPointTitle,
            mBinding.overlayColorTitle,
            mBinding.overlayStringTitle
        )
        // Unlike the QR lists, only containers are disabled here; any child controls inside these
        // layouts keep their own enabled state.
        val layoutArray = listOf<RelativeLayout?>(
            mBinding.rlayoutOverlayFormat,
            mBinding.rlayoutOverlayPoint,
            mBinding.rlayoutOverlayColor,
            mBinding.rlayoutOverlayString,
        )
        for (layout in layoutArray) {
            layout?.isEnabled = isOverlay
        }
        // Change Textview Items
        val colorSetting = if (isOverlay) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }
        // Recolouring runs after the enable pass, but neither loop reads the other's result, so
        // their order does not matter.
        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

    /*
     * Hosts the app settings screen and turns switch toggles into confirmed preference changes. For
     * the WebRTC notification subscription and the three live modes (remote live, live and VOD, RTMP),
     * each handler first puts the tapped switch back to its prior state and opens a ConfirmDialog.
     * Only the OK branch flips the switches, writes booleans through the shared mPrefEditor and
     * commits, then passes each switch's current state to the mode-change handlers. The three bindings
     * are lateinit, so they must be assigned before any of these handlers run.
     */

    /**
     * Pressing the notify switch on lands here. The switch is first passed false, so it reads on
     * only after the user chooses OK. Any other dialog result leaves both the switch and the
     * stored preference untouched.
     */
    private fun subscribeWebRtcNotify() {
        switchStateChangeProgrammatic(mRemoteLiveBinding.swNotifySettings, false)
        val confirmDialog = ConfirmDialog.create(getString(R.string.settings_app_remote_live_notify_manual_subscribe), getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no))
        confirmDialog.setClickListener(object: DialogListener {
            override fun onDialogClick(status: ConfirmStatus) {
                if (status == ConfirmStatus.OK) {
                    switchStateChangeProgrammatic(mRemoteLiveBinding.swNotifySettings, true)
                    // サーバ登録設定をtrueに変更
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE_NOTIFY).settingKey, true)
                    // commit writes synchronously, so the stored flag is in place before
                    // subscribeNotificationManually is called.
                    mPrefEditor?.commit()
                    // 「登録する」が押されたらsubscribeに行く
                    WebRtc.getInstance().subscribeNotificationManually()
                }
            }
        })
        confirmDialog.show(supportFragmentManager, "ConfirmSubscribeWebRtcNotifyFragment")
    }

    /**
     * This mirrors subscribeWebRtcNotify. The switch is held at true until OK, and then the
     * switch, the stored flag and the server subscription are all cleared together.
     */
    private fun unsubscribeWebRtcNotify() {
        switchStateChangeProgrammatic(mRemoteLiveBinding.swNotifySettings, true)
        // 登録解除確認ダイアログ
        val confirmDialog = ConfirmDialog.create(getString(R.string.settings_app_remote_live_notify_manual_unsubscribe), getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no))
        confirmDialog.setClickListener(object: DialogListener {
            override fun onDialogClick(status: ConfirmStatus) {
                if ((status == ConfirmStatus.OK)) {
                    switchStateChangeProgrammatic(mRemoteLiveBinding.swNotifySettings, false)
                    // サーバ登録設定をfalseに変更
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE_NOTIFY).settingKey, false)
                    mPrefEditor?.commit()
                    WebRtc.getInstance().unsubscribeNotification()
                }
            }
        })
        // Each dialog uses its own fragment tag, so the subscribe and unsubscribe confirmations
        // can be told apart in supportFragmentManager.
        confirmDialog.show(supportFragmentManager, "ConfirmUnsubscribeWebRtcNotifyFragment")
    }

    /**
     * The RTMP switch is passed false before asking, so choosing cancel leaves the previous mode
     * in force.
     */
    private fun confirmSelectRtmpLiveStreaming() {
        // RTMPライブ配信への切替確認ダイアログ表示
        switchStateChangeProgrammatic(mRtmpLiveBinding.swRtmpLiveStreaming, false)
        // The live-and-VOD text is checked first and wins when both flags are true. If neither
        // flag is set, the message is the title followed by two newlines.
        val dialogMessage = if (mLiveAndVodMenuShow) {
            getString(R.string.settings_app_rtmp_dialog_title) + "\n\n" + getString(R.string.settings_app_rtmp_liveandvod_dialog_text)
        } else if (mWebRtcMenuShow) {
            getString(R.string.settings_app_rtmp_dialog_title) + "\n\n" + getString(R.string.settings_app_rtmp_dialog_text)
        } else {
            getString(R.string.settings_app_rtmp_dialog_title) + "\n\n"
        }
        val confirmDialog = ConfirmDialog.create(dialogMessage, getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no))
        confirmDialog.setClickListener(object: DialogListener {
            override fun onDialogClick(status: ConfirmStatus) {
                if ((status == ConfirmStatus.OK)) {
                    // On OK, all three mode switches are set together, so remote live and
                    // live-and-VOD are off and RTMP is on.
                    switchStateChangeProgrammatic(mLiveAndVodBinding.swLiveAndVod, false)
                    switchStateChangeProgrammatic(mRemoteLiveBinding.swRemoteLiveFunction, false)
                    switchStateChangeProgrammatic(mRtmpLiveBinding.swRtmpLiveStreaming, true)

                    // SETTING REFLEXION
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey, false)
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey, false)
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey, true)
                    mPrefEditor?.commit()

                    // FUNC REFER
                    isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
                    isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
                    isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)

                    // RTMPライブ配信を確認
                    if (mRtmpLiveBinding.swRtmpLiveStreaming.isChecked) {
                        checkIsInstagramLive()
                    }
                }
            }
        })
        confirmDialog.show(supportFragmentManager, "ConfirmSwitchRtmpLiveStreamingMode")
    }

    //  ライブ＆VODを選択
    private fun confirmSelectLiveAndVod() {
        // ライブ＆VODへの切替確認ダイアログ表示
        switchStateChangeProgrammatic(mLiveAndVodBinding.swLiveAndVod, false)
        // This uses the same message selection as the RTMP dialog, with mRtmpLiveMenuShow taking
        // precedence over mWebRtcMenuShow.
        val dialogMessage = if (mRtmpLiveMenuShow) {
            getString(R.string.settings_app_liveandvod_dialog_title) + "\n\n" + getString(R.string.settings_app_liveandvod_broadcast_dialog_text)
        } else if (mWebRtcMenuShow) {
            getString(R.string.settings_app_liveandvod_dialog_title) + "\n\n" + getString(R.string.settings_app_liveandvod_dialog_text)
        } else {
            getString(R.string.settings_app_liveandvod_dialog_title) + "\n\n"
        }
        val confirmDialog = ConfirmDialog.create(dialogMessage, getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no))
        // ライブ＆VODダイアログボタン アクションリスナー
        confirmDialog.setClickListener(object: DialogListener {
            override fun onDialogClick(status: ConfirmStatus) {
                // Only OK changes anything. The remote-live switch is passed false and
                // live-and-VOD true, while the RTMP switch is not touched here.
                if (status == ConfirmStatus.OK) {
                    // Apply layout settings
                    switchStateChangeProgrammatic(mRemoteLiveBinding.swRemoteLiveFunction, false)
                    switchStateChangeProgrammatic(mLiveAndVodBinding.swLiveAndVod, true)

                    // SETTING REFLEXION
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey, false)
                    // LIVE_AND_VOD is stored true and both other modes are stored false in one
                    // commit.
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey, true)
                    mPrefEditor?.putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey, false)
                    mPrefEditor?.commit()

                    // FUNC REFER
                    isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
                    // Each of the three handlers receives whatever its switch reads at this point,
                    // including the RTMP switch's current state.
                    isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
                    isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
                }
            }
        })
        // The dialog is shown under its own fragment tag. Because nothing runs on cancel, the
        // earlier false for the live-and-VOD switch stands.
        confirmDialog.show(supportFragmentManager, "ConfirmSwitchLiveAndVodMode")
    }

    /*
     * Hosts the app-settings screen, whose switches are split across several view bindings and are
     * saved as boolean preferences. Each confirm flow first forces the tapped switch off and shows a
     * ConfirmDialog. Only an OK answer turns that switch on, turns off the switches that conflict with
     * it, commits the keys through mPrefEditor and calls the matching change handlers. Preference
     * writes depend on mPrefEditor being assigned; while it is null, the safe calls skip both the puts
     * and the commit. Dismissing a popup resets the window alpha to fully opaque.
     */

    /* Confirmation dialog for enabling/disabling remote live */
    private fun confirmSelectRemoteLive() {
        // The switch is shown off until the user confirms, so cancelling or dismissing the dialog
        // leaves it off with no preference written.
        val switchCompat = mRemoteLiveBinding.swRemoteLiveFunction
        val isChecked = false
        switchStateChangeProgrammatic(switchCompat, isChecked)

        // Check remote live menu which page is launching
        val messageText = when {
            mLiveAndVodMenuShow -> { // Live and VOD page
                getString(R.string.settings_app_remote_live_dialog_title) + "\n\n" +
                        getString(R.string.settings_app_remote_live_dialog_text)
            }
            mRtmpLiveMenuShow -> { // RTMP page
                getString(R.string.settings_app_remote_live_dialog_title) + "\n\n" +
                        getString(R.string.settings_app_remote_live_broadcast_dialog_text)
            } else -> {
                // When neither page flag is set, the message is just the title followed by blank
                // lines.
                getString(R.string.settings_app_remote_live_dialog_title) + "\n\n"
            }
        }

        val confirmDialog = ConfirmDialog.create(
            messageText,
            getString(R.string.liveview_dialog_yes),
            getString(R.string.liveview_dialog_no))
        confirmDialog.setClickListener(object : ConfirmDialog.DialogListener {
            override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                // Any status other than OK leaves the switch in the off state set above.
                if (status == ConfirmDialog.ConfirmStatus.OK) {
                    //Remote Live
                    switchStateChangeProgrammatic(mLiveAndVodBinding.swLiveAndVod, false)
                    switchStateChangeProgrammatic(mRtmpLiveBinding.swRtmpLiveStreaming, false)
                    switchStateChangeProgrammatic(mRemoteLiveBinding.swRemoteLiveFunction, true)
                    // The three keys go into one editor and are written by a single synchronous
                    // commit, which keeps the stored values in step with the switches just
                    // changed.
                    mPrefEditor?.apply {
                        putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey, true)
                        putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey, false)
                        putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey, false)
                    }?.commit()
                    // Each handler receives the isChecked value read after the programmatic
                    // changes, so it sees the confirmed states rather than the states from before
                    // the dialog.
                    isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)

                    //Live and VOD
                    isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)

                    //Rtmp Live
                    isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)

                    // Runs only after all three handlers, once the final mode states have been
                    // applied.
                    checkVerticalResolutionForRemoteLive()
                }
            }
        })
        confirmDialog.show(supportFragmentManager, "ConfirmSwitchRemoteLiveMode")
    }

    /**
     * Uses the same off-until-confirmed pattern, but with fixed English button labels and a
     * message built from string resources plus embedded fixed text.
     */
    private fun confirmAutoFwUpdate() {
        val switchCompat = mBinding.swAutoFwUpdate
        val isChecked = false
        switchStateChangeProgrammatic(switchCompat, isChecked)

        val autoUpdateMessage = getString(R.string.settings_autofwup_settingon_note) + "\n" +
                getString(R.string.settings_fwup_updating_note) + "\n" +
                getString(R.string.settings_fwup_wifi_note) + "\n\n" +
                getString(R.string.settings_fwup_tap_note_first) +
                "\nhttps://vendor.example/apps/firmware/index_for_mobile.html\n\n" +
                getString(R.string.settings_fwup_note_second) +
                "\nhttps://vendor.example/apps/firmware/releasenote.html"

        val confirmDialog = ConfirmDialog.create(
            autoUpdateMessage,
            "OK",
            "Cancel")
        confirmDialog.setClickListener(object : ConfirmDialog.DialogListener {
            override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                // On OK only the auto-update key is written; the Wi-Fi-only key is left unchanged.
                if (status == ConfirmDialog.ConfirmStatus.OK) {
                    //Camera Auto FW update
                    switchStateChangeProgrammatic(mBinding.swAutoFwUpdate, true)
                    mPrefEditor?.apply {
                        putBoolean(getSwitchTable(AppSwitchMenu.AUTO_FW_UPDATE).settingKey, true)
                    }?.commit()
                }
            }
        })
        confirmDialog.show(supportFragmentManager, "ConfirmSwitchAutoUpdate")
    }

    /**
     * @param type has QR mode or QR Safety Alert menu to recognize.
     */
    private fun confirmQrSafetyAlertFunction(type: AppSwitchMenu) {
        // The three lookups pair the tapped switch with its opposite. For QR_SAFETY_ALERT they
        // give the safety-alert switch, the QR_MODE key and the QR mode switch; any other type,
        // such as QR_MODE, gets the reverse of each.
        val switchCompat = when (type) {
            AppSwitchMenu.QR_SAFETY_ALERT -> mBinding.qrSafetyAlertMenu.swQrSafetyAlertFunction
            else -> mBinding.swQrMode
        }
        val switchCompat2 = when (type) {
            AppSwitchMenu.QR_SAFETY_ALERT -> AppSwitchMenu.QR_MODE
            else -> AppSwitchMenu.QR_SAFETY_ALERT
        }
        val switchCompat3 = when (type) {
            AppSwitchMenu.QR_SAFETY_ALERT -> mBinding.swQrMode
            else -> mBinding.qrSafetyAlertMenu.swQrSafetyAlertFunction
        }
        // The tapped switch stays off unless OK is chosen.
        switchStateChangeProgrammatic(switchCompat, false)
        val messageText = when (type) {
            AppSwitchMenu.QR_SAFETY_ALERT -> {
                getString(R.string.permission_invalid_2dimensional_to_qr)
            } else -> {
                getString(R.string.permission_invalid_qr_to_2dimensional)
            }
        }
        val confirmDialog = ConfirmDialog.create(
            messageText,
            getString(R.string.liveview_dialog_yes),
            getString(R.string.liveview_dialog_no))
        confirmDialog.setClickListener(object : ConfirmDialog.DialogListener {
            override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                if (status == ConfirmDialog.ConfirmStatus.OK) {
                    switchStateChangeProgrammatic(switchCompat, true)
                    switchStateChangeProgrammatic(switchCompat3, false)

                    mPrefEditor?.apply {
                        // For QR_SAFETY_ALERT this stores its own key as true and the QR_MODE key
                        // as false, which makes the two features mutually exclusive.
                        putBoolean(getSwitchTable(type).settingKey, true)
                        putBoolean(getSwitchTable(switchCompat2).settingKey, false)
                    }?.commit()

                    // Update code
                    isQrSafetyAlertFunctionChange(mBinding.qrSafetyAlertMenu.swQrSafetyAlertFunction.isChecked)
                    isQrCodeFunctionChange(mBinding.swQrMode.isChecked)
                }
            }
        })
        confirmDialog.show(supportFragmentManager, "ConfirmSwitchRemoteLiveMode")
    }

    /**
     * @description Set the background visibility.
     * @param alpha Alpha value.
     */
    private fun setBackgroundAlpha(alpha: Float) {
        // The attributes are changed on the object read from the window and then assigned back;
        // the reassignment is what makes the window apply the new alpha.
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    /**
     * @description The callback method after the popup dialog is dismissed.
     */
    override fun onDismiss() {
        // Alpha 1.0f is full opacity, restoring the activity window after a popup closes.
        setBackgroundAlpha(1.0f)
    }

    /*
     * Drives the app's settings screen: each switch handler persists a boolean through the shared
     * preferences editor and, for auto upload and auto delete, also updates the shared UploadObjects
     * state. Turning a feature on first passes false to the switch, then shows a ConfirmDialog; the
     * switch and preference are written only from the dialog's click callback, so nothing is stored
     * until the user answers. The two text settings (file name prefix and overlay string) also use a
     * ConfirmDialog. They capture typed text through an input listener and save it only when OK is
     * pressed.
     */
    /**
     * Listens for popup dismissal and for checked changes on the switch widgets, which route into the
     * subscribe and unsubscribe methods below.
     */

    /**
     * Any answer to the dialog leaves auto upload enabled; the answer only decides the
     * "allAutoUploadSetting" flag and whether the wait dialog and coroutine run.
     */
    private fun subscribeAutoUploadService() {
        // Passes false before asking, so the switch does not show on while the dialog is still
        // open.
        switchStateChangeProgrammatic(mBinding.swAutoUpload, false)
        ConfirmDialog.create(
            getString(R.string.settings_rec_auto_upload_confirm_title) +
                    "\n\n" +
                    getString(R.string.settings_rec_auto_upload_confirm_text),
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener{
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        // Created inside the OK branch, so the wait indicator appears only when
                        // the user confirms.
                        val subDialog = SpotsDialog(
                            this@AppSettingMenuActivity,
                            getString(R.string.liveview_dialog_title_wait)
                        )
                        // The dialog is shown on the UI thread before the IO coroutine starts, so
                        // it is visible while dismissWaitingDialogAfterAutoUpload runs off the main
                        // thread and receives the dialog to handle.
                        runOnUiThread {
                            subDialog.show()
                        }
                        // Uses a fresh scope that is not tied to the activity lifecycle, so the
                        // work continues even if the screen is left.
                        CoroutineScope(Dispatchers.IO).launch {
                            dismissWaitingDialogAfterAutoUpload(
                                subDialog
                            )
                        }
                    }
                    // Runs for OK and for the other button alike.
                    switchStateChangeProgrammatic(mBinding.swAutoUpload, true)
                    UploadObjects.isRemovedListener = true
                    mPrefEditor?.apply {
                        putBoolean(
                            getSwitchTable(AppSwitchMenu.AUTO_UPLOAD).settingKey,
                            true
                        )
                        // Example: OK stores true here, while the other button still stores
                        // AUTO_UPLOAD as true but this flag as false.
                        putBoolean(
                            "allAutoUploadSetting",
                            status == ConfirmDialog.ConfirmStatus.OK
                        )
                        commit()
                    }
                }
            })
        }.show(this.supportFragmentManager, "ConfirmSubscribeAutoUploadServiceFragment")
    }

    /**
     * Turns auto upload off at once, with no confirmation, and clears "allAutoUploadSetting" in the
     * same commit.
     */
    private fun unSubscribeAutoUploadService() {
        switchStateChangeProgrammatic(mBinding.swAutoUpload, false)
        mPrefEditor?.apply {
            putBoolean(getSwitchTable(AppSwitchMenu.AUTO_UPLOAD).settingKey, false)
            putBoolean("allAutoUploadSetting", false)
            commit()
        }
        UploadObjects.isRemovedListener = true
    }

    /**
     * Unlike auto upload, the other button leaves the switch off and writes nothing, so one-touch
     * upload is stored only on OK.
     */
    private fun subscribeOneTouchUploadService() {
        switchStateChangeProgrammatic(mBinding.swOneTouchUpload, false)
        ConfirmDialog.create(
            getString(R.string.settings_rec_one_touch_upload_confirm_title) +
                    "\n\n" +
                    getString(R.string.settings_rec_one_touch_upload_confirm_text),
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        switchStateChangeProgrammatic(mBinding.swOneTouchUpload, true)
                        mPrefEditor?.apply {
                            putBoolean(
                                getSwitchTable(AppSwitchMenu.ONE_TOUCH_UPLOAD).settingKey,
                                true
                            )
                            commit()
                        }
                    }
                }
            })
        }
            .show(this.supportFragmentManager, "ConfirmSubscribeAutoUploadServiceFragment")
    }

    /**
     * Turns the feature off without confirmation and writes false under the ONE_TOUCH_UPLOAD key.
     */
    private fun unSubscribeOneTouchUploadService() {
        switchStateChangeProgrammatic(mBinding.swOneTouchUpload, false)
        mPrefEditor?.apply {
            putBoolean(getSwitchTable(AppSwitchMenu.ONE_TOUCH_UPLOAD).settingKey, false)
            commit()
        }
    }

    /**
     * Either answer enables auto delete. OK additionally deletes every file already uploaded, so
     * the dialog chooses only whether existing uploads are purged.
     */
    private fun subscribeAutoDeleteService() {
        switchStateChangeProgrammatic(mBinding.swAutoDelete, false)
        ConfirmDialog.create(
            getString(R.string.settings_rec_auto_delete_confirm_title) +
                    "\n\n" +
                    getString(R.string.settings_rec_auto_delete_confirm_text),
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no)
        ).apply {
            setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        // Runs before the switch and preference are updated, so the purge happens
                        // ahead of the auto-delete flag being set.
                        UploadObjects.deleteAllUploadedFiles()
                    }
                    switchStateChangeProgrammatic(mBinding.swAutoDelete, true)
                    mPrefEditor?.apply {
                        putBoolean(getSwitchTable(AppSwitchMenu.AUTO_DELETE).settingKey, true)
                        commit()
                    }
                    // Keeps the UploadObjects flag in step with the stored preference, mirroring
                    // the false written in unSubscribeAutoDeleteService.
                    UploadObjects.isAutoDeleteItem = true
                }
            })
        }
            .show(this.supportFragmentManager, "ConfirmSubscribeAutoDeleteServiceFragment")
    }

    private fun unSubscribeAutoDeleteService() {
        switchStateChangeProgrammatic(mBinding.swAutoDelete, false)
        mPrefEditor?.apply {
            putBoolean(getSwitchTable(AppSwitchMenu.AUTO_DELETE).settingKey, false)
            commit()
        }
        UploadObjects.isAutoDeleteItem = false
    }

    //-----Set Upload setting part
    private fun addPrefixToFileName(){
        // Updated by the input listener as the user types and read only when OK is pressed.
        var editTextInput = ""

        // Text input is limited to 10 characters (the last argument, matching the "MAX 10" in the
        // title) and is pre-filled with the current FilenameConverter.prefix.
        val dialogFragment = ConfirmDialog.create(
            getString(R.string.settings_rec_filename_text2) +
                    " (MAX 10)",
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no),
            null, null, ConfirmDialog.DialogType.WITH_EDIT_TEXT, -1, FilenameConverter.prefix,
            "", 10
        ).apply {

            // The dialog cannot be dismissed by tapping outside or pressing back, so it always
            // ends through one of the two buttons.
            isCancelable = false

            setEditTextInputListener(object: ConfirmDialog.EditTextInputListener{
                override fun onEditTextInput(editText: String) {
                    editTextInput = editText
                }
            })

            setClickListener(object : ConfirmDialog.DialogListener{
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    // Any answer other than OK leaves the stored prefix, FilenameConverter.prefix
                    // and the label unchanged.
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        mPrefEditor?.apply {
                            putString(getMenuTable(AppSettingMenu.FILENAME_PREFIX)
                                .settingKey, editTextInput)
                            commit()
                        }
                        // Updates the in-memory prefix as well as the preference, so the new value
                        // applies without reloading the settings.
                        FilenameConverter.prefix = editTextInput
                        mBinding.prefixTvContent.text = FilenameConverter.prefix
                    }
                }
            })
        }
        dialogFragment.show(this.supportFragmentManager, "ConfirmAddPrefixFragment")

    }

    /**
     * Edits the overlay string, allowing up to 20 characters and any text, pre-filled from
     * settingManager.getTimeStampString(); the result is stored under the TIME_STAMP_STRING key.
     */
    private fun addPrefixToOverlay(){
        var editTextInput = ""

        // Takes the text inside the first parentheses of the file name label
        val pattern = Regex("""\((.*?)\)""")
        // The lazy group stops at the first closing parenthesis, so a label like "Name (ABC)
        // (DEF)" yields "ABC".
        val matchResult = pattern.find(getString(R.string.settings_rec_filename_text))
        val dateFormat = matchResult?.groupValues?.get(1)
        // Example: a captured "ABC" gives the title "<overlay text> (ABC MAX 20)".
        val titleText = dateFormat?.let {
            getString(R.string.settings_overlay_string) +
                    " ($dateFormat MAX 20)"
        }
            ?: run {
                // Used when the label has no parentheses; in this case the suffix is appended
                // without a space before "(MAX 20)".
                getString(R.string.settings_overlay_string) +
                        "(MAX 20)"
            }

        val dialogFragment = ConfirmDialog.create(
            titleText,
            getString(R.string.settings_rec_auto_upload_confirm_yes),
            getString(R.string.settings_rec_auto_upload_confirm_no),
            null, null, ConfirmDialog.DialogType.WITH_EDIT_ANY_TEXT, -1,
            settingManager.getTimeStampString(),
            "", 20
        ).apply {

            isCancelable = false

            setEditTextInputListener(object: ConfirmDialog.EditTextInputListener{
                override fun onEditTextInput(editText: String) {
                    editTextInput = editText
                }
            })

            setClickListener(object : ConfirmDialog.DialogListener{
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    if(status == ConfirmDialog.ConfirmStatus.OK){
                        mPrefEditor?.apply {
                            putString(getMenuTable(AppSettingMenu.TIME_STAMP_STRING)
                                .settingKey, editTextInput)
                            commit()
                        }
                        // Only the label and the preference change here; there is no separate
                        // in-memory copy to update, unlike the file name prefix.
                        mBinding.overlayStringContent.text = editTextInput
                    }
                }
            })
        }
        dialogFragment.show(this.supportFragmentManager, "ConfirmOverlayPrefixFragment")

    }

    /**
     * Does nothing when autoUploadService is null. Otherwise it removes both the UploadObjects
     * listeners, all Realm change listeners and the upload-result observer, then clears the
     * reference so a repeated call is a no-op.
     */
    private fun clearAutoUploadObjects(){
        autoUploadService?.let {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            itemCtrlViewModel?.uploadResult?.removeObservers(this)
            autoUploadService = null
        }
    }

    /*
     * Settings screen logic for remote upload, RTMP streaming and camera registration, persisted in
     * the "appsettings" SharedPreferences. Each text setting opens a non-cancelable ConfirmDialog with
     * an edit field. A Ref holder tracks the typed text, and only an OK click commits it and mirrors
     * it into the bound view. The auto-upload service is built lazily and awaited off the main thread
     * before its UI is set up. Lifecycle callbacks refresh settings on start and resume, and persist
     * the pending auto-upload list on destroy.
     */
    /**
     * Registers itself as both a popup dismiss listener and a checked-change listener, so toggles and
     * popups on this screen report back here.
     */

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
            observeUploadResult()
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
                             initialText = getCurrentSettingTextStr(AppSettingMenu.RTMP_STREAM_URL),
                             maxInputSize = 200).apply {
            // Non-cancelable, so the dialog can only close through its buttons. A non-OK status
            // discards the edit.
            isCancelable = false
            setEditTextInputListener(StreamUrlInputListener(editTextInput))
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
                             initialText = getCurrentSettingTextStr(AppSettingMenu.RTMP_STREAM_KEY),
                             maxInputSize = 200).apply {
            isCancelable = false
            setEditTextInputListener(StreamKeyInputListener(editTextInput))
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
                             initialText = getCurrentSettingTextStr(AppSettingMenu.REGISTER_CONNECTION_CAMERA),
                             maxInputSize = 12).apply {
            isCancelable = false
            setEditTextInputListener(ConnectCameraEditTextListener(editTextInput))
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
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
        }
    }

    /*
     * A settings screen that runs the bottom tab bar and wipes all stored user data. Every way out of
     * the screen (the ItemCtrl tab, the Liveview tab, the toolbar text) calls clearAutoUploadObjects
     * before it starts the next activity, reordered to the front. deleteAllUserData stops upload work,
     * shows a wait dialog, then on an IO coroutine goes through six storage folders with one Realm
     * instance. For each file it runs a transaction on the record matched by file name, then closes
     * the dialog and shows a confirmation. saveAutoUploadList stores nothing until mPrefEditor is set.
     */

    /**
     * Runs only when the AutoUpload preference is true; the work runs off the main thread, and a
     * failure there is logged, not thrown.
     */
    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    initAutoUploadService()
                } catch (e: Exception) {
                    LogUtil.e(TAG, "initAutoUploadService failed", e)
                }
            }
        }
    }

    private fun setTabListeners() {
        // All three tabs stack icon over label, and the settings tab is drawn blue to mark it as
        // the current screen.
        mBinding.bottomBar.layoutTabItemctrl.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.layoutTabSetting.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.layoutTabLiveview.setOrientation(LinearLayout.VERTICAL)
        mBinding.bottomBar.ivTabSetting.setImageResource(R.drawable.settings_blue)
        mBinding.bottomBar.tvTabSetting.setTextColor(Color.parseColor("#0099FF"))

        mBinding.bottomBar.layoutTabItemctrl.setOnClickListener {
            LogUtil.d(TAG, "Itemctrl Tab Clicked")

            // ItemCtrlタブに移動する前に、自動アップロードをキャンセルする
            clearAutoUploadObjects()

            val intent = Intent(this@AppSettingMenuActivity, ItemCtrlActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }

        mBinding.bottomBar.layoutTabLiveview.setOnClickListener {
            LogUtil.d(TAG, "Liveview Tab Clicked")

            clearAutoUploadObjects()

            // When checkResFpsChanged reports true, restartApp is called instead of opening the
            // live view.
            if (checkResFpsChanged()) {
                restartApp()
            } else {
                val intent = Intent(this@AppSettingMenuActivity, LiveViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
        }

        mBinding.toolbarNavText.setOnClickListener {
            moveToSettingsActivity()
        }
    }

    /**
     * Reads the "appsettings" file; a missing AutoUpload key counts as false.
     */
    private fun isAutoUpload(): Boolean {
        val sharedPref = this.getSharedPreferences("appsettings", MODE_PRIVATE)
        return sharedPref.getBoolean("AutoUpload", false)
    }

    private fun moveToSettingsActivity() {
        clearAutoUploadObjects()

        // This replaces the activity's own intent property rather than making a local value.
        intent = Intent(this, SettingActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        startActivity(intent)
        // Finishing after the start removes this screen from the back stack.
        this.runOnUiThread { finish() }
    }

    // 自動アップロードファイル名の保存
    internal fun saveAutoUploadList(list: ArrayList<String>) {
        // Example: ["a.jpg", "b.mp4"] is saved as the string ["a.jpg","b.mp4"], and an empty list
        // is saved as []; commit writes it synchronously.
        val jsonArray = JSONArray()
        for (i in 0 until list.size) {
            jsonArray.put(list[i])
        }

        mPrefEditor?.apply {
            this.putString("autoUploadFilesList", jsonArray.toString())
            this.commit()
        }
    }

    internal fun deleteAllUserData() {
        autoUploadService?.let {
            UploadObjects.deleteAutoUploadFilesList()
            UploadObjects.stopUploadAllFilesTask()
            clearAutoUploadObjects()
        }
        val spotDialog = SpotsDialog(this, getString(R.string.liveview_dialog_title_wait))
        this.runOnUiThread { spotDialog.show() }

        CoroutineScope(Dispatchers.IO).launch {
            // Realm instances are tied to their thread, so this one is opened inside the
            // coroutine, shared by all six folders and closed at the end.
            val realm = Realm.getDefaultInstance()

            deleteFilesInFolder(RealmService.picPath, realm)
            deleteFilesInFolder(RealmService.barcodePath, realm)
            deleteFilesInFolder(RealmService.videoPath, realm)
            deleteFilesInFolder(RealmService.picInfoPath, realm)
            deleteFilesInFolder(RealmService.barcodeInfoPath, realm)
            deleteFilesInFolder(RealmService.videoInfoPath, realm)

            // The dialog must be dismissed on the UI thread, and only after all six folders are
            // done.
            this@AppSettingMenuActivity.runOnUiThread { spotDialog.dismiss() }

            this@AppSettingMenuActivity.runOnUiThread {
                val message = getString(R.string.settings_app_delete_all_completed)
                ConfirmDialog.create(
                    message,
                    "OK",
                    dialogType = ConfirmDialog.DialogType.ONE_OPTION
                ).apply {
                    this.isCancelable = false
                    this.setClickListener(DeleteAllUserDataDialogListener())
                    this.show(supportFragmentManager, "AllFilesDeletedDialogFragment")
                }
            }

            realm.close()
        }
    }

    private suspend fun deleteFilesInFolder(folderPath: String, realm: Realm) {
        val folder = File(folderPath)
        // A missing path, or a path that is a plain file, deletes nothing.
        if (!folder.exists() || !folder.isDirectory) {
            return
        }

        // When listFiles returns null nothing is done, and subfolders are skipped rather than
        // searched.
        folder.listFiles()?.forEach { file ->
            if (!file.isDirectory) {

                // Only .mp4 and .jpg names go through deleteItemByName, but every file still gets
                // the Realm lookup below.
                if (file.name.endsWith(".mp4") || file.name.endsWith(".jpg")) {
                    deleteItemByName(file.name)
                }

                // findFirst gives null when no record has this name, and that null is passed on to
                // DeleteItemTransaction as it is.
                val obj = realm.where(FileItemObject::class.java).equalTo("name", file.name).findFirst()
                realm.safeExecuteTransaction(DeleteItemTransaction(obj, file))
            }
        }
    }

    /*
     * Runs the app settings screen: it drives switch and menu visibility from SettingManager and
     * CameraConfigManager, starts in-app update checks and shows confirmation dialogs for update
     * failure, Instagram Live and remote-live restart. The view helpers all read mBinding,
     * settingManager and mCameraConfigManager, which are lateinit, so they must be assigned before any
     * helper runs or Kotlin throws UninitializedPropertyAccessException. The update flow goes from
     * checkForUpdates to CheckForUpdatesInfoHandler and comes back through onActivityResult under
     * REQUEST_CODE_UPDATE. It also acts as a popup dismiss and switch checked-change listener.
     */

    fun restartApp() {
        LogUtil.i(TAG, "AppSettingActivity:---restartApp---")

        // The restart activity is launched only inside the callback, so it starts after the active
        // Realm transactions have been cancelled rather than alongside them.
        RealmTransactionMonitor.cancelActiveTransactions {
            applicationContext.let {
                it.startActivity(RestartActivity.createIntent(it))
            }
        }
    }

    /**
     * Returns true if any one of three signals shows a change: the resolution index differs from
     * LiveViewActivity's saved one, the frame rate differs, or CameraSettingMenuActivity flagged a
     * modification. For example, an unchanged resolution and fps with the flag set still returns
     * true.
     */
    private fun checkResFpsChanged() : Boolean{
        val curResolutionIndex = mCameraConfigManager.resolution
        val resolutionChanged = curResolutionIndex != LiveViewActivity.previousResolution

        val curFrameRate = mCameraConfigManager.frameRate
        val frameRateChanged = curFrameRate != LiveViewActivity.previousFrameRate

        val resFpsChanged = CameraSettingMenuActivity.resolutionOrFpsModified

        return resolutionChanged || frameRateChanged || resFpsChanged
    }

    // アップデートの確認
    fun checkForUpdates() {
        // インスタンス生成
        val appUpdateManager = AppUpdateManagerFactory.create(this)

        // アップデート情報及びアップデート種類の取得
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Only the success result is handled; CheckForUpdatesInfoHandler gets the manager and this activity
        // so it can start the update flow that reports back through onActivityResult.
        appUpdateInfoTask.addOnSuccessListener(
            CheckForUpdatesInfoHandler(
                appUpdateManager,
                this
            )
        )
    }

    // アプリのアップデート完了時実行する処理
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // RESULT_OK and RESULT_CANCELED are only logged; only result code 1 shows a dialog to
            // the user.
            REQUEST_CODE_UPDATE -> when (resultCode) {
                Activity.RESULT_OK -> {
                    LogUtil.i(TAG, "onActivityResult(): ユーザーは更新を受け入れました")
                }
                Activity.RESULT_CANCELED -> {
                    LogUtil.i(TAG, "onActivityResult(): ユーザーが更新を拒否またはキャンセルしました")
                }
                // アプリ内アップデートの失敗
                1 -> {
                    LogUtil.i(TAG, "onActivityResult(): 更新が失敗しました")
                    val message = getString(R.string.settings_app_update_failed)
                    val right_button = getString(R.string.liveview_dialog_yes)
                    val dialogFragment = ConfirmDialog.create(
                        message,
                        right_button,
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION
                    )
                    // The dialog cannot be dismissed by back or outside touch, so the user must
                    // press its single button, which ActivityResultConfirmListener handles.
                    dialogFragment.isCancelable = false
                    dialogFragment.setClickListener(ActivityResultConfirmListener())
                    dialogFragment.show(supportFragmentManager, "ConfirmAppUpdateErrorDialog")
                }
            }
            else -> {
            }
        }
    }

    // UVCカメラ選択時のメニュー表示可否変更
    fun updateMenuVisibleByCameraSelection() {
        // Each check hides its menu in phone mode and shows it otherwise, so calling this after a
        // camera selection brings all three menus in line with the current mode.
        checkGazeCorrectionMenuVisibility()
        checkSafeModeMenuVisibility()
        checkControlStyleMenuVisibility()
    }

    // 視線補正のメニュー表示可否の変更
    private fun checkGazeCorrectionMenuVisibility(){
        mBinding.xbpMenu.layoutGazeCorrection.visibility =
            if(settingManager.isPhoneMode()) View.GONE else View.VISIBLE
    }

    // 安全性確保機能のメニュー表示可否の変更
    private fun checkSafeModeMenuVisibility(){
        mBinding.rlayoutSafeMode.visibility =
            if(settingManager.isPhoneMode()) View.GONE else View.VISIBLE
    }

    // 操作性のメニュー表示可否の変更
    private fun checkControlStyleMenuVisibility(){
        mBinding.layoutControlStyle.visibility =
            if(settingManager.isPhoneMode()) View.GONE else View.VISIBLE
    }

    // 拡張設定（遠隔操作ツールに依存する）の処理
    private fun checkShowXbpSetting(){
        // Any stored authority date other than an empty string shows the extended settings block;
        // an empty one hides it.
        if(settingManager.getXbpAuthorityDate() != "") {
            mBinding.xbpMenu.layoutXbpSetting.visibility = View.VISIBLE
        }
        else{
            mBinding.xbpMenu.layoutXbpSetting.visibility = View.GONE
        }
    }
    fun isQrCodeChange(isQrCodeFunction:Boolean){
        if(!isQrCodeFunction){
            // The QR mode switch is turned off and its state synced before the controls are
            // disabled below, so the off state is written even though the switch becomes inactive.
            switchStateChangeProgrammatic(mBinding.swQrMode,false)
            setSwitchState(AppSwitchMenu.QR_MODE)
        }
        val alphaOn = getColor(R.color.colorListviewTitle)
        val alphaOff = getColor(R.color.colorListviewTitleGrayedOut)
        // Titles use the normal colour when the QR function is available and the greyed-out colour
        // when it is not.
        val alphaChange = if(isQrCodeFunction) alphaOn else alphaOff
        listOf(
            mBinding.barcodeMemoryTimeTvTitle,
            mBinding.layoutBarcodeResultNotifyTvTitle,
            mBinding.qrNumTvTitle
        ).forEach{
            it.setTextColor(alphaChange)
        }
        listOf(
            mBinding.rlayoutBarcodeSettings,
            mBinding.swQrMode,
            mBinding.swQrResult,
            mBinding.rlayoutWebSocketUrlSetting
        ).forEach{
            // Enabling is applied in both directions, so passing true re-enables controls an
            // earlier false call disabled; the QR switches are not turned back on.
            it.isEnabled = isQrCodeFunction
        }
    }
    // Instagram Liveが実行可能か確認
    private fun checkIsInstagramLive(){
        // The dialog is shown only when isInstagramLive returns true; otherwise this does nothing.
        if(isInstagramLive()) {
            val message = getString(R.string.settings_app_rtmp_url_comment)
            val dialogFragment = ConfirmDialog.create(
                message,
                "OK",
                null,
                null,
                null,
                ConfirmDialog.DialogType.ONE_OPTION
            )
            dialogFragment.isCancelable = false
            dialogFragment.setClickListener(InstagramLiveConfirmListener())
            dialogFragment.show(supportFragmentManager,"ConfirmRtmpUrlCommentDialogFragment")
        }
    }

    private fun checkVerticalResolutionForRemoteLive() {
        if (mRemoteLiveBinding.swRemoteLiveFunction.isChecked) {
            val resolutionIndex = mCameraConfigManager.resolution
            // Only indexes above 2 prompt the restart warning: index 3 shows the dialog, index 2
            // does not, and nothing happens while remote live is off.
            if(resolutionIndex > 2) {
                // The dialog is posted to the UI thread, so this check may be called from a
                // background thread.
                runOnUiThread {
                    val message = getString(R.string.settings_app_remote_live_restart_warning_message)
                    ConfirmDialog.create(
                        message,
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION).let { dialogFragment ->
                        dialogFragment.isCancelable = false
                        dialogFragment.setClickListener(VerticalResolutionConfirmListener(this))
                        dialogFragment.show(supportFragmentManager, "confirmRestart")
                    }
                }
            }
        }
    }

    private suspend fun deleteItemByName(fileName: String){
        // The DAO call runs on the IO dispatcher, and the suspend function returns only after the
        // delete finishes.
        withContext(Dispatchers.IO){
            itemInformationDao.deleteItemByName(fileName)
        }
    }

    /*
     * Settings screen that sends taps on its setting rows and flips of its switches to the right
     * handlers. A single OnClick listener sorts clicked views by id. Choice rows go to openPopupWindow
     * and text rows go to their input helpers. The gaze correction and privacy mask screens start only
     * after clearAutoUploadObjects runs. The activity itself handles switch changes in
     * onCheckedChanged, and switchStateChangeProgrammatic detaches it while code sets a switch, so
     * those changes never re-enter it.
     */
    /**
     * The activity registers itself as each switch's listener, so every switch wired this way reports
     * to onCheckedChanged.
     */

    internal enum class AppSettingMenu {
        SCREEN,
        GPS,
        UI_STYLE,
        SAFE_MODE,
        CONTROL_STYLE,
        REC_STOP_TIME,
        MIC,
        RECORDING_STOP_NOTIFICATION,
        MAX_RESOLUTION,
        MAX_FPS,
        MAX_BITRATE,
        RESOLUTION_AWS,
        FRAMERATE_AWS,
        FILENAME_PREFIX,
        FILENAME_TIMEZONE,
        TIME_STAMP_FORMAT,
        TIME_STAMP_POINT,
        TIME_STAMP_COLOR,
        TIME_STAMP_STRING,
        CONNECTION_MODE,
        RTMP_STREAM_URL,
        RTMP_STREAM_KEY,
        RTMP_STREAM_BITRATE,
        RTMP_YOUTUBE_STUDIO,
        REGISTER_CONNECTION_CAMERA,
        QR_NUM,
        QR_SAFETY_ALERT_PRIORITY,
        QR_SAFETY_ALERT_COUNT,
        QR_SAFETY_ALERT_CLEAR_TIME,
        QR_SAFETY_ALERT_VOICE_CONFIRMATION_TIME,
        SMARTPHONE_INPUT,
        SLEEP_MODE
    }

    private enum class GpsSettings_V1 {
        ALWAYS_ON,
        ALWAYS_OFF
    }

    // This links a settings key to its row, title string, and label/value choices, with itemInit
    // as the starting value.
    private data class MenuData(
        val settingKey: String,
        val relativeLayoutId: RelativeLayout,
        val titleStrId: Int,
        val itemStrIdList: List<Pair<String, Int>>,
        val itemInit: Int,
    )

    // The three live switches have their own handlers and every other switch goes to
    // changeSwitchState; a null button does nothing.
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (compoundButton) {
            mBinding.swNotificationSettings -> changeSwitchState(compoundButton)
            mRemoteLiveBinding.swRemoteLiveFunction -> setSwitchStateWebRtc()
            mLiveAndVodBinding.swLiveAndVod -> setSwitchStateLiveAndVod()
            mRtmpLiveBinding.swRtmpLiveStreaming -> setSwitchStateRtmpStreaming()
            else -> compoundButton?.let { changeSwitchState(compoundButton) }
        }
    }

    // The order of these three steps matters: the listener is removed, the state is set, then the
    // listener is restored. This keeps code-driven changes from being treated as user input.
    fun switchStateChangeProgrammatic(switchCompat: SwitchCompat, isChecked: Boolean) {
        switchCompat.setOnCheckedChangeListener(null)
        switchCompat.isChecked = isChecked
        switchCompat.setOnCheckedChangeListener(this)
    }

    //ファームウェア自動更新のWi-Fi限定設定の表示切替
    private fun showUpdateOnlyWiFi(isShow : Boolean){
        // GONE removes the row from the layout entirely rather than leaving empty space.
        mBinding.rlayoutAutoFwUpdateWifi.visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    // This links a settings key to its switch and the state to show first.
    private data class SwitchData(
        val settingKey: String,
        val switchId: SwitchCompat,
        val itemInit: Boolean
    )
}
