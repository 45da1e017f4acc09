/*
 * Settings screen that turns each switch toggle into a menu entry and greys out the controls that
 * depend on a master switch. A toggled CompoundButton is routed by its view id through
 * changeSwitchState to setSwitchState with an AppSwitchMenu value. Two helpers update views
 * through the remote-live and live-and-VOD layout bindings. One enables or greys the remote-live
 * rows from the WebRTC mode and the SFU switch, and the other does the same for the two AWS rows.
 * Both bindings must be assigned before either helper runs.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding

class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the live-and-VOD views. It is lateinit, so calling isLiveAndVodFunctionChange before
     * it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    /**
     * Holds the remote-live views that isWebRtcFunctionChange reads and toggles. The same lateinit
     * rule applies.
     */
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding

    /**
     * Gives one entry per settings switch, so setSwitchState takes a menu value rather than a raw
     * view id.
     */
    private enum class AppSwitchMenu {
        AUTO_REC, AUTO_UPLOAD, ONE_TOUCH_UPLOAD, AUTO_DELETE, TIME_STAMP, REMOTE_LIVE, AUTO_CONNECT, BACK_GROUND, REMOTE_LIVE_NOTIFY, SFU_REMOTE_LIVE, LIVE_AND_VOD, AUTO_CONNECT_AWS, BACK_GROUND_AWS, RTMP_STREAMING, CONNECTION_SUPPORT, NOTIFICATION_MODE, AUTO_FW_UPDATE, AUTO_FW_UPDATE_WIFI,QR_MODE,QR_RESULT,ANNOUNCEMENT,QR_SAFETY_ALERT,QR_SAFETY_ALERT_SCREEN_DISPLAY,QR_SAFETY_ALERT_VOICE_CONFIRMATION
    }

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

}
