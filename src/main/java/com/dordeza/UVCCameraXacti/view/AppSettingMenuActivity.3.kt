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
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.utils.FilenameConverter
import com.dordeza.UVCCameraXacti.utils.SettingManager

/**
 * The activity is both a PopupWindow.OnDismissListener and a
 * CompoundButton.OnCheckedChangeListener, so popups and toggle buttons can report to it directly.
 * The private enums below name the stored integer positions of the screen-rotation and
 * recording-limit menus. MicSettings is public and names the microphone positions.
 */
class AppSettingMenuActivity : AppCompatActivity(),
    PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    companion object {
    }

    /**
     * summary 画面回転
     */
    private enum class ScreenSettings {
        /**
         * summary 自動回転
         */
        AUTO,

        /**
         * summary 縦向き固定
         */
        PORTRAIT,

        /**
         * summary 右回転横向き固定
         */
        RIGHT,

        /**
         * summary 左回転横向き固定
         */
        LEFT
    }

    /**
     * summary 無音撮影
     */
    enum class MicSettings {
        /**
         * summary マイクOFF
         */
        MIC_OFF,

        /**
         * summary マイクON
         */
        MIC_ON,
    }

    /**
     * summary 連続録画時間
     */
    private enum class StopRecordingTimeSettings {
        /**
         * summary 1時間
         */
        TIME_1HOUR,

        /**
         * summary 2時間
         */
        TIME_2HOUR,

        /**
         * summary 4時間
         */
        TIME_4HOUR,

        /**
         * summary 8時間
         */
        TIME_8HOUR,

        /**
         * summary 永遠に
         */
        TIME_OFF
    }

    /**
     * summary アプリ設定メニュー画面のバインディング
     */
    lateinit var mBinding: ActivityAppSettingsTmpBinding
    /**
     * summary リモートライブ配信メニュー画面のバインディング
     */
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    /**
     * summary RTMPライブ配信メニュー画面のバインディング
     */
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    /**
     * summary ライブ&VOD配信メニュー画面のバインディング
     */
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    /**
     * summary アプリ設定情報マネージャ
     */
    lateinit var settingManager: SettingManager
    /**
     * Preferences holding app settings. Here they are read only for the RTMP URL, RTMP key and
     * registered-camera text rows. While this is null, those rows get an empty label through the
     * elvis fallback instead of throwing.
     */
    private var mPrefAppsettings: SharedPreferences? = null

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
            AppSettingMenu.SCREEN_SETTING -> MenuData(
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
            AppSettingMenu.GPS_SETTING -> MenuData(
                "gps",
                mBinding.rlayoutGpssetting,
                R.string.settings_gps_setting,
                getMutalbleMenuList(menu),
                getMutalbleMenuListDefaultVal(menu)
            )
            // The choices come from getMutalbleMenuList. Only the default is fixed here, as the
            // ordinal of SettingManager.UiStyle.STYLE1.
            AppSettingMenu.UI_STYLE_SETTING -> MenuData(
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
            AppSettingMenu.STOP_RECORDING_TIME -> MenuData(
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
            AppSettingMenu.AWS_MAX_RESOLUTION -> MenuData(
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
            AppSettingMenu.AWS_MAX_FPS -> MenuData(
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
            AppSettingMenu.MICSETTING -> MenuData(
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
            AppSettingMenu.TIMESTAMP_DISPLAY -> MenuData(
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
            AppSettingMenu.TIMESTAMP_POSITION -> MenuData(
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
            AppSettingMenu.TIMESTAMP_COLOR -> MenuData(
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
            AppSettingMenu.TIMESTAMP_STRING -> MenuData(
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
            AppSettingMenu.CONNECT_SETTING -> MenuData(
                "connectsetting",
                mBinding.rlayoutConnectsetting,
                R.string.settings_connection_mode_wired,
                getMutalbleMenuList(menu),
                SettingManager.ConnectSettings.Wired.ordinal
            )
            // Shows the string stored under registerConnectionCamera as its only label. The label
            // is empty when mPrefAppsettings is null.
            AppSettingMenu.CONNECT_CAMERA -> MenuData(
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
            AppSettingMenu.WEB_INTERFACE_URL -> MenuData(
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
            AppSettingMenu.SMARTPHONE_CAMERA_MASK -> MenuData(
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
}
