/*
 * Holds one user's account data as an immutable value: identity, role, SMS login details, a set of
 * is_allow_ flags, a plan type and a list of SwitchOrganizationData entries.
 */
package com.dordeza.UVCCameraXacti.data.model

import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.LoginOptionType
import com.dordeza.UVCCameraXacti.ui.organization.SwitchOrganizationData

/**
 * Every property has a default, so UserInformation() builds an empty record with empty strings,
 * organization_id 0, every flag false and an empty list. Only actual_login_option_type starts
 * non-empty, at LoginOptionType.none.type, while login_option_type starts as an empty string. As a
 * data class, equals and copy() cover all these fields.
 */
data class UserInformation(
    val uid:String = "",
    val name: String = "",
    val role: String = "",
    val registered_at: String = "",
    val permissions: String = "",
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
    val xbp_plan_type: String = "",
    val organization_name: String = "",
    val organizations_name_list: List<SwitchOrganizationData> = emptyList(),
)
