/*
 * Signs the user out from the settings screen: sends a logout request with the stored token,
 * resets the shared organization, streaming permission and login date, deletes cached account
 * keys, then leaves for login or redraws the list.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Intent
import android.content.SharedPreferences
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity
import com.dordeza.UVCCameraXacti.utils.ApiRequest

/**
 * Logs out and clears the stored login data.
 */
suspend fun SettingActivity.logoutAndReturn(sharedPreferences: SharedPreferences?) {
    sharedPreferences?.apply {
        // Because apply is inline, a null token returns from the whole function, skipping the
        // logout and all cleanup.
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
        hasToken = false

        if (mSettingManager.isRequiredLoginEnabled) {
            val intent = Intent(this@logoutAndReturn, LoginActivity::class.java)
            // REORDER_TO_FRONT brings an existing LoginActivity in the task forward instead of
            // stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)

            finish()
        } else {
            updateListView()
        }
    }
}
