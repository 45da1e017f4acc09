/*
 * Hosts the app-settings screen, whose switches are split across several view bindings and are
 * saved as boolean preferences. Each confirm flow first forces the tapped switch off and shows a
 * ConfirmDialog. Only an OK answer turns that switch on, turns off the switches that conflict with
 * it, commits the keys through mPrefEditor and calls the matching change handlers. Preference
 * writes depend on mPrefEditor being assigned; while it is null, the safe calls skip both the puts
 * and the commit. Dismissing a popup resets the window alpha to fully opaque.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    companion object

    /**
     * All four bindings are lateinit, so they must be assigned before any confirm flow runs;
     * reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mBinding : ActivityAppSettingsTmpBinding
    private lateinit var mLiveAndVodBinding : LayoutLiveAndVodBinding
    private lateinit var mRtmpLiveBinding : LayoutRtmpLiveStreamingBinding
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding

    /**
     * Shared by every confirm flow; if it is null, the switches still change on screen but nothing
     * is stored.
     */
    private var mPrefEditor : SharedPreferences.Editor? = null

    /**
     * These two flags pick the remote-live dialog text; if both are true, the Live and VOD text
     * wins because its branch is tested first.
     */
    private var mLiveAndVodMenuShow = false
    private var mRtmpLiveMenuShow = false

    /**
     * @description Enum Class setting switch with identification.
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
        QR_SAFETY_ALERT_VOICE_CONFIRMATION,
    }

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
}
