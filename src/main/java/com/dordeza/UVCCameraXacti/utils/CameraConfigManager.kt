/*
 * Decides which features a detected camera supports from its model name and firmware version, and
 * keeps per-app camera settings in a private SharedPreferences file. The companion checks match by
 * substring (modelName.contains(entry)), so a detected name with extra text around the model still
 * matches. Versioned checks hand the comparison to CameraVersion.isVersionSupportThanBase, using
 * the base version from the table entry. Instance properties read keys with fixed defaults and
 * write them through apply(), so a read right after a write sees the new value while the disk
 * write happens in the background.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Stores configurations to support
 */
class CameraConfigManager(context: Context) {
    /**
     * Camera config locations
     */
    companion object {
        // Camera setting location
        const val CAMERA_SETTINGS = "CameraSettings"
        /**
         * Keys inside the CAMERA_SETTINGS file, used only by the resolution and frameRate
         * properties below.
         */
        const val RESOLUTION = "resolution"
        const val FRAMERATE = "fps"
        /**
         * Each pair is a model name and the base firmware version for full update support. A
         * listed model below its base gives WIRED_ONLY rather than NOT_SUPPORTED. These lists
         * refer to MODEL_NAME constants declared further down, which works because const vals are
         * compile-time constants.
         */
        private val SUPPORT_CAMERA_UPDATE = listOf<Pair<String, String>>(
            Pair(MODEL_NAME_WL100, "v2.9"),
            Pair(MODEL_NAME_WE100, "v2.9"),
            Pair(MODEL_NAME_WE110, "v2.9"),
            Pair(MODEL_NAME_WE150, "v2.9"),
            Pair(MODEL_NAME_WE300, "v2.9"),
            Pair(MODEL_NAME_WE310, "v2.9"),
        )
        /**
         * Both the model and the version must pass here. A listed model below its base version
         * returns false, the same as an unlisted model; WE150 is not listed.
         */
        private val SUPPORT_SCENE_MODE = listOf<Pair<String, String>>(
            Pair(MODEL_NAME_WL100, "v2.2c"),
            Pair(MODEL_NAME_WE100, "v2.5g"),
            Pair(MODEL_NAME_WE110, "v2.5g"),
            Pair(MODEL_NAME_WE300, "v2.5g"),
            Pair(MODEL_NAME_WE310, "v2.5g"),
        )
        /**
         * Standby mode is granted only to WL100, and only from its listed base version.
         */
        private val SUPPORT_STANDBY_MODE = listOf<Pair<String, String>>(
            Pair(MODEL_NAME_WL100, "v2.1a"),
        )
        /**
         * The lists from here on carry no version, so matching the model name alone decides the
         * result.
         */
        private val SUPPORT_CONNECTION_SUPPORT = listOf<String>(
            MODEL_NAME_WL100,
        )
        /**
         * WE500 is absent, so isSupportUVC returns false for it.
         */
        private val SUPPORT_UVC = listOf<String>(
            MODEL_NAME_WE100,
            MODEL_NAME_WE110,
            MODEL_NAME_WE300,
            MODEL_NAME_WE310,
            MODEL_NAME_WE150,
            MODEL_NAME_DB200,
            MODEL_NAME_MT100,
            MODEL_NAME_MT500,
            MODEL_NAME_WL100,
        )
        private val SUPPORT_FUNCTION_MENU = listOf<String>(
            MODEL_NAME_WE100,
            MODEL_NAME_WE110,
            MODEL_NAME_WE300,
            MODEL_NAME_WE310,
            MODEL_NAME_WL100,
        )

        /**
         * Stores each value for popup setting menu
         */
        const val IS_APP_CLOSE_FROM_SAFE_MODE = "isAppCloseFromSafeMode"
        /**
         * Pitch and yaw offsets default to 0 in the properties that read them; any Int is stored
         * as given.
         */
        const val PREF_KEY_X_STABILIZER_PITCH_OFFSET = "xStabilizerPitchOffset"
        const val PREF_KEY_X_STABILIZER_YAW_OFFSET = "xStabilizerYawOffset"
            /**
             * Read by xStabilizerOffsetSettingMode, which defaults to false.
             */
            const val PREF_KEY_IS_X_STABILIZER_OFFSET_SETTING_MODE = "isXStabilizerOffsetSettingMode"
        /**
         * Stores original values that should be restored
         */
        const val RESTORE_RESOLUTION_FOR_APP_CLOSE = "resolution_restore"
        /**
         * Wired and wireless keys are kept apart, so the resolution, fps and safe mode to restore
         * are held per connection type.
         */
        const val RESTORE_FPS_FOR_APP_CLOSE = "fps_restore"
        const val RESTORE_RES_WIRED = "restore_res_wired"
        const val RESTORE_FPS_WIRED = "restore_fps_wired"
        const val RESTORE_SAFE_MODE_WIRED = "restore_safeMode_wired"
        const val RESTORE_RES_WIRELESS = "restore_res_wireless"
        const val RESTORE_FPS_WIRELESS = "restore_fps_wireless"
        const val RESTORE_SAFE_MODE_WIRELESS = "restore_safeMode_wireless"
        /**
         * Stores first step completion for onboarding function
         */
        const val FIRST_STEP_COMP = "FirstStep"

        /**
         * Companion debug
         */
        private const val DEBUG = false
        private const val TAG = "CameraConfigManager"

        /**
         * Model Constants
         */
        const val MODEL_NAME_WL100 = "CX-WL100"
        const val MODEL_NAME_WE100 = "CX-WE100"
        const val MODEL_NAME_WE110 = "CX-WE110"
        const val MODEL_NAME_WE150 = "CX-WE150"
        const val MODEL_NAME_WE300 = "CX-WE300"
        const val MODEL_NAME_WE310 = "CX-WE310"
        /**
         * WE500 is in none of the support lists; only isMicNotBuiltIn, hasBattery and
         * hasNotXStabilizerSetting test for it.
         */
        const val MODEL_NAME_WE500 = "CX-WE500"
        const val MODEL_NAME_DB200 = "SX-DB200"
        const val MODEL_NAME_MT100 = "CX-MT100"
        const val MODEL_NAME_MT500 = "CX-MT500"

        /**
         * Update State
         */
        enum class UpdateState {
            /**
             * The model is listed and its version passes the check against the base version.
             */
            ALL_SUPPORTED,
            /**
             * The model is listed but its version fails the check against the base version.
             */
            WIRED_ONLY,
            /**
             * No listed model is contained in the detected name.
             */
            NOT_SUPPORTED
        }

        /**
         * Check if is support firmware update
         *
         * @param modelName: Detected camera model name
         * @param version: Detected camera version
         *
         * @return camera fw update state
         */
        @JvmStatic
        fun checkSupportFwUpdate(modelName: String, version: String): UpdateState {
            // The first entry whose model the name contains decides the result. For example,
            // "CX-WE300" matches (WE300, "v2.9") and returns ALL_SUPPORTED or WIRED_ONLY depending
            // on the version check. "CX-WE500" matches nothing and falls through to NOT_SUPPORTED.
            SUPPORT_CAMERA_UPDATE.forEach {
                if (modelName.contains(it.first)) {
                    // forEach is inline, so this return leaves checkSupportFwUpdate itself, not
                    // just the lambda.
                    return if (CameraVersion.isVersionSupportThanBase(version, it.second)) {
                        // Support all
                        UpdateState.ALL_SUPPORTED
                    } else {
                        // Support wire only
                        UpdateState.WIRED_ONLY
                    }
                }
            }
            return UpdateState.NOT_SUPPORTED
        }

        /**
         * Check if is support scene mode
         *
         * @param modelName: Detected camera model name
         * @param version: Detected camera version
         *
         * @return true if supported
         */
        @JvmStatic
        fun isSupportSceneMode(modelName: String, version: String): Boolean {
            // If the model matches but the version fails, the loop keeps scanning. Since each
            // model appears once in the list, the result ends as false.
            SUPPORT_SCENE_MODE.forEach {
                if (modelName.contains(it.first)
                    && CameraVersion.isVersionSupportThanBase(version, it.second)
                ) {
                    return true
                }
            }
            return false
        }

        /**
         * Check if using external mic
         *
         * @param modelName: Detected camera model name
         */
        @JvmStatic
        fun isMicNotBuiltIn(modelName: String): Boolean {
            // Currently only WE500 uses external mic
            return modelName.contains(MODEL_NAME_WE500)
        }

        /**
         * Check if camera has battery
         *
         * @param modelName: Detected camera model name
         */
        @JvmStatic
        fun hasBattery(modelName: String): Boolean {
            // Uses the same WE500 substring test as isMicNotBuiltIn and hasNotXStabilizerSetting.
            return modelName.contains(MODEL_NAME_WE500)
        }

        /**
         * Check if camera doesn't have XStabilizer setting
         *
         * @param modelName: Detected camera model name
         */
        @JvmStatic
        fun hasNotXStabilizerSetting(modelName: String): Boolean {
            return modelName.contains(MODEL_NAME_WE500)
        }

        /**
         * Check support camera standby mode
         *
         * @param modelName: Detected camera model name
         * @param version: Current camera fw version
         */
        @JvmStatic
        fun isSupportStandbyMode(modelName: String, version: String): Boolean {
            // Works the same way as isSupportSceneMode, but against the standby table.
            SUPPORT_STANDBY_MODE.forEach {
                if (modelName.contains(it.first)
                    && CameraVersion.isVersionSupportThanBase(version, it.second)
                ) {
                    return true
                }
            }
            return false
        }

        /**
         * Check support camera connection support
         *
         * @param modelName: Detected camera model name
         */
        @JvmStatic
        fun isSupportConnectSupport(modelName: String): Boolean {
            // Pure membership: true as soon as any listed model name is a substring of modelName.
            SUPPORT_CONNECTION_SUPPORT.forEach {
                if (modelName.contains(it)) return true
            }
            return false
        }

        /**
         * Check if camera supports UVC
         *
         * @param modelName: Detected camera model name
         *
         * @return true if supports
         */
        fun isSupportUVC(modelName: String): Boolean {
            // This function and isSupportFunctionMenu lack @JvmStatic, so Java callers must reach
            // them through Companion.
            SUPPORT_UVC.forEach {
                if (modelName.contains(it)) return true
            }
            return false
        }

        /**
         * Check if camera supports function menu
         *
         * @param modelName: Detected camera model name
         *
         * @return true if supports
         */
        fun isSupportFunctionMenu(modelName: String): Boolean {
            SUPPORT_FUNCTION_MENU.forEach {
                if (modelName.contains(it)) return true
            }
            return false
        }
    }


