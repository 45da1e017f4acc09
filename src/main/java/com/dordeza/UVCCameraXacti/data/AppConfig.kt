/*
 * Keeps two hidden app values in a private SharedPreferences file: an install identifier that is
 * generated and stored the first time it is read, and a device token that reads as an empty string
 * until something stores one. Both getters throw IllegalStateException when the key exists but
 * holds null or an empty string, so neither key should ever be given an empty value.
 */
package com.dordeza.UVCCameraXacti.data

import android.content.Context
import android.content.SharedPreferences
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.util.UUID

/**
 * アプリ設定保存クラス
 *
 * ユーザーに見えない設定を保存する
 */
class AppConfig(context: Context) {

    companion object {
        private const val FILE_NAME = "com.dordeza.uvccameraxacti.pro.config"
    }

    private val TAG = "AppConfig"
    private var DEBUG = false

    private val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Enum constant names are used directly as the preference keys, so renaming a constant changes
     * the stored key and the old value is no longer found.
     */
    private enum class Key {
        UUID,
        DEVICE_TOKEN,
    }

    /**
     * UUID取得
     */
    val uuid: String
        get() {
            // contains() is checked first so that a missing key leads to a new identifier, while a
            // key that is present but empty is treated as broken and throws instead of being
            // regenerated.
            return if (sharedPreferences.contains(Key.UUID.name)) {
                val uuid = sharedPreferences.getString(Key.UUID.name, null)
                if (uuid.isNullOrEmpty()) {
                    // 空文字の場合
                    throw IllegalStateException("UUID is not found.")
                }
                uuid
            } else {
                // 新規
                val newUuid = UUID.randomUUID().toString()
                if (DEBUG) LogUtil.d(TAG, "uuid putString : $newUuid")
                // apply() writes to disk asynchronously, but the in-memory preferences update at
                // once, so a later read in this process returns the same identifier.
                sharedPreferences.edit().putString(Key.UUID.name, newUuid).apply()
                newUuid
            }
        }


    /**
     * DEVICE_TOKEN取得
     */
    /**
     * DEVICE_TOKEN保存
     */
    var deviceToken: String
        get() {
            if (DEBUG) LogUtil.d(TAG, "deviceToken get start")
            // Unlike uuid, a missing token is not created here; callers get an empty string and
            // must store one through the setter.
            return if (sharedPreferences.contains(Key.DEVICE_TOKEN.name)) {
                val deviceToken = sharedPreferences.getString(Key.DEVICE_TOKEN.name, null)
                if (deviceToken.isNullOrEmpty()) {
                    // 空文字の場合
                    throw IllegalStateException("DEVICE_TOKEN is not found.")
                }
                if (DEBUG) LogUtil.d(TAG, "deviceToken get : $deviceToken")
                deviceToken
            } else {
                ""
            }
        }
        set(deviceToken) {
            if (DEBUG) LogUtil.d(TAG, "deviceToken putString : $deviceToken")
            // Storing an empty string makes the key present but empty, after which the getter
            // throws instead of returning an empty string.
            sharedPreferences.edit().putString(Key.DEVICE_TOKEN.name, deviceToken).apply()
        }
}
