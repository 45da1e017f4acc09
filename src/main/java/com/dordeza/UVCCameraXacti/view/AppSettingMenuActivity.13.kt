/*
 * Hosts the app settings screen and turns switch toggles into confirmed preference changes. For
 * the WebRTC notification subscription and the three live modes (remote live, live and VOD, RTMP),
 * each handler first puts the tapped switch back to its prior state and opens a ConfirmDialog.
 * Only the OK branch flips the switches, writes booleans through the shared mPrefEditor and
 * commits, then passes each switch's current state to the mode-change handlers. The three bindings
 * are lateinit, so they must be assigned before any of these handlers run.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog.ConfirmStatus
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog.DialogListener
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

class AppSettingMenuActivity: AppCompatActivity(), PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each constant is mapped through getSwitchTable to an entry whose settingKey is the
     * SharedPreferences key written in the dialog callbacks below.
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
    // 設定項目保存用のメモリ
    private var mPrefEditor: SharedPreferences.Editor? = null
    // リモートライブ設定Layout Binding
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    // WebRTC
    private var mWebRtcMenuShow = false
    // ライブ＆VODモード
    private lateinit var mLiveAndVodBinding: LayoutLiveAndVodBinding
    /**
     * These show flags only choose the confirmation text in the two mode-switch dialogs.
     */
    private var mLiveAndVodMenuShow = false
    // RTMPライブ配信モード
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding
    private var mRtmpLiveMenuShow = false


    companion object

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
}