    /**
     * Camera settings shared prefs
     */
    private val camsettings: SharedPreferences? =
        context.getSharedPreferences(CAMERA_SETTINGS, Context.MODE_PRIVATE)

    /**
     * Stores camera resolution
     */
    var resolution: Int
        get() {
            // Falls back to FULL_HD.value until a resolution has been written. requireNotNull
            // throws IllegalArgumentException if camsettings is null.
            return requireNotNull(camsettings).getInt(
                RESOLUTION,
                SettingManager.CameraResolution.FULL_HD.value
            )
        }
        set(value: Int) {
            // apply() updates the in-memory prefs at once and writes to disk asynchronously,
            // without reporting failure to the caller.
            val editor = requireNotNull(camsettings).edit()
            editor?.putInt(RESOLUTION, value)
            editor?.apply()
        }

    /**
     * Stores camera frame rate
     */
    var frameRate: Int
        get() {
            // Falls back to FPS30.value until a frame rate has been written.
            return requireNotNull(camsettings).getInt(
                FRAMERATE,
                SettingManager.CameraFrameRate.FPS30.value
            )
        }
        set(value: Int) {
            val editor = requireNotNull(camsettings).edit()
            editor?.putInt(FRAMERATE, value)
            editor?.apply()
        }

    /**
     * Stores XStabilizer offset setting mode
     */
    var xStabilizerOffsetSettingMode: Boolean
        get() {
            // Defaults to false when the key has never been written.
            return requireNotNull(camsettings).getBoolean(
                PREF_KEY_IS_X_STABILIZER_OFFSET_SETTING_MODE, false
            )
        }
        set(value: Boolean) {
            val editor = requireNotNull(camsettings).edit()
            editor?.putBoolean(PREF_KEY_IS_X_STABILIZER_OFFSET_SETTING_MODE, value)
            editor?.apply()
        }

