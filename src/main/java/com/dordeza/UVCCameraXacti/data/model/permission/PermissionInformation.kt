/*
 * Carries permission data as an organization id, a uid, an optional JSON array of all permissions,
 * and a set of boolean feature flags.
 */
package com.dordeza.UVCCameraXacti.data.model.permission

import org.json.JSONArray

/**
 * Only organization_id and uid are required; all_permissions may be null, and any flag left out
 * defaults to false, so an omitted feature reads as not allowed.
 */
data class PermissionInformation(
    val organization_id : Int,
    val uid : String,
    val all_permissions : JSONArray?,
    val is_allow_live_support : Boolean = false,
    val is_allow_live_sfu_support : Boolean = false,
    val is_allow_live_p2p : Boolean = false,
    val is_allow_vod_support : Boolean = false,
    val is_allow_item_support : Boolean = false,
    val is_allow_login_option : Boolean = false,

    val is_allow_multi_viewer : Boolean = false,
    val is_allow_super_zoom : Boolean = false,
    val is_allow_smart_control : Boolean = false,
    val is_allow_grouping : Boolean = false,
    val is_allow_rtmp : Boolean = false,
    val is_allow_auto_bright : Boolean = false,
    val is_allow_ai_mosaic : Boolean = false,
    val is_allow_gaze_setting : Boolean = false,
)
