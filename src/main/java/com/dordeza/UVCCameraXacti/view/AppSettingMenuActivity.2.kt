/*
 * Builds the choices offered for each app setting: for an AppSettingMenu entry,
 * getMutalbleMenuList returns pairs of display text and the integer key that stands for that
 * choice, and getMutalbleMenuListDefaultVal gives the key to fall back on. Keys are literal
 * indices, ordinals of SettingManager enums or their value fields, so the order of the enum
 * constants decides what each key means. The CAMERA_MIC list is built on each call from shared
 * state: the connection-mode text that getCurrentSettingStr reports and the model held in
 * cameraInformationData.
 */
package com.dordeza.UVCCameraXacti.view

import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.utils.SettingManager

/**
 * Besides the list builders, the activity serves as a popup dismiss listener and as a
 * checked-change listener for compound buttons.
 */
class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Nullable: when it or its model is null, the CAMERA_MIC branch treats the model as not
     * matching and offers the camera mic label.
     */
    private var cameraInformationData : CameraInformationData? = null

    /**
     * Only the ordinals of these constants are used as keys, so ALWAYS_ON is 0, RECORDING_OFF is 1
     * and ALWAYS_OFF is 2. Reordering the constants would change which choice an existing key
     * selects.
     */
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
            AppSettingMenu.CONTROLSETTING->listOf(
                Pair(getString(R.string.settings_control_style_autohide),0),
                Pair(getString(R.string.settings_control_style_locking),1)
            )
            AppSettingMenu.UISETTING->listOf(
                Pair(getString(R.string.settings_menu_style_type1),0),
                Pair(getString(R.string.settings_menu_style_type2),1)
            )
            // Uses the enum's value field as the key and its string field as the text, not an
            // ordinal and a string resource as most other branches do.
            AppSettingMenu.SAFEMODE-> listOf(
                Pair(SettingManager.SafeMode.ON.string,SettingManager.SafeMode.ON.value),
                Pair(SettingManager.SafeMode.OFF.string,SettingManager.SafeMode.OFF.value)
            )
            // Wired mode or a model without "WE500" both give the camera label under key 1; only
            // wireless mode with a WE500 model gives the smartphone label. Both lists keep OFF at
            // key 0, so the stored key means the same in either case.
            AppSettingMenu.CAMERA_MIC -> {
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
            AppSettingMenu.CAMERASTABILIZERMODE->listOf(
                Pair(getString(R.string.settings_sleepmode_allow),0),
                Pair(getString(R.string.settings_camera_stabilizer_off),1)
            )
            // The text is one higher than the key, so "3" is keyed 2, and no limit is keyed 3.
            AppSettingMenu.CAMERARECORDINGLIMIT-> listOf(
                Pair("1",0),
                Pair("2",1),
                Pair("3",2),
                Pair(getString(R.string.settings_qr_nolimit),3),
            )
            // uppercase() without a locale argument uses the device's default locale, so the text
            // can differ between locales while the ordinal keys stay the same.
            AppSettingMenu.DATEOVERLAY-> listOf(
                Pair(SettingManager.TimeStampFormat.DayAndTime.string.uppercase(),SettingManager.TimeStampFormat.DayAndTime.ordinal),
                Pair(SettingManager.TimeStampFormat.Day.string.uppercase(),SettingManager.TimeStampFormat.Day.ordinal),
                Pair(SettingManager.TimeStampFormat.Time.string.uppercase(),SettingManager.TimeStampFormat.Time.ordinal)
            )
            AppSettingMenu.DATEOVERLAYPOSITION-> listOf(
                Pair(getString(R.string.settings_overlay_left_upper),SettingManager.TimeStampPosition.LeftUp.ordinal),
                Pair(getString(R.string.settings_overlay_left_bottom),SettingManager.TimeStampPosition.LeftDown.ordinal),
                Pair(getString(R.string.settings_overlay_right_upper),SettingManager.TimeStampPosition.RightUp.ordinal),
                Pair(getString(R.string.settings_overlay_right_bottom),SettingManager.TimeStampPosition.RightDown.ordinal),
                Pair(getString(R.string.settings_overlay_center),SettingManager.TimeStampPosition.Center.ordinal)
            )
            AppSettingMenu.DATEOVERLAYCOLOR-> listOf(
                Pair(getString(R.string.settings_overlay_color_white),SettingManager.TimeStampColor.White.ordinal),
                Pair(getString(R.string.settings_overlay_color_black),SettingManager.TimeStampColor.Black.ordinal),
                Pair(getString(R.string.settings_overlay_color_gray),SettingManager.TimeStampColor.Gray.ordinal),
            )
            AppSettingMenu.VOICERECOGNITIONMODE->listOf(
                Pair("",0)
            )
            AppSettingMenu.CONNECTION_MODE->listOf(
                Pair(getString(R.string.settings_connection_mode_wired_wireless),0),
                Pair(getString(R.string.settings_connection_mode_wired_wired),1)
            )
            // Like SAFEMODE, this branch keys by the enum's value field rather than by its
            // ordinal.
            AppSettingMenu.SMAFO_MENU_TYPE -> listOf(
                Pair(getString(R.string.settings_app_smafo_menu_camera),SettingManager.SmartPhoneInput.XBP_CAMERA.value),
                Pair(getString(R.string.settings_app_smafo_menu_back_camera),SettingManager.SmartPhoneInput.SMARTPHONE_REAR.value),
                Pair(getString(R.string.settings_app_smafo_menu_front_camera),SettingManager.SmartPhoneInput.SMARTPHONE_FRONT.value),
            )
            // Every key is an ordinal, so the stored value depends on the constants' order in
            // SafetyAlertCountClearTime and not on where an entry sits in this list.
            AppSettingMenu.SAFE_DRIVING_CLEAR_TIME -> listOf(
                Pair(getString(R.string.settings_timeout_10sec),SettingManager.SafetyAlertCountClearTime.TenSec.ordinal),
                Pair(getString(R.string.settings_timeout_20sec),SettingManager.SafetyAlertCountClearTime.TwentySec.ordinal),
                Pair(getString(R.string.settings_timeout_30sec),SettingManager.SafetyAlertCountClearTime.ThirtySec.ordinal),
                Pair(getString(R.string.settings_bg_gps_timeout_1min),SettingManager.SafetyAlertCountClearTime.OneMin.ordinal),
                Pair(getString(R.string.settings_timeout_2min),SettingManager.SafetyAlertCountClearTime.TwoMin.ordinal),
                Pair(getString(R.string.settings_bg_gps_timeout_5min),SettingManager.SafetyAlertCountClearTime.FiveMin.ordinal),
            )
            // The displayed number and the key are separate: "5" is keyed by Five's ordinal, not
            // by the number 5.
            AppSettingMenu.SAFE_DRIVING_ALERT_SHOW_COUNT->listOf(
                Pair("1",SettingManager.SafetyAlertCount.One.ordinal),
                Pair("2",SettingManager.SafetyAlertCount.Two.ordinal),
                Pair("3",SettingManager.SafetyAlertCount.Three.ordinal),
                Pair("5",SettingManager.SafetyAlertCount.Five.ordinal),
                Pair(getString(R.string.settings_timeout_no_restrictions),SettingManager.SafetyAlertCount.Infinity.ordinal),
            )
            AppSettingMenu.SAFE_DRIVING_ALERT_POSITION -> listOf(
                Pair(getString(R.string.settings_qr_code_priority_all),SettingManager.SafetyAlertPriority.All.ordinal),
                Pair(getString(R.string.settings_overlay_center),SettingManager.SafetyAlertPriority.Center.ordinal)
            )
            AppSettingMenu.SAFE_DRIVING_VOICE_CONFIRMATION_TIME -> listOf(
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

}
