/*
 * Reloads AWS support for the stored token and rebuilds the settings list; a KeyStoreException
 * from either step triggers the master key reset.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import java.security.KeyStoreException

/** AWS サポート情報を取得して一覧を更新する。KeyStoreException の場合はマスターキーをリセットする。 */
internal suspend fun SettingActivity.RefreshAfterActivityResult(sharedPreferences: SharedPreferences) {
    try {
        val token = sharedPreferences.getString("token", "")
        if (token != null) {
            getAwsSupport(token)
        }
        updateListView()
    } catch (e: KeyStoreException) {
        errorResetMasterKey()
    }
}
