/*
 * Keeps the frame rate stored in the "CameraSettings" preferences at 25 fps while the privacy mask
 * is on at Full HD, and puts it back to 30 fps when the mask is off or the resolution is no longer
 * Full HD. Separate wired and wireless flags record that this helper lowered the rate, so it only
 * undoes its own change. The wired path reads and rewrites the stored resolution and fps. The
 * wireless path takes the current values and returns the rate to use, but it writes the same
 * shared "fps" key. A single instance is shared through getInstance.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.content.SharedPreferences

import com.dordeza.UVCCameraXacti.application.XacApplication

import kotlin.jvm.JvmStatic

class AIMosaicHelper private constructor() {

    companion object {
        private const val TAG = "AIMosaicHelper"
        private const val DEBUG = false

        /**
         * Each flag stays true from the moment this helper drops to 25 fps until it restores 30
         * fps; an absent key reads as false.
         */
        private const val PREFS_KEY_IS_CHANGED_TO_25FPS_WIRED = "is_changed_to_25fps_wired"
        private const val PREFS_KEY_IS_CHANGED_TO_25FPS_WIRELESS = "is_changed_to_25fps_wireless"

        @Volatile
        private var instance: AIMosaicHelper? = null
        @JvmStatic
        fun getInstance(): AIMosaicHelper {
            return instance ?: synchronized(this) {
                instance ?: AIMosaicHelper().also { instance = it }
            }
        }
    }

    /**
     * Both fields use the application context, so the shared instance holds no activity.
     */
    private val settingManager: SettingManager = SettingManager(XacApplication.context)
    private val prefWiredModelSetting = XacApplication.context.getSharedPreferences(
        "CameraSettings", Context.MODE_PRIVATE
    )

    /**
     * Nothing is returned; the effect is only the rewritten "fps" value and the wired flag. It
     * does nothing when not wired or in phone mode.
     */
    fun checkShouldChangeTo25Fps(isWiredMode: Boolean) {
        if (!isWiredMode || settingManager.isPhoneMode()) return

        // Không phải FULL_HD mà trước đó đã đổi sang 25 FPS thì trả về 30 FPS
        val currentWiredSetting = getWiredCameraSettings()
        // A null pair means a stored value was not recognised, so the resolution check is skipped.
        if (currentWiredSetting != null) {
            if (currentWiredSetting.first != SettingManager.CameraResolution.FULL_HD) {
               if (isChangedTo25Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRED)) {
                   restoreFrameRateTo30Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRED)
               }
            }
        }

        // Đang ở 30 FPS đổi sang 25 FPS
        val isPrivacyMask = settingManager.isPrivacyMask()
        // Any mask value other than OFF counts as on.
        when(isPrivacyMask) {
            SettingManager.IsPrivacyMask.OFF -> {
                if (isChangedTo25Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRED)) {
                    restoreFrameRateTo30Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRED)
                }
            }
           else -> {
               val currentWiredSetting = getWiredCameraSettings()
               if (currentWiredSetting != null) {
                   val (currentRes, currentFps) = currentWiredSetting
                   // Only Full HD at 30 fps is lowered. For example, with the mask on it becomes
                   // fps 25 and the flag becomes true; a later call with the mask OFF writes 30
                   // and clears the flag.
                   if (currentRes == SettingManager.CameraResolution.FULL_HD &&
                       currentFps == SettingManager.CameraFrameRate.FPS30) {
                       changeFrameRateTo25Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRED)
                   }
               }
           }
        }
    }

    /**
     * Kiểm tra và thay đổi frame rate cho chế độ không dây
     * @param currentFrameRate Frame rate hiện tại
     * @param currentRes Resolution hiện tại
     * @return Frame rate mới (nếu thay đổi) hoặc frame rate cũ (nếu không thay đổi)
     */
    fun checkShouldChangeTo25FpsWireless(
        currentFrameRate: SettingManager.CameraFrameRate,
        currentRes: SettingManager.CameraResolution
    ): SettingManager.CameraFrameRate? {
        // Null signals phone mode; otherwise a frame rate is always returned.
        if (settingManager.isPhoneMode()) return null

        // Không phải FULL_HD mà trước đó đã đổi sang 25 FPS thì trả về 30 FPS
        if (currentRes != SettingManager.CameraResolution.FULL_HD) {
            if (isChangedTo25Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRELESS)) {
                restoreFrameRateTo30Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRELESS)
                // The restored rate is returned at once, so the caller can apply 30 fps without
                // re-reading preferences.
                return SettingManager.CameraFrameRate.FPS30
            }
        }

        val isPrivacyMask = settingManager.isPrivacyMask()
        when(isPrivacyMask) {
            SettingManager.IsPrivacyMask.OFF -> {
                if (isChangedTo25Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRELESS)) {
                    restoreFrameRateTo30Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRELESS)
                    return SettingManager.CameraFrameRate.FPS30
                }
            }
            else -> {
                if (currentFrameRate == SettingManager.CameraFrameRate.FPS30 &&
                    currentRes == SettingManager.CameraResolution.FULL_HD) {
                    changeFrameRateTo25Fps(PREFS_KEY_IS_CHANGED_TO_25FPS_WIRELESS)
                    return SettingManager.CameraFrameRate.FPS25
                }
            }
        }

        // No rule fired, so the input is returned; this includes 25 fps that the user chose, since
        // the flag is false.
        return currentFrameRate
    }

    private fun restoreFrameRateTo30Fps(prefsKey: String) {
        updateFrameRate(SettingManager.CameraFrameRate.FPS30)
        setChangedTo25Fps(prefsKey, false)
    }

    private fun changeFrameRateTo25Fps(prefsKey: String) {
        updateFrameRate(SettingManager.CameraFrameRate.FPS25)
        setChangedTo25Fps(prefsKey, true)
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a following
     * getInt already sees the new value.
     */
    private fun updateFrameRate(frameRate: SettingManager.CameraFrameRate) {
        val prefEditor = prefWiredModelSetting.edit()
        prefEditor.putInt("fps", frameRate.value)
        prefEditor.apply()
    }

    private fun isChangedTo25Fps(prefsKey: String): Boolean {
        return prefWiredModelSetting.getBoolean(prefsKey, false)
    }

    private fun setChangedTo25Fps(prefsKey: String, isChanged: Boolean) {
        val prefEditor = prefWiredModelSetting.edit()  // Use the pref field
        prefEditor.putBoolean(prefsKey, isChanged)
        prefEditor.apply()
    }

    // Get current wired camera resolution and frame rate
    private fun getWiredCameraSettings(): Pair<SettingManager.CameraResolution, SettingManager.CameraFrameRate>? {
        // A missing key defaults to Full HD at 30 fps, so a first run with the mask on is lowered
        // to 25.
        val resolutionValue = prefWiredModelSetting.getInt(
            "resolution", SettingManager.CameraResolution.FULL_HD.value
        )
        val fpsValue = prefWiredModelSetting.getInt(
            "fps", SettingManager.CameraFrameRate.FPS30.value
        )

        // fromInt returning null for an unknown stored int makes the whole pair null.
        val resolution = SettingManager.CameraResolution.fromInt(resolutionValue) ?: return null
        val frameRate = SettingManager.CameraFrameRate.fromInt(fpsValue) ?: return null

        return resolution to frameRate
    }
}
