/*
 * Handles a tap on an item in one of the settings popup lists, in an activity that also listens
 * for popup dismissal and checked changes. Each tap is routed by the menu it belongs to. UI style
 * always goes through a confirmation dialog. Smartphone input shows or hides the camera-only rows
 * and forces some settings. MIC may need confirmation first. Every other menu stores the tapped
 * value, rebuilds the popup adapter so the check mark moves, and copies the new setting string
 * into its row. The bindings and settingManager are lateinit, so they must be assigned before any
 * popup item is handled.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.SettingManager

class AppSettingMenuActivity : AppCompatActivity(),
    PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Internal rather than private, so other classes in the same module can reach the main binding
     * and the setting manager.
     */
    internal lateinit var mBinding : ActivityAppSettingsTmpBinding
    /**
     * The included layouts have their own bindings. Reading any of them before assignment throws
     * UninitializedPropertyAccessException, so the rows they hold can only be updated once setup
     * has run.
     */
    private lateinit var mLiveAndVodBinding : LayoutLiveAndVodBinding
    private lateinit var mRemoteLiveBinding : LayoutRemoteLiveBinding
    private lateinit var mRtmpLiveBinding : LayoutRtmpLiveStreamingBinding
    internal lateinit var settingManager: SettingManager

    /**
     * Holds the UAC value found on the most recent MIC tap. It is compared with UacSettings
     * ordinals, so 0 means on and 1 means off.
     */
    private var uacSetting = 0

    companion object {}

    /**
     * The ordinals double as popup positions: position 0 is MIC_OFF and position 1 is MIC_ON,
     * because the tapped position is compared directly with MIC_ON.ordinal.
     */
    enum class MicSettings {
        MIC_OFF,
        MIC_ON,
    }
    /**
     * The order is the reverse of MicSettings: UAC_ON is 0 and UAC_OFF is 1. A value of 1 read
     * from the camera therefore counts as off.
     */
    private enum class UacSettings {
        UAC_ON,
        UAC_OFF,
    }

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
                    msg = message,
                    yesBtnMsg = btnConfirm,
                    noBtnMsg = btnCancel
                )
                dialog.setClickListener(UiStyleConfirmListener(this, selectedMenu, position, list))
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
                            msg = message,
                            yesBtnMsg = btnConfirm,
                            noBtnMsg = btnCancel
                        )
                        // The activity is passed in two argument slots. Storing the value and
                        // refreshing the MIC row are left to the listener on this path.
                        dialog.setClickListener(
                            MicConfirmListener(
                                this,
                                selectedMenu,
                                position,
                                list,
                                this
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
                        AppSettingMenu.SCREEN_ROTATION -> mBinding.screenrotationTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.GPS -> mBinding.gpssettingTvContent.text = getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.UI_STYLE -> mBinding.uistyleTvContent.text = getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.SAFE_MODE -> mBinding.safeModeTvContent.text = getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.CONTROL_STYLE -> mBinding.controlStyleTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.STOP_RECORD_TIME -> mBinding.stoprecordtimeTvContent.text =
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
                        AppSettingMenu.AWS_RESOLUTION -> mLiveAndVodBinding.awsResolutionTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.AWS_FRAME_RATE -> mLiveAndVodBinding.awsFramerateTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.CAMERA_TIME_ZONE -> mBinding.timezoneTvContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.OVERLAY_FORMAT -> mBinding.overlayFormatContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.OVERLAY_POINT -> mBinding.overlayPointContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.OVERLAY_COLOR -> mBinding.overlayColorContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.OVERLAY_STRING -> mBinding.overlayStringContent.text =
                            getCurrentSettingStr(selectedMenu)
                        AppSettingMenu.CONNECTION_MODE -> {
                            mBinding.connectsettingTvContent.text =
                                getCurrentSettingStr(selectedMenu)

                            // Cached camera information and camera settings at index 0 are reset
                            // before the new connection mode is recorded.
                            CameraInformation.instance.resetCameraInfo(0)
                            CameraSetting.instance.resetCameraInfo(0)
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
                        AppSettingMenu.ALERT_PRIORITY -> {
                            mBinding.qrSafetyAlertMenu.priorityTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.ALERT_COUNT -> {
                            mBinding.qrSafetyAlertMenu.countTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.ALERT_CLEAR_TIME -> {
                            mBinding.qrSafetyAlertMenu.alertClearTimeTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.VOICE_CONFIRMATION_TIME -> {
                            mBinding.qrSafetyAlertMenu.voiceConfirmationTimeTvContent.text = getCurrentSettingStr(selectedMenu)
                        }
                        AppSettingMenu.DISPLAY_QR_NUMBER -> {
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
}