    /**
     * Stores XStabilizer pitch offset
     */
    var xStabilizerPitchOffset: Int
        get() {
            // Defaults to 0 when no offset has been stored.
            return requireNotNull(camsettings).getInt(
                PREF_KEY_X_STABILIZER_PITCH_OFFSET, 0
            )
        }
        set(value: Int) {
            val editor = requireNotNull(camsettings).edit()
            editor?.putInt(PREF_KEY_X_STABILIZER_PITCH_OFFSET, value)
            editor?.apply()
        }

    /**
     * Stores XStabilizer yaw offset
     */
    var xStablizerYawOffset: Int
        get() {
            // Stored under PREF_KEY_X_STABILIZER_YAW_OFFSET and defaults to 0.
            return requireNotNull(camsettings).getInt(
                PREF_KEY_X_STABILIZER_YAW_OFFSET, 0
            )
        }
        set(value: Int) {
            val editor = requireNotNull(camsettings).edit()
            editor?.putInt(PREF_KEY_X_STABILIZER_YAW_OFFSET, value)
            editor?.apply()
        }

    /**
     * Stores first step completion
     */
    var firstStepCompleted: Boolean
        get() {
            // Defaults to false, so onboarding counts as not done until the setter stores true,
            // and again after app data is cleared.
            return requireNotNull(camsettings).getBoolean(FIRST_STEP_COMP, false)
        }
        set(value: Boolean) {
            val editor = requireNotNull(camsettings).edit()
            editor?.putBoolean(FIRST_STEP_COMP, value)
            editor?.apply()
        }

}
