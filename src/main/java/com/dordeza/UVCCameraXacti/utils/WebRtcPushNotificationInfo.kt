/*
 * Passes a live-support channel name and a restart flag from one Intent to the next as extras,
 * with callers supplying the current and the outgoing Intent. The other getters read the token,
 * app config and notification setting through the application context held by Realm, and yield
 * empty or null when that context is absent.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.dordeza.UVCCameraXacti.data.AppConfig

import io.realm.Realm

object WebRtcPushNotificationInfo {

    private const val TAG = "WebRtcPushNotificationInfo"

    const val STR_LIVE_SUPPORT_CHANNEL_NAME = "live_support_channel_name"
    private const val STR_KEY_IS_RESTART = "is_restart_app"
    fun putLiveSupportChannelNameToIntent(currentIntent: Intent, nextIntent: Intent) {
        // If the current Intent has no channel name, the next Intent is left unchanged.
        currentIntent.getStringExtra(STR_LIVE_SUPPORT_CHANNEL_NAME)?.let {
            nextIntent.putExtra(STR_LIVE_SUPPORT_CHANNEL_NAME, it)
            LogUtil.d(TAG, "Put channel name=${it}　currentIntent=$currentIntent　nextIntent=$nextIntent")
        }
    }

    fun getLiveSupportChannelNameStr(intent: Intent): String? {
        return intent.getStringExtra(STR_LIVE_SUPPORT_CHANNEL_NAME)
    }

    // Returns the part after the last underscore
    fun getSerialStr(serialStr: String): String {
        // split always yields at least one piece, so the fallback never applies: "ab_cd_12" gives
        // "12", "abcd" gives "abcd" and "ab_" gives "".
        val targetStr = serialStr.split("_").lastOrNull() ?: ""
        return targetStr
    }


    fun getToken(): String {
        val context: Context? = Realm.getApplicationContext()
        val pref: SharedPreferences? = if (context != null) {
            EncryptedSharedManager.create(context)
        } else {
            null
        }
        // Empty both when there is no context and when no "token" entry is stored.
        return pref?.getString("token", "") ?: ""
    }

    fun getAppConfig(): AppConfig? {
        val context = Realm.getApplicationContext()
        val appConfig = context?.let { AppConfig(it) }
        return appConfig
    }

    fun isPushNotificationSetting(): Boolean? {
        val context = Realm.getApplicationContext()
        val settingManager = context?.let { SettingManager(it) }
        // Null means there was no context, as distinct from the setting being false.
        val isPushNotificationTurnOn = settingManager?.isLiveStreamNotify()
        return isPushNotificationTurnOn
    }


    fun putRestartInfoToIntent(nextIntent: Intent) {
        nextIntent.putExtra(STR_KEY_IS_RESTART, true)
        LogUtil.d(TAG, "Put ${STR_KEY_IS_RESTART} =true nextIntent=$nextIntent")

    }

    fun putIsRestartInfoToIntent(currentIntent: Intent, nextIntent: Intent) {
        val isRestart = getIsRestart(currentIntent)
        // A false flag is not copied; the missing key still reads back as false in getIsRestart.
        if(isRestart){
            putRestartInfoToIntent(nextIntent)
        }
        LogUtil.d(TAG, "Put isRestart =${isRestart}　currentIntent=$currentIntent　nextIntent=$nextIntent")
    }

    fun getIsRestart(intent: Intent): Boolean {
        val isRestart = intent.getBooleanExtra(STR_KEY_IS_RESTART, false)
        LogUtil.d(TAG, "getIsRestart = ${isRestart}")
        return isRestart
    }
}
