/*
 * Tracks the device thermal status reported by PowerManager and turns it into lower camera
 * resolution and frame-rate settings, or restores earlier settings once the device cools. When the
 * object is first used, it reads the status once. After that, registerThermalStatusListener keeps
 * currentThermalStatus up to date and passes changes to one callback while safe mode is on.
 * getParamsByCurrentThermalStatus records the connection type and reads the current settings:
 * wired settings come from the CameraSettings preferences, wireless settings from the passed
 * Params. It then either restores saved settings or lowers them. Null is returned whenever there
 * is nothing to apply, including when the settings cannot be read.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.annotation.RequiresApi

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.utils.SettingManager.CameraFrameRate
import com.dordeza.UVCCameraXacti.utils.SettingManager.CameraResolution

/**
 * PowerManager's thermal status reads and listeners exist only from API 29, so every member of the
 * object needs that level.
 */
@RequiresApi(Build.VERSION_CODES.Q)
object ThermalStatusHelper {
    private const val TAG = "ThermalStatusManager"

    private val powerManager =
        XacApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * Seeded with the status when the object is initialized. After that, the registered listener
     * writes it, and Volatile makes those writes visible to readers on other threads.
     */
    @Volatile
    private var currentThermalStatus: Int = powerManager.currentThermalStatus
    /**
     * Non-null exactly while a listener is registered with powerManager, which prevents a second
     * one from being added.
     */
    private var thermalStatusListener: PowerManager.OnThermalStatusChangedListener? = null
    /**
     * Consulted on each status change to decide whether the callback is notified.
     */
    private val settingManager = SettingManager(XacApplication.context)
    /**
     * Same preferences file that getWiredCameraSettings reads, so values written here are what the
     * next wired read returns.
     */
    private val prefSetting =
        XacApplication.context.getSharedPreferences("CameraSettings", Context.MODE_PRIVATE)
    /**
     * Set by getParamsByCurrentThermalStatus and read by checkSafeModePreference to pick the wired
     * or wireless restore flag. It keeps the value from the last call.
     */
    private var isWiredMode = true
    private const val DEBUG = false

    /**
     * Check if the current thermal status indicates an elevated temperature.
     * Returns true if the status is Critical or more.
     */
    @JvmStatic
    fun isHeatMode(): Boolean {
        // Critical, emergency and shutdown count as heat mode. Severe alone does not, although
        // severe already triggers the reductions below.
        return currentThermalStatus >= PowerManager.THERMAL_STATUS_CRITICAL
    }


    /**
     * This is global status event callback
     * use same status for all activities.
     */
    @JvmStatic
    fun registerThermalStatusListener(statusCallback: StatusListener?) {
        // Only the first call installs a listener. Later calls are ignored while it is registered,
        // so the callback from the first call keeps receiving changes until unregistered.
        if (thermalStatusListener == null) {
            thermalStatusListener = PowerManager.OnThermalStatusChangedListener { status ->
                // Update the current thermal status if it has changed
                if (currentThermalStatus != status) {
                    LogUtil.i(TAG, "Thermal status changed: $status")
                    // The status is stored even when safe mode is off, so isHeatMode and the
                    // getters stay current. Only the notification depends on safe mode.
                    currentThermalStatus = status
                    // Notify the UI about the thermal status change
                    if (settingManager.getSafeMode() == SettingManager.SafeMode.ON) {
                        statusCallback?.onThermalStatusChange(currentThermalStatus)
                    }
                }
            }
            thermalStatusListener?.let {
                powerManager.addThermalStatusListener(it)
                LogUtil.i(TAG, "ThermalStatusListener registered")
            }
        }
    }

    /**
     * Unregister the thermal status listener.
     * This should be called when the listener is no longer needed.
     */
    @JvmStatic
    fun unregisterThermalStatusListener() {
        thermalStatusListener?.let {
            powerManager.removeThermalStatusListener(it)
            // Clearing the reference lets a later registerThermalStatusListener call install a new
            // listener with a new callback.
            thermalStatusListener = null
            LogUtil.i(TAG, "ThermalStatusListener unregistered")
        }
    }

    @JvmStatic
    fun getCurrentThermalStatusDescription(): String = when (currentThermalStatus) {
        PowerManager.THERMAL_STATUS_NONE -> "none"
        PowerManager.THERMAL_STATUS_LIGHT -> "light"
        PowerManager.THERMAL_STATUS_MODERATE -> "moderate"
        PowerManager.THERMAL_STATUS_SEVERE -> "severe"
        PowerManager.THERMAL_STATUS_CRITICAL -> "critical"
        PowerManager.THERMAL_STATUS_EMERGENCY -> "emergency"
        PowerManager.THERMAL_STATUS_SHUTDOWN -> "shutdown"
        else -> "unknown"
    }

