/*
 * Logs the user out on the server with the stored token, resets shared account state and cached
 * preference keys, and also marks QR data as not loaded, before sending the user to login or
 * refreshing the settings list.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Intent
import android.content.SharedPreferences
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.QrLoginServers

/**
 * Logs out, clears the stored login data and resets the QR login state.
 */
suspend fun SettingActivity.logoutAndReturnWithQr(sharedPreferences: SharedPreferences?) {
    sharedPreferences?.apply {
        // A null token ends the function at once, since this return leaves the enclosing function
        // through the inline apply.
        val token = this.getString("token", "") ?: return

        val apiRequest = ApiRequest(token)
        apiRequest.logout()
        XacApplication.userAgentInfo.organizationID = "0"
        Rtmp.getInstance().rtmpPermission = false
        PermissionState(null)
        mSettingManager.loginDate = ""
        this.edit().remove("cameraList").apply()
        this.edit().remove("organization_name").apply()
        this.edit().remove("userinfo_ID").apply()
        this.edit().remove("userinfo_Name").apply()
        this.edit().remove("userinfo_Role").apply()
        this.edit().remove("userinfo_Registered_at").apply()
        this.edit().remove("token").apply()

        // QR
        QrLoginServers.isQrLoaded = false

        // hasToken is cleared after the QR flag and before navigation, so whichever path follows
        // sees the signed-out state.
        hasToken = false

        if (mSettingManager.isRequiredLoginEnabled) {
            val intent = Intent(this@logoutAndReturnWithQr, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)

            finish()
        } else {
            updateListView()
        }
    }
}
