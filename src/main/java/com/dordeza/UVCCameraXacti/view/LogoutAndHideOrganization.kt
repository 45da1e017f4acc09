/*
 * Performs the fullest logout: besides the server logout, the shared state reset and the account
 * keys, it also forgets saved credentials, clears the QR loaded flag and hides the organization
 * name with its divider before leaving for login or refreshing the list.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.QrLoginServers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 로그아웃 + 조직명 숨기기
 */
suspend fun SettingActivity.logoutAndHideOrganization(sharedPreferences: SharedPreferences?) {
    sharedPreferences?.apply {
        // A null token returns from the whole function, because apply is inline.
        val token = this.getString("token", "") ?: return

        val apiRequest = ApiRequest(token)
        apiRequest.logout()
        XacApplication.userAgentInfo.organizationID = "0"
        Rtmp.getInstance().rtmpPermission = false
        PermissionState(null)
        mSettingManager.loginDate = ""
        this.edit().remove("cameraList").apply()
        // These three keys are removed only in this variant, so the saved credentials are gone
        // along with the session data.
        this.edit().remove("remember_password").apply()
        this.edit().remove("username").apply()
        this.edit().remove("password").apply()
        this.edit().remove("organization_name").apply()
        this.edit().remove("userinfo_ID").apply()
        this.edit().remove("userinfo_Name").apply()
        this.edit().remove("userinfo_Role").apply()
        this.edit().remove("userinfo_Registered_at").apply()
        this.edit().remove("token").apply()

        // QR
        QrLoginServers.isQrLoaded = false

        hasToken = false

        // View visibility must change on the main thread, so this block switches to
        // Dispatchers.Main and suspends until it is done, while the remaining steps stay in the
        // caller's context.
        withContext(Dispatchers.Main) {
            mBinding.divider.visibility = View.GONE
            mBinding.organizationName.visibility = View.GONE
        }

        if (mSettingManager.isRequiredLoginEnabled) {
            val intent = Intent(this@logoutAndHideOrganization, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)

            finish()
        } else {
            updateListView()
        }
    }
}