    @JvmStatic
    fun getCurrentThermalStatus(): Int {
        return currentThermalStatus
    }

    /**
     * Get the current thermal status and return adjusted camera settings.
     * @param isWiredMode true if the USB device is wired, false if wireless.
     * @param param wireless mode parameter.
     * @return Params of SettingManager.CameraResolution and SettingManager.CameraFrameRate based on the current thermal status.
     */
    @JvmStatic
    fun getParamsByCurrentThermalStatus(
        isWiredMode: Boolean,
        param: Params? = null
    ): Params? {
        // Stored first because checkSafeModePreference reads this field rather than a parameter.
        // The next check covers 2 until SEVERE, which contains only MODERATE, so a moderate status
        // returns null before any settings are read.
        this.isWiredMode = isWiredMode
        // no adjustment at moderate (2) status
        if (currentThermalStatus in 2 until PowerManager.THERMAL_STATUS_SEVERE) return null
        // Only none, light, severe and above reach this point. None and light may restore
        // settings, while severe and above may lower them.
        return checkResFpsSetting(isWiredMode, param)
    }

    /**
     * Retrieve current camera settings and apply thermal adjustments.
     * @param isWiredMode true if the USB device is wired, false if wireless.
     * @param previewParams  current preview parameter.
     */
    private fun checkResFpsSetting(
        isWiredMode: Boolean,
        previewParams: Params?
    ): Params? {
        // A missing or unmappable setting returns null before any restore or reduction. For
        // wireless, the settings come only from previewParams, so a null argument always yields
        // null.
        val (resolution, fps) = if (isWiredMode) getWiredCameraSettings()
            ?: return null
        else getWirelessCameraSettings(previewParams) ?: return null

        // A cool status (none or light) together with the restore flag for this connection type
        // copies the saved restore values back, then reads them: wired through the same path,
        // wireless from the saved restore pair, falling back to previewParams.
        if (currentThermalStatus <= 1 && checkSafeModePreference()) {
            //restore previous safe mode settings;
            clearCameraSettingsToPreferences(isWiredMode)
            val (resolutionRestore, fpsRestore) = if (isWiredMode) getWiredCameraSettings()
                ?: return null
            else getWirelessCameraSettings(
                CameraResolution.fromInt(prefSetting.getInt("restore_res_wireless", -1))?.let { r ->
                    CameraFrameRate.fromInt(prefSetting.getInt("restore_fps_wireless", -1))
                        ?.let { f -> Params(r, f) }
                } ?: previewParams
            ) ?: return null

            return if (resolutionRestore != null && fpsRestore != null) {
                Params(resolutionRestore, fpsRestore)
            } else {
                null
            }

        }

        // Reached for none or light without a restore flag, and for severe and above.
        // adjustResolutionAndFps returns null for none and light, so only severe and above can
        // produce a lowered Params.
        val (resolutionAdjusted, fpsAdjusted) = adjustResolutionAndFps(
            resolution,
            fps,
            currentThermalStatus
        ) ?: return null
        // The adjusted fps comes back as an int and is mapped back to its enum. A value that
        // fromInt cannot map yields null.
        val frameRate = CameraFrameRate.fromInt(fpsAdjusted)
        return if (frameRate != null) {
            Params(resolutionAdjusted, frameRate)
        } else {
            null
        }

    }

    /**
     * Get wired camera settings from SharedPreferences.
     * @return Pair of resolution and fps type.
     */
    private fun getWiredCameraSettings(): Pair<CameraResolution, CameraFrameRate>? {
        val prefs =
            XacApplication.context.getSharedPreferences("CameraSettings", Context.MODE_PRIVATE)
        // Defaults apply when the keys are absent. An unset device is treated as FULL_HD at FPS30,
        // which becomes HD at FPS10 at severe status.
        val resolutionType =
            prefs.getInt("resolution", CameraResolution.FULL_HD.value)
        val fpsType =
            prefs.getInt("fps", CameraFrameRate.FPS30.value)

        // A stored int with no matching enum entry makes the whole result null.
        val resolution = CameraResolution.fromInt(resolutionType)
        val fps = CameraFrameRate.fromInt(fpsType)

        return if (resolution != null && fps != null) {
            resolution to fps
        } else {
            null
        }
    }


    /**
     * Get wireless camera settings from the current start parameters.
     * @param param The wireless mode parameters containing resolution and fps.
     * @return Pair of resolution and fps type.
     */
    private fun getWirelessCameraSettings(param: Params?): Pair<CameraResolution, CameraFrameRate>? {
        // Only the caller's Params are used, and nothing is read from preferences for wireless.
        val resolution = param?.resolution
        val fps = param?.frameRate

        return if (resolution != null && fps != null) {
            resolution to fps
        } else {
            null
        }
    }


