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
package com.dordeza.UVCCameraXacti.view

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.FilenameConverter
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The activity is its own CompoundButton listener. updateSettings registers it on the remote live,
 * live and VOD, and RTMP switches when their blocks are shown.
 */
class AppSettingMenuActivity: AppCompatActivity(), PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    companion object

    /**
     * Records whether the remote live block was inserted on the last refresh. This flag and
     * mLiveAndVodMenuShow also shift the insertion index of the blocks that follow them.
     */
    private var mWebRtcMenuShow = false
    private var mLiveAndVodMenuShow = false
    private var mRtmpLiveMenuShow = false

    private lateinit var mBinding: ActivityAppSettingsTmpBinding
    /**
     * The root views of these three sub-layout bindings are not part of mBinding's layout.
     * updateSettings adds them to mBinding.layoutCameraSettings when their menus are allowed.
     */
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    private lateinit var settingManager: SettingManager

    /**
     * Supplies the resolution index and frame rate shown in the live and VOD block.
     */
    private lateinit var mCameraConfigManager: CameraConfigManager

    /**
     * Keys passed to getSwitchState. Each one is read into one switch, or into a flag, in
     * updateSettings.
     */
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
        QR_SAFETY_ALERT_VOICE_CONFIRMATION
    }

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
        mBinding.prefixTvContent.text = FilenameConverter.getPrefix()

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
        val resolutionIndex = mCameraConfigManager.getResolution()
        val framerateIndex = mCameraConfigManager.getFrameRate()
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
            mWebRtcMenuShow = WebRtc.getInstance().isWebRtcMenuShow() && (token != null)
            LogUtil.i("AppSettingMenuActivity", "onCreate mWebRtcMenuShow : $mWebRtcMenuShow")
            if(mWebRtcMenuShow) {
                paramLive.setMargins(leftMargin, leftMargin, leftMargin, 0)
                // Three cases. If SFU and P2P are switchable, the P2P menu and the SFU row are
                // both shown. If only SFU is supported, both are hidden. Otherwise the P2P menu is
                // shown and the SFU row is hidden.
                if (PermissionState.getPermissionSfuP2pSwitchable()) {
                    p2pMenuShow(true)
                    mRemoteLiveBinding.rlayoutSfuSettings.visibility = View.VISIBLE
                } else if (PermissionState.getPermissionSfuWebRtcSupport()) {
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
            mLiveAndVodMenuShow = WebRtc.getInstance().isLiveAndVodMenuShow()  && (token != null)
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
            val id = XacApplication.userAgentInfo.getOrganizationID()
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
            AuthLoginStateHelper.getCurrentState() == AuthLoginStateHelper.AuthLoginState.AFTER_NEXT_SPECIFIED_TIME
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

}
