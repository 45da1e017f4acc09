/*
 * Logs the user out from the settings screen. It sends a logout request with the stored token and
 * clears the organization, permission, camera list, user info and token from the preferences. It
 * then hides the organization header and either reopens login or refreshes the menu list,
 * switching to the main dispatcher for the UI changes.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.utils.SettingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** ログアウト処理。設定またはトークンが無ければ何もしない。 */
internal suspend fun SettingActivity.runExeLogout(sharedPreferences: SharedPreferences?, isDeleteUserInfo: Boolean) {
    val pref = sharedPreferences ?: return
    // Only a null value ends the call here; a missing key returns the empty default, which still
    // goes on to the request.
    val apiToken = pref.getString("token", "") ?: return

    val apiRequest = ApiRequest(apiToken)
    apiRequest.logout()

    XacApplication.userAgentInfo.organizationID = "0"
    Rtmp.getInstance().rtmpPermission = false
    PermissionState(null)
    mSettingManager.loginDate = ""
    pref.edit().remove("cameraList").apply()
    // Saved credentials are kept unless the caller asks to delete them.
    if (isDeleteUserInfo) {
        pref.edit().remove("remember_password").apply()
        pref.edit().remove("username").apply()
        pref.edit().remove("password").apply()
    }
    // userInfo
    pref.edit().remove("organization_name").apply()
    pref.edit().remove("userinfo_ID").apply()
    pref.edit().remove("userinfo_Name").apply()
    pref.edit().remove("userinfo_Role").apply()
    pref.edit().remove("userinfo_Registered_at").apply()
    // Auth
    pref.edit().remove("token").apply()

    PrivateLoginServers.isQrLoaded = false
    mSettingManager.remove("allowSmartphoneCameraSerials")
    // Input is forced back to XBP_CAMERA, and camera info is reset only when the input actually
    // changed.
    if (mSettingManager.smartPhoneInput != SettingManager.SmartPhoneInput.XBP_CAMERA) {
        mSettingManager.smartPhoneInput = SettingManager.SmartPhoneInput.XBP_CAMERA
        CameraInformation.getInstance().resetCameraInfo(0)
    }
    hasToken = false
    withContext(Dispatchers.Main) {
        mBinding.divider.visibility = View.GONE
        mBinding.organizationName.visibility = View.GONE
    }
    // With login required, the login screen is brought to the front and this activity finishes;
    // otherwise the list is rebuilt in place.
    if (mSettingManager.isRequiredLoginEnabled) {
        val loginIntent = Intent(this@runExeLogout, LoginActivity::class.java)
        loginIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(loginIntent)
        finish()
    } else {
        updateListView()
    }
}