    /**
     * Adjust resolution and fps based on the current thermal status.
     * @param res The current camera resolution.
     * @param fps The current camera frame rate.
     * @param currentThermalStatus The current thermal status from PowerManager.
     * @return A pair of adjusted resolution and fps based on the thermal status.
     */
    private fun adjustResolutionAndFps(
        res: CameraResolution?, fps: CameraFrameRate?,
        currentThermalStatus: Int
    ): Pair<CameraResolution, Int>? {
        // Reductions happen only at severe or above. For example, FULL_HD at FPS30 becomes HD at
        // FPS10, and HD at FPS15 becomes HD at FPS10.
        if (currentThermalStatus >= PowerManager.THERMAL_STATUS_SEVERE) {
            if (res == null || fps == null) return null
            val (resolution, fps) = when (res) {
                CameraResolution.FULL_HD -> CameraResolution.HD to CameraFrameRate.FPS10.value
                CameraResolution.FULL_HD_1080X1920 -> CameraResolution.HD_720X1280 to CameraFrameRate.FPS10.value
                // Resolutions that are already small keep their size and only lower the frame
                // rate. At FPS10, a pair is returned only when the restore flag is set. Any other
                // rate below FPS15 by value yields null.
                CameraResolution.HD, CameraResolution.HD_720X1280, CameraResolution.VGA, CameraResolution.VGA_480X640 -> {
                    if ((fps.value == CameraFrameRate.FPS10.value) && checkSafeModePreference()) {
                        res to CameraFrameRate.FPS10.value
                    } else if (fps.value >= CameraFrameRate.FPS15.value) {
                        res to CameraFrameRate.FPS10.value
                    } else {
                        return null // No change
                    }
                }
            }
            return resolution to fps
        }
        return null // No change if status is not severe or above
    }


    /**
     * Check if safe mode is enabled based on the USB connection type.
     * @return Boolean indicating if safe mode is enabled
     */
    private fun checkSafeModePreference(): Boolean {
        // The flag is chosen by the isWiredMode field, so it reflects the last
        // getParamsByCurrentThermalStatus call. A missing key reads as false.
        val key = if (isWiredMode) {
            "restore_safeMode_wired"
        } else {
            "restore_safeMode_wireless"
        }
        return prefSetting.getBoolean(key, false)
    }

    /**
     * Clear the camera settings from SharedPreferences based on the USB connection type.
     * @param isWiredMode true if the USB device is wired, false if wireless.
     */
    private fun clearCameraSettingsToPreferences(isWiredMode: Boolean) {
        // Nothing is removed here. The saved restore pair for the connection type is read and
        // written back through saveCameraSettingsToPreferences.
        val (keyRes, keyFps) = if (isWiredMode) {
            "restore_res_wired" to "restore_fps_wired"
        } else {
            "restore_res_wireless" to "restore_fps_wireless"
        }
        val resolution = prefSetting.getInt(keyRes, -1)
        val fps = prefSetting.getInt(keyFps, -1)

        // -1 marks a missing key. If either value is absent nothing is written, and the caller
        // re-reads the unchanged settings.
        if (resolution != -1 && fps != -1) {
            saveCameraSettingsToPreferences(resolution, fps, isWiredMode)
        }

    }


    /**
     * Save the camera settings to SharedPreferences based on the USB connection type.
     * @param resolution The camera resolution to be saved.
     * @param frameRate The camera frame rate to be saved.
     * @param isWiredMode true if the USB device is wired, false if wireless.
     */
    private fun saveCameraSettingsToPreferences(
        resolution: Int,
        frameRate: Int,
        isWiredMode: Boolean
    ) {
        val editor = prefSetting.edit()
        // Wired values overwrite the live resolution and fps keys that getWiredCameraSettings
        // reads. Wireless values go to separate restore keys together with the
        // isAppCloseFromSafeMode flag.
        if (isWiredMode) {
            editor.putInt("resolution", resolution)
            editor.putInt("fps", frameRate)
        } else {
            editor.putInt("resolution_restore", resolution)
            editor.putInt("fps_restore", frameRate)
            editor.putBoolean("isAppCloseFromSafeMode", true)
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // values, so the immediate re-read in checkResFpsSetting sees them.
        editor.apply()
    }

    /**
     * Implemented by callers of registerThermalStatusListener. It receives the raw PowerManager
     * status int.
     */
    interface StatusListener {
        fun onThermalStatusChange(status: Int)
    }

    /**
     * Holds the resolution and frame rate passed in for wireless mode, and the settings returned
     * to apply.
     */
    data class Params(
        val resolution: CameraResolution,
        val frameRate: CameraFrameRate,
    )

}
