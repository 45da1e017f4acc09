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

/**
 * Because the activity implements both PopupWindow.OnDismissListener and
 * CompoundButton.OnCheckedChangeListener, the activity itself can be registered as the listener
 * for popup dismissals and for switch check changes.
 */
class AppSettingMenuActivity : AppCompatActivity() , PopupWindow.OnDismissListener,CompoundButton.OnCheckedChangeListener{


    //その他
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    /**
     * These sub-layout bindings are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException; getSwitchTable reads them for the remote-live,
     * live-and-VOD and RTMP entries.
     */
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    lateinit var mBinding: ActivityAppSettingsTmpBinding
    private var mPopupBinding: LayoutPopupViewBinding? = null
    private var xac: XacApplication? = null

    private var mPopupWindow: PopupWindow? = null
    private var mPopupCameraWindow: PopupWindow? = null

    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * Nullable like the preferences it edits, so each use has to handle the case where neither has
     * been set yet.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    private lateinit var cameraInformation: CameraInformation
    private lateinit var cameraInformationData: CameraInformationData
    lateinit var settingManager: SettingManager

    lateinit var autoUploadService: AutoUploadService
    val REQUEST_CODE_UPDATE = 100
    lateinit var mCameraConfigManager: CameraConfigManager
    private var mRtmpLiveMenuShow = false
    private var mLiveAndVodMenuShow = false
    private var mWebRtcMenuShow = false
    private var mPhoneMode = false

    private val itemInformationDao: ItemInformationDao = ItemInfoDatabase.getDatabase(this).itemInformationDao()
    lateinit var itemCtrlViewModel: ItemCtrlViewModel

    //debug
    companion object {
        private const val DEBUG = false
        private const val TAG = "AppSettingMenuActivity"// TAG
    }

    /**
     * Holds an ordinal, not the enum itself, so UAC_ON is stored as 0 and UAC_OFF as 1; reordering
     * the enum entries would change what each stored number means.
     */
    private var uacSetting = UacSettings.UAC_ON.ordinal
    private enum class UacSettings{
        UAC_ON,
        UAC_OFF,
    }

    /**
     * Every entry needs a branch in getSwitchTable, because that is the only place an entry is
     * tied to a preference key and a switch.
     */
    private enum class AppSwitchMenu{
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
        QR_SAFETY_ALERT_VOICE_CONFIRMATION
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

}
