/*
 * Settings screen that sends taps on its setting rows and flips of its switches to the right
 * handlers. A single OnClick listener sorts clicked views by id. Choice rows go to openPopupWindow
 * and text rows go to their input helpers. The gaze correction and privacy mask screens start only
 * after clearAutoUploadObjects runs. The activity itself handles switch changes in
 * onCheckedChanged, and switchStateChangeProgrammatic detaches it while code sets a switch, so
 * those changes never re-enter it.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.browser.customtabs.CustomTabsIntent
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskSettingActivity

/**
 * The activity registers itself as each switch's listener, so every switch wired this way reports
 * to onCheckedChanged.
 */
class AppSettingMenuActivity : AppCompatActivity()
    , PopupWindow.OnDismissListener
    , CompoundButton.OnCheckedChangeListener {

    // This binding must be assigned before any switch fires, because onCheckedChanged reads it
    // first on every call.
    lateinit var mBinding: ActivityAppSettingsTmpBinding
    // The switch bindings are compared by identity in onCheckedChanged, and they are checked in
    // order. A switch that is none of the four special ones reads all of them, so all must be set
    // by then.
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    // This is null when no popup exists; the cancel tap uses a safe call, so it then does nothing.
    private var mPopupWindow: PopupWindow? = null
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding

    companion object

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

    // This three-way GPS option set differs from GpsSettings_V1, which has only on and off.
    private enum class GpsSettings {
        ALWAYS_ON,
        RECORDING_OFF,
        ALWAYS_OFF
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

    internal enum class MicSettings {
        MIC_OFF,
        MIC_ON
    }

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

    // Four switches have their own handlers and every other switch goes to changeSwitchState; a
    // null button does nothing.
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (compoundButton) {
            mBinding.swNotificationSettings -> updateNotificationChannel(isChecked)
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

    // This holds the rows shown in a popup, each as a map of strings, plus its title.
    data class PopupItem(val mListData: List<Map<String, String>>, val mTitle: String)

    private enum class ScreenSettings {
        AUTO,
        PORTRAIT,
        RIGHT,
        LEFT
    }

    // These are the choices for the automatic recording stop time, from one hour to eight hours,
    // or off.
    private enum class StopRecordingTimeSettings {
        TIME_1HOUR,
        TIME_2HOUR,
        TIME_4HOUR,
        TIME_8HOUR,
        TIME_OFF
    }

    // This links a settings key to its switch and the state to show first.
    private data class SwitchData(
        val settingKey: String,
        val switchId: SwitchCompat,
        val itemInit: Boolean
    )

    private enum class UacSettings {
        UAC_ON,
        UAC_OFF
    }
}
