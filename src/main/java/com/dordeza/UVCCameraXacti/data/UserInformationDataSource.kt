/*
 * Turns the account response from ApiRequest(token).me() into a UserInformation wrapped in a
 * Result. userInformation fetches the JSON and takes out the data object, its first role and its
 * organization. It passes the organization to ExtraPermissionRequest and the app_serial_assigns
 * array to AppSerialCache, then builds the UserInformation. The organization's plan_type picks the
 * builder: the part before the dot chooses a plan method, the part after it chooses which fields
 * that method fills, and anything unmatched falls to createUserInformationDefault. Missing text
 * fields become "" and missing flags become false, while a failed fetch or a missing required key
 * becomes a Result.Error.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.data.model.UserInformation
import com.dordeza.UVCCameraXacti.data.model.appSerialAssign.AppSerialCache
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionInformation
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.ui.user_information.OrganizationGroup
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.ExtraPermissionRequest
import com.dordeza.UVCCameraXacti.utils.ExtraPermissions

import java.io.IOException

import org.json.JSONObject

class UserInformationDataSource {

    /**
     * Returns Success only when the fetch and every required lookup succeed. Every failure comes
     * back as Result.Error rather than being thrown, so callers never need their own try/catch.
     */
    fun userInformation(token: String): Result<UserInformation> {
        try {
            // A null response from me() is reported the same way as a parse failure, as an
            // IOException with the same message, so the two cannot be told apart by message.
            val response =
                ApiRequest(token).me() ?: return Result.Error(IOException("Error logging in"))
            // getJSONObject, getJSONArray and getInt throw when the key is missing or has the
            // wrong type, so data, roles, organization and organization_id are required. Any of
            // these failures ends in the Throwable branch below.
            val response_data = response.getJSONObject("data")
            val response_roles = response_data.getJSONArray("roles")
            // Only the first role is read; an empty roles array throws here and the whole call
            // fails, even though the later fields are optional.
            val response_role = response_roles.getJSONObject(0)
            val response_organization = response_data.getJSONObject("organization")
            // organization_id is read strictly here, but the builders read it again with optInt.
            // By the time they run, this line has already proven the key holds an int.
            val organization_id = response_data.getInt("organization_id")
            // Runs before any UserInformation is built, because its is_allow_rtmp result is copied
            // into every plan variant.
            val extra_permission =
                ExtraPermissionRequest.requestExtraPermisssion(organization_id, response_organization)
            // optJSONArray yields null when the key is absent or not an array, and that null is
            // passed through unchanged.
            AppSerialCache.createAppSerialAssign(response_data.optJSONArray("app_serial_assigns"))
            val userInfo = createUserInformation(
                response_data,
                response_role,
                response_organization,
                extra_permission
            )
            createPermissionState(response_data, response_organization)
            return Result.Success(userInfo)
        } catch (e: UnauthorizedException) {
            return Result.Error(UnauthorizedException(e.code, "unauthorized"))
        } catch (e: BadRequestException) {
            return Result.Error(BadRequestException(e.code, "bad request"))
        } catch (e: Throwable) {
            // The original exception is kept as the cause, so JSON errors stay visible in stack
            // traces.
            return Result.Error(IOException("Error logging in", e))
        }
    }

    /**
     * Dispatches on the prefix before the dot. For example, "02.01" starts with "02" and goes to
     * the plan 02 method. A missing or null plan_type reads as "", which matches no prefix and
     * uses the default builder.
     */
    private fun createUserInformation(response_data: JSONObject, response_role: JSONObject, organization: JSONObject, extra_permission: ExtraPermissions): UserInformation {
        val planType = optStringWithFallback(organization, "plan_type", "")
        when {
            // startsWith only checks the first two characters. "01x" still enters the plan 01
            // method, but it has no dot, so its suffix is "" and that method falls back to the
            // default builder.
            planType.startsWith("01") -> {
                return createUserInformationForPlan01(response_data, response_role, organization, extra_permission)
            }
            planType.startsWith("02") -> {
                return createUserInformationForPlan02(response_data, response_role, organization, extra_permission)
            }
            planType.startsWith("03") -> {
                return createUserInformationForPlan03(response_data, response_role, organization, extra_permission)
            }
            else -> {
                return createUserInformationDefault(response_data, response_role, organization, extra_permission)
            }
        }
    }

    /**
     * Picks a field set by the plan suffix and stores the normalized "01.YY" as xbp_plan_type instead
     * of the raw string. For example, "01.00.5" splits into ["01","00","5"], takes "00" and
     * records "01.00".
     */
    private fun createUserInformationForPlan01(response_data: JSONObject, response_role: JSONObject, organization: JSONObject, extra_permission: ExtraPermissions): UserInformation {
        val planType = optStringWithFallback(organization, "plan_type", "")
        var userInfo: UserInformation
        when (getPlanYYFromPlanType(planType)) {
            "00" -> {
                // Suffix 00 sets no live-support, P2P or other feature flags, so those stay at the
                // UserInformation constructor's defaults.
                userInfo = UserInformation(
                    uid = optStringWithFallback(response_data, "uid", ""),
                    name = optStringWithFallback(response_data, "name", ""),
                    role = optStringWithFallback(response_role, "name", ""),
                    registered_at = optStringWithFallback(response_data, "registered_at", ""),
                    permissions = optStringWithFallback(response_data, "all_permissions", ""),
                    organization_id = response_data.optInt("organization_id"),
                    xbp_plan_type = "01.00",
                    organization_name = optStringWithFallback(organization, "name", ""),
                    organizations_name_list = OrganizationGroup.organizationNameList(response_data),
                    is_allow_rtmp = extra_permission.is_allow_rtmp
                )
            }
            "01" -> {
                // Suffix 01 adds the live support, SFU, P2P and VOD flags, each false when the key is
                // missing.
                userInfo = UserInformation(
                    uid = optStringWithFallback(response_data, "uid", ""),
                    name = optStringWithFallback(response_data, "name", ""),
                    role = optStringWithFallback(response_role, "name", ""),
                    registered_at = optStringWithFallback(response_data, "registered_at", ""),
                    permissions = optStringWithFallback(response_data, "all_permissions", ""),
                    organization_id = response_data.optInt("organization_id"),
                    xbp_plan_type = "01.01",
                    is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                    is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                    is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),
                    is_allow_vod_support = organization.optBoolean("is_allow_vod_support", false),
                    organization_name = optStringWithFallback(organization, "name", ""),
                    organizations_name_list = OrganizationGroup.organizationNameList(response_data),
                    is_allow_rtmp = extra_permission.is_allow_rtmp
                )
            }
            else ->
                userInfo = createUserInformationDefault(response_data, response_role, organization, extra_permission)
        }
        return userInfo
    }

    /**
     * Works like the plan 01 method but returns directly from each branch. The three suffixes
     * unlock progressively larger field sets.
     */
    private fun createUserInformationForPlan02(response_data: JSONObject, response_role: JSONObject, organization: JSONObject, extra_permission: ExtraPermissions): UserInformation {
        val planType = optStringWithFallback(organization, "plan_type", "")
        when (getPlanYYFromPlanType(planType)) {
            "00" -> {
                return UserInformation(
                    uid = optStringWithFallback(response_data, "uid", ""),
                    name = optStringWithFallback(response_data, "name", ""),
                    role = optStringWithFallback(response_role, "name", ""),
                    registered_at = optStringWithFallback(response_data, "registered_at", ""),
                    permissions = optStringWithFallback(response_data, "all_permissions", ""),
                    organization_id = response_data.optInt("organization_id"),
                    xbp_plan_type = "02.00",
                    organization_name = optStringWithFallback(organization, "name", ""),
                    organizations_name_list = OrganizationGroup.organizationNameList(response_data),
                    is_allow_rtmp = extra_permission.is_allow_rtmp
                )
            }
            "01" -> {
                // Adds super zoom, smart control and auto brightness to the live-support flags of
                // the 01 level.
                return UserInformation(
                    uid = optStringWithFallback(response_data, "uid", ""),
                    name = optStringWithFallback(response_data, "name", ""),
                    role = optStringWithFallback(response_role, "name", ""),
                    registered_at = optStringWithFallback(response_data, "registered_at", ""),
                    permissions = optStringWithFallback(response_data, "all_permissions", ""),
                    organization_id = response_data.optInt("organization_id"),
                    xbp_plan_type = "02.01",
                    is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                    is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                    is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),
                    is_allow_vod_support = organization.optBoolean("is_allow_vod_support", false),
                    is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),
                    is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),
                    is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),
                    organization_name = optStringWithFallback(organization, "name", ""),
                    organizations_name_list = OrganizationGroup.organizationNameList(response_data),
                    is_allow_rtmp = extra_permission.is_allow_rtmp
                )
            }
            "02" -> {
                // The fullest plan 02 level. It also reads AI mosaic, gaze setting and grouping,
                // plus the login option and SMS fields from the data object rather than the
                // organization.
                return UserInformation(
                    uid = optStringWithFallback(response_data, "uid", ""),
                    name = optStringWithFallback(response_data, "name", ""),
                    role = optStringWithFallback(response_role, "name", ""),
                    registered_at = optStringWithFallback(response_data, "registered_at", ""),
                    permissions = optStringWithFallback(response_data, "all_permissions", ""),
                    organization_id = response_data.optInt("organization_id"),
                    xbp_plan_type = "02.02",
                    is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                    is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                    is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),
                    is_allow_vod_support = organization.optBoolean("is_allow_vod_support", false),
                    is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),
                    is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),
                    is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),
                    is_allow_ai_mosaic = organization.optBoolean("is_allow_ai_mosaic", false),
                    is_allow_gaze_setting = organization.optBoolean("is_allow_gaze_setting", false),
                    is_allow_grouping = organization.optBoolean("is_allow_grouping", false),
                    is_checked = response_data.optBoolean("is_checked", false),
                    login_option_type = optStringWithFallback(response_data, "login_option_type", ""),
                    actual_login_option_type = optStringWithFallback(response_data, "actual_login_option_type", ""),
                    sms_number_last4 = optStringWithFallback(response_data, "sms_number_last4", ""),
                    sms_validated_at = optStringWithFallback(response_data, "sms_validated_at", ""),
                    organization_name = optStringWithFallback(organization, "name", ""),
                    organizations_name_list = OrganizationGroup.organizationNameList(response_data),
                    is_allow_rtmp = extra_permission.is_allow_rtmp
                )
            }
            else ->
                return createUserInformationDefault(response_data, response_role, organization, extra_permission)
        }
    }

    /**
     * Only suffixes 00 and 01 are defined here, so "03.02" falls to the default builder.
     */
    private fun createUserInformationForPlan03(response_data: JSONObject, response_role: JSONObject, organization: JSONObject, extra_permission: ExtraPermissions): UserInformation {
        val planType = optStringWithFallback(organization, "plan_type", "")
        var userInfo: UserInformation
        when (getPlanYYFromPlanType(planType)) {
            "00" -> {
                userInfo = UserInformation(
                    uid = optStringWithFallback(response_data, "uid", ""),
                    name = optStringWithFallback(response_data, "name", ""),
                    role = optStringWithFallback(response_role, "name", ""),
                    registered_at = optStringWithFallback(response_data, "registered_at", ""),
                    permissions = optStringWithFallback(response_data, "all_permissions", ""),
                    organization_id = response_data.optInt("organization_id"),
                    xbp_plan_type = "03.00",
                    organization_name = optStringWithFallback(organization, "name", ""),
                    organizations_name_list = OrganizationGroup.organizationNameList(response_data),
                    is_allow_rtmp = extra_permission.is_allow_rtmp
                )
            }
            "01" -> {
                // Suffix 01 of plan 03 fills the same fields as suffix 02 of plan 02; only the
                // xbp_plan_type text differs.
                userInfo = UserInformation(
                    uid = optStringWithFallback(response_data, "uid", ""),
                    name = optStringWithFallback(response_data, "name", ""),
                    role = optStringWithFallback(response_role, "name", ""),
                    registered_at = optStringWithFallback(response_data, "registered_at", ""),
                    permissions = optStringWithFallback(response_data, "all_permissions", ""),
                    organization_id = response_data.optInt("organization_id"),
                    xbp_plan_type = "03.01",
                    is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                    is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                    is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),
                    is_allow_vod_support = organization.optBoolean("is_allow_vod_support", false),
                    is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),
                    is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),
                    is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),
                    is_allow_ai_mosaic = organization.optBoolean("is_allow_ai_mosaic", false),
                    is_allow_gaze_setting = organization.optBoolean("is_allow_gaze_setting", false),
                    is_allow_grouping = organization.optBoolean("is_allow_grouping", false),
                    is_checked = response_data.optBoolean("is_checked", false),
                    login_option_type = optStringWithFallback(response_data, "login_option_type", ""),
                    actual_login_option_type = optStringWithFallback(response_data, "actual_login_option_type", ""),
                    sms_number_last4 = optStringWithFallback(response_data, "sms_number_last4", ""),
                    sms_validated_at = optStringWithFallback(response_data, "sms_validated_at", ""),
                    organization_name = optStringWithFallback(organization, "name", ""),
                    organizations_name_list = OrganizationGroup.organizationNameList(response_data),
                    is_allow_rtmp = extra_permission.is_allow_rtmp
                )
            }
            else ->
                userInfo = createUserInformationDefault(response_data, response_role, organization, extra_permission)
        }
        return userInfo
    }

    /**
     * Fills every known field, so a missing plan_type or an unknown one still yields complete
     * flags.
     */
    private fun createUserInformationDefault(response_data: JSONObject, response_role: JSONObject, organization: JSONObject, extra_permission: ExtraPermissions): UserInformation {
        return UserInformation(
            uid = optStringWithFallback(response_data, "uid", ""),
            name = optStringWithFallback(response_data, "name", ""),
            role = optStringWithFallback(response_role, "name", ""),
            registered_at = optStringWithFallback(response_data, "registered_at", ""),
            permissions = optStringWithFallback(response_data, "all_permissions", ""),
            organization_id = response_data.optInt("organization_id"),
            xbp_plan_type = optStringWithFallback(response_data, "xbp_plan_type", ""),
            is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
            is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
            is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),
            is_allow_vod_support = organization.optBoolean("is_allow_vod_support", false),
            is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),
            is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),
            is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),
            is_allow_ai_mosaic = organization.optBoolean("is_allow_ai_mosaic", false),
            is_allow_gaze_setting = organization.optBoolean("is_allow_gaze_setting", false),
            is_allow_grouping = organization.optBoolean("is_allow_grouping", false),
            is_checked = response_data.optBoolean("is_checked", false),
            login_option_type = optStringWithFallback(response_data, "login_option_type", ""),
            actual_login_option_type = optStringWithFallback(response_data, "actual_login_option_type", ""),
            sms_number_last4 = optStringWithFallback(response_data, "sms_number_last4", ""),
            sms_validated_at = optStringWithFallback(response_data, "sms_validated_at", ""),
            organization_name = optStringWithFallback(organization, "name", ""),
            organizations_name_list = OrganizationGroup.organizationNameList(response_data),
            is_allow_rtmp = extra_permission.is_allow_rtmp
        )
    }

    /**
     * Arguments are positional, so their order must match the PermissionInformation constructor.
     * all_permissions is passed as a JSONArray here, while UserInformation receives it as text.
     */
    private fun createPermissionState(response_data: JSONObject, organization: JSONObject): PermissionState {
        val info = PermissionInformation(
            response_data.optInt("organization_id"),
            optStringWithFallback(response_data, "uid", ""),
            response_data.optJSONArray("all_permissions"),
            organization.optBoolean("is_allow_live_support", false),
            organization.optBoolean("is_allow_live_sfu_support", false),
            organization.optBoolean("is_allow_live_p2p", false),
            organization.optBoolean("is_allow_vod_support", false),
            false,
            false,
            false,
            organization.optBoolean("is_allow_super_zoom", false),
            organization.optBoolean("is_allow_smart_control", false),
            organization.optBoolean("is_allow_grouping", false)
        )
        return PermissionState(info)
    }

    // Returns the part after the first '.' of the plan type, or "" when there is none
    private fun getPlanYYFromPlanType(planType: String): String {
        val splits = planType.split(".")
        return if (splits.size > 1) planType.split(".")[1] else ""
    }

    /**
     * opt returns null for a missing key and JSONObject.NULL for an explicit JSON null. Both give
     * the fallback, so "null" never appears as text. Any other value is turned into text: uid 42
     * gives "42", and an array gives its JSON text, such as ["a","b"].
     */
    private fun optStringWithFallback(jsonObject: JSONObject, name: String, fallback: String) =
        jsonObject.opt(name)?.takeIf { it != JSONObject.NULL }?.toString() ?: fallback

    companion object {
        private const val TAG = "UserInformationDataSource"
        private const val DEBUG = false
    }
}
