/*
 * Holds one user's profile, login settings, feature flags and organization list as an immutable
 * value; every property has a default, so an instance can be built from none, some or all of them.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.LoginOptionType
import com.dordeza.UVCCameraXacti.ui.organization.SwitchOrganizationData

/**
 * As a data class, equality and copy() cover every property, so copy() can change one flag and
 * keep the rest. Defaults are empty strings, 0, false and an empty list, except
 * actual_login_option_type, which starts as LoginOptionType.none.type.
 */
data class UserInformationView(
    val uid: String = "",
    val name: String = "",
    val role: String = "",
    val registered_at: String = "",
    val organization_id: Int = 0,
    val sms_number_last4: String = "",
    val sms_validated_at: String = "",
    val login_option_type: String = "",
    val actual_login_option_type: String = LoginOptionType.none.type,
    val is_checked: Boolean = false,
    val is_allow_live_support: Boolean = false,
    val is_allow_live_sfu_support: Boolean = false,
    val is_allow_live_p2p: Boolean = false,
    val is_allow_vod_support: Boolean = false,
    val is_allow_item_support: Boolean = false,
    val is_allow_login_option: Boolean = false,
    val is_allow_multi_viewer: Boolean = false,
    val is_allow_super_zoom: Boolean = false,
    val is_allow_smart_control: Boolean = false,
    val is_allow_grouping: Boolean = false,
    val is_allow_rtmp: Boolean = false,
    val is_allow_auto_bright: Boolean = false,
    val is_allow_ai_mosaic: Boolean = false,
    val is_allow_gaze_setting: Boolean = false,
    val organization_name: String = "",
    val organizations_name_list: List<SwitchOrganizationData> = emptyList()
)
