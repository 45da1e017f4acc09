/*
 * Shows or hides the organization header from a user information result, then rebuilds the menu
 * data and a fresh list adapter.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.View
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationResult
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.NetworkUtils

/** ユーザー情報を UI に反映。エラーやネットワーク不在の場合は非表示相当にする。 */
internal fun SettingActivity.applyUserInformation(result: UserInformationResult) {
    // Any auth or general error, or no active network, hides the header without reading stored
    // preferences.
    if (result.authError != null || result.error != null || !NetworkUtils.isNetworkActive()) {
        mBinding.divider.visibility = View.GONE
        mBinding.organizationName.visibility = View.GONE
    } else {
        val organizationName = EncryptedSharedManager.create(applicationContext).getString("organization_name", "")
        if (organizationName == null || organizationName == "") {
            mBinding.divider.visibility = View.GONE
            mBinding.organizationName.visibility = View.GONE
        } else {
            // A stored name such as Sales is shown as "[ Sales ]".
            mBinding.divider.visibility = View.VISIBLE
            mBinding.organizationName.visibility = View.VISIBLE
            mBinding.organizationName.text = "[ $organizationName ]"
        }
    }
    // The menu is rebuilt on every call, whatever the header state.
    menuList = getMenuData()
    val lv = mLvSettings
    lv?.adapter = MyAdapter(applicationContext)
}
