/*
 * Handles the app's setting switches. Each switch is looked up by an AppSwitchMenu value to get
 * its widget and preference key. Turning a switch may start or stop a related service, ask for
 * confirmation in a ConfirmDialog, or be refused and switched back. If none of those stops it, the
 * switch's final state is committed to the shared preferences. The remote live, live-and-VOD and
 * RTMP switches are settled together, because their states depend on each other. Menu text lookups
 * turn a stored setting value into a display string.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Keys for getSwitchTable, which pairs each value with its switch widget and preference key.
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

    private lateinit var mBinding: ActivityAppSettingsTmpBinding

    /**
     * Nullable, so every preference write in this class does nothing while it is null.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null
    private lateinit var settingManager: SettingManager

    /**
     * When this or mLiveAndVodMenuShow is true, turning RTMP on alongside another live mode asks
     * for confirmation instead of being applied at once.
     */
    private var mWebRtcMenuShow = false
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    private var mLiveAndVodMenuShow = false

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
                WebRtc.instance.setSfuMode(menu.switchId.isChecked)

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
            clickListener = object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    when (status) {
                        ConfirmDialog.ConfirmStatus.OK -> {
                            switchStateChangeProgrammatic(mBinding.swNotificationSettings, false)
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
            }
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
            clickListener = object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    when (status) {
                        ConfirmDialog.ConfirmStatus.OK -> {
                            switchStateChangeProgrammatic(mBinding.swNotificationSettings, true)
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
            }
        }.show(supportFragmentManager, "ConfirmSubscribeNotifyFragment")
    }

    /**
     * Maps the stored value to an index in the menu's string pairs. Example: a value of 3 with
     * three items (indices 0 to 2) is out of range and returns the first item's string, and so
     * does any negative value.
     */
    fun getCurrentSettingStr(type: AppSettingMenu): String {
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

    companion object {

    }

}
