/*
 * Validates a two-factor pass code through ApiRequest and turns the returned JSON into a
 * TwoFactorAuthInfoResult wrapped in Result. twoFAInformation takes the data object, its first
 * role and the organization, asks ExtraPermissionRequest for extra permissions, and then passes
 * all four to createTwoFaInformation. That method picks a builder by the part of plan_type before
 * the first dot. Each builder picks a field set by the part after it and falls back to
 * createTwoFaInformationDefault for any value it does not recognise. Every JSON read in the
 * builders goes through optStringWithFallback or the org.json opt methods, so missing keys give
 * empty strings, false or 0 rather than exceptions.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.TwoFactorAuthInfoResult
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionInformation
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.ui.user_information.OrganizationGroup
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.ExtraPermissionRequest
import com.dordeza.UVCCameraXacti.utils.ExtraPermissions

import java.io.IOException

import org.json.JSONObject

/**
 * twoFA(2段階認証)情報を認証します。
 */
class TwoFactorAuthInfoDataSource {
    companion object {
        private const val TAG = "TwoFactorAuthInfoDataSource"
        private const val DEBUG = false
    }

    /**
     * twoFA(2段階認証)情報を取得します。
     * @param token アクセストークン
     * @param code 認証コード
     * @return 2段階認証 - 完了時の情報
     */
    fun twoFAInformation(token: String, code: String): Result<TwoFactorAuthInfoResult> {
        // All parsing sits in one try. Any exception is returned as Result.Error with the original
        // exception as its cause instead of propagating. This covers JSONException from the get*
        // calls below and anything raised by ExtraPermissionRequest.
        return try {
            // A null reply from validatePassCode makes the elvis return leave twoFAInformation
            // itself at once. That error has no cause attached.
            val twoFaInfo = ApiRequest(token).validatePassCode(code)
                ?: return Result.Error(IOException("Error validate passCode"))

            // Unlike the builders, these lookups use the throwing get* methods. A reply without
            // data, roles, organization or organization_id fails here, and the catch turns that
            // failure into Result.Error.
            val data = twoFaInfo.getJSONObject("data")
            val roles = data.getJSONArray("roles")
            // Only the first role is used. An empty roles array throws JSONException here, which
            // ends as an error result.
            val role = roles.getJSONObject(0)
            val organization = data.getJSONObject("organization")
            // organization_id must be present because getInt throws when it is missing. The
            // builders later read the same key with optInt, which would give 0 if it were absent,
            // but by then its presence is already proven.
            val org_id = data.getInt("organization_id")
            // Of this result, only is_allow_rtmp reaches TwoFactorAuthInfoResult, through the
            // is_allow_rtmp argument that every builder passes.
            val extraPermissions = ExtraPermissionRequest.requestExtraPermisssion(org_id, organization)

            // role supplies only its name. organization and extraPermissions carry the plan and
            // feature flags that decide which fields get filled.
            val loggedinUser = createTwoFaInformation(data, role, organization, extraPermissions)
            val permissionState = createPermissionState(data, organization)

            Result.Success(loggedinUser)
        } catch (e: Throwable) {
            // Uses the same message as the null-reply case. Only this path keeps the underlying
            // exception as its cause.
            Result.Error(IOException("Error validate passCode", e))
        }
    }

    /**
     * Dispatches on how plan_type begins. For example, "02.01" goes to
     * createTwoFaInformationForPlan02. A missing, null or empty plan_type, or one such as "04.00",
     * falls through to the default builder. The prefixes differ, so at most one branch can match.
     */
    private fun createTwoFaInformation(data: JSONObject, role: JSONObject, organization: JSONObject, extraPermissions: ExtraPermissions): TwoFactorAuthInfoResult {
        // PlanType対応(plan_type の先頭部分で振り分け)
        val loggedinUser = when {
            // A plan_type such as "0102", with no dot, still takes this branch. Its YY part is
            // then empty, so plan 01's builder falls back to the default one.
            organization.optStringWithFallback("plan_type", "").startsWith("01") ->
                // plan_type が 01 で始まる場合
                createTwoFaInformationForPlan01(data, role, organization, extraPermissions)

            organization.optStringWithFallback("plan_type", "").startsWith("02") ->
                // plan_type が 02 で始まる場合
                createTwoFaInformationForPlan02(data, role, organization, extraPermissions)

            organization.optStringWithFallback("plan_type", "").startsWith("03") ->
                // plan_type が 03 で始まる場合
                createTwoFaInformationForPlan03(data, role, organization, extraPermissions)

            else ->
                // 上記以外のプランの場合
                createTwoFaInformationDefault(data, role, organization, extraPermissions)
        }
        return loggedinUser
    }

    /**
     * plan_type を "." で区切った2番目の要素(YY)を取得します。無い場合は空文字を返します。
     */
    private fun getPlanYYFromPlanType(planType: String): String {
        // Kotlin's split keeps trailing empty parts. So "02.01.05" gives "01", "02" gives a single
        // element and therefore "", and "02." gives "".
        return if (planType.split(".").size > 1) planType.split(".")[1] else ""
    }

    /**
     * Plan 01 recognises YY "00" and "01". Any other YY, including the empty one from a plan_type
     * without a dot, is built by createTwoFaInformationDefault, which fills many more flags than
     * either recognised case.
     */
    private fun createTwoFaInformationForPlan01(data: JSONObject, role: JSONObject, organization: JSONObject, extraPermissions: ExtraPermissions): TwoFactorAuthInfoResult {
        val planTypePlanYY = getPlanYYFromPlanType(organization.optStringWithFallback("plan_type", ""))

        // YY が 00 の場合
        if (planTypePlanYY == "00") {
            // The first six arguments are positional and must stay in the constructor's order:
            // uid, user name, role name, registered_at, all_permissions as text (an array's JSON
            // text) and organization_id. For YY 00 only organization_name and is_allow_rtmp are added
            // by name, and every other field keeps the constructor's default.
            val loggedinUser = TwoFactorAuthInfoResult(
                data.optStringWithFallback("uid", ""),
                data.optStringWithFallback("name", ""),
                role.optStringWithFallback("name", ""),
                data.optStringWithFallback("registered_at", ""),
                data.optStringWithFallback("all_permissions", ""),
                data.optInt("organization_id"),
                organization_name = organization.optStringWithFallback("name", ""),
                is_allow_rtmp = extraPermissions.is_allow_rtmp
            )
            return loggedinUser
        }

        // YY が 01 の場合
        if (planTypePlanYY == "01") {
            // Adds the three live flags. Each is false when its key is missing or cannot be read
            // as a boolean.
            val loggedinUser = TwoFactorAuthInfoResult(
                data.optStringWithFallback("uid", ""),
                data.optStringWithFallback("name", ""),
                role.optStringWithFallback("name", ""),
                data.optStringWithFallback("registered_at", ""),
                data.optStringWithFallback("all_permissions", ""),
                data.optInt("organization_id"),

                // live
                is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),

                organization_name = organization.optStringWithFallback("name", ""),
                is_allow_rtmp = extraPermissions.is_allow_rtmp
            )
            return loggedinUser
        }

        // その他のケース(上記以外のプラン設定)
        return createTwoFaInformationDefault(data, role, organization, extraPermissions)
    }

    /**
     * Plan 02 recognises three YY values, and each fills a larger set of fields than the one
     * before. Any other value goes to the default builder.
     */
    private fun createTwoFaInformationForPlan02(data: JSONObject, role: JSONObject, organization: JSONObject, extraPermissions: ExtraPermissions): TwoFactorAuthInfoResult {
        val planTypePlanYY = getPlanYYFromPlanType(organization.optStringWithFallback("plan_type", ""))

        // YY が 00 の場合
        if (planTypePlanYY == "00") {
            // Same minimal field set as YY 00 of plans 01 and 03.
            val loggedinUser = TwoFactorAuthInfoResult(
                data.optStringWithFallback("uid", ""),
                data.optStringWithFallback("name", ""),
                role.optStringWithFallback("name", ""),
                data.optStringWithFallback("registered_at", ""),
                data.optStringWithFallback("all_permissions", ""),
                data.optInt("organization_id"),
                organization_name = organization.optStringWithFallback("name", ""),
                is_allow_rtmp = extraPermissions.is_allow_rtmp
            )
            return loggedinUser
        }

        // YY が 01 の場合
        if (planTypePlanYY == "01") {
            // Adds the live flags plus super zoom, tracking and otoraku mode, read from the organization
            // keys of the same names. Grouping, the SMS and login fields, and
            // organizations_name_list keep their defaults.
            val loggedinUser = TwoFactorAuthInfoResult(
                data.optStringWithFallback("uid", ""),
                data.optStringWithFallback("name", ""),
                role.optStringWithFallback("name", ""),
                data.optStringWithFallback("registered_at", ""),
                data.optStringWithFallback("all_permissions", ""),
                data.optInt("organization_id"),

                // live
                is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),

                // control
                is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),    // api key "is_allow_super_zoom"
                is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),    // api key "is_allow_smart_control"

                // util
                is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),    // api key "is_allow_auto_bright"

                organization_name = organization.optStringWithFallback("name", ""),
                is_allow_rtmp = extraPermissions.is_allow_rtmp
            )
            return loggedinUser
        }

        // YY が 02 の場合
        if (planTypePlanYY == "02") {
            // Fills every field the builders use. It adds the SMS number, validation time, login
            // option types and is_checked from data, and the grouping, frame recognition and
            // line-of-sight flags from organization. It also adds organizations_name_list, built by
            // OrganizationGroup.organizationNameList from data.
            val loggedinUser = TwoFactorAuthInfoResult(
                data.optStringWithFallback("uid", ""),
                data.optStringWithFallback("name", ""),
                role.optStringWithFallback("name", ""),
                data.optStringWithFallback("registered_at", ""),
                data.optStringWithFallback("all_permissions", ""),
                data.optInt("organization_id"),
                sms_number_last4 = data.optStringWithFallback("sms_number_last4", ""),
                sms_validated_at = data.optStringWithFallback("sms_validated_at", ""),
                login_option_type = data.optStringWithFallback("login_option_type", ""),
                actual_login_option_type = data.optStringWithFallback("actual_login_option_type", ""),
                is_checked = data.optBoolean("is_checked", false),

                // live
                is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),

                // control
                is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),    // api key "is_allow_super_zoom"
                is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),    // api key "is_allow_smart_control"
                is_allow_grouping = organization.optBoolean("is_allow_grouping", false),    // api key "is_allow_grouping"

                // util
                is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),    // api key "is_allow_auto_bright"
                is_allow_ai_mosaic = organization.optBoolean("is_allow_ai_mosaic", false),    // api key "is_allow_ai_mosaic"
                is_allow_gaze_setting = organization.optBoolean("is_allow_gaze_setting", false),    // api key "is_allow_gaze_setting"

                organization_name = organization.optStringWithFallback("name", ""),
                organizations_name_list = OrganizationGroup.organizationNameList(data),
                is_allow_rtmp = extraPermissions.is_allow_rtmp
            )
            return loggedinUser
        }

        // その他のケース(上記以外のプラン設定)
        return createTwoFaInformationDefault(data, role, organization, extraPermissions)
    }

    /**
     * Plan 03 recognises YY "00" and "01"; any other YY goes to the default builder.
     */
    private fun createTwoFaInformationForPlan03(data: JSONObject, role: JSONObject, organization: JSONObject, extraPermissions: ExtraPermissions): TwoFactorAuthInfoResult {
        val planTypePlanYY = getPlanYYFromPlanType(organization.optStringWithFallback("plan_type", ""))

        // YY が 00 の場合
        if (planTypePlanYY == "00") {
            val loggedinUser = TwoFactorAuthInfoResult(
                data.optStringWithFallback("uid", ""),
                data.optStringWithFallback("name", ""),
                role.optStringWithFallback("name", ""),
                data.optStringWithFallback("registered_at", ""),
                data.optStringWithFallback("all_permissions", ""),
                data.optInt("organization_id"),
                organization_name = organization.optStringWithFallback("name", ""),
                is_allow_rtmp = extraPermissions.is_allow_rtmp
            )
            return loggedinUser
        }

        // YY が 01 の場合
        if (planTypePlanYY == "01") {

            // Passes the same arguments as plan 02 with YY 02 and as
            // createTwoFaInformationDefault, only listed in a different named order, so for the
            // same input all three produce the same field values.
            val loggedinUser = TwoFactorAuthInfoResult(
                data.optStringWithFallback("uid", ""),
                data.optStringWithFallback("name", ""),
                role.optStringWithFallback("name", ""),
                data.optStringWithFallback("registered_at", ""),
                data.optStringWithFallback("all_permissions", ""),
                data.optInt("organization_id"),

                // live
                is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),

                organization_name = organization.optStringWithFallback("name", ""),
                sms_number_last4 = data.optStringWithFallback("sms_number_last4", ""),
                sms_validated_at = data.optStringWithFallback("sms_validated_at", ""),
                login_option_type = data.optStringWithFallback("login_option_type", ""),
                actual_login_option_type = data.optStringWithFallback("actual_login_option_type", ""),
                is_checked = data.optBoolean("is_checked", false),

                // control
                is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),    // api key "is_allow_super_zoom"
                is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),    // api key "is_allow_smart_control"
                is_allow_grouping = organization.optBoolean("is_allow_grouping", false),    // api key "is_allow_grouping"

                // util
                is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),    // api key "is_allow_auto_bright"
                is_allow_ai_mosaic = organization.optBoolean("is_allow_ai_mosaic", false),    // api key "is_allow_ai_mosaic"
                is_allow_gaze_setting = organization.optBoolean("is_allow_gaze_setting", false),    // api key "is_allow_gaze_setting"

                organizations_name_list = OrganizationGroup.organizationNameList(data),
                is_allow_rtmp = extraPermissions.is_allow_rtmp
            )
            return loggedinUser
        }

        // その他のケース(上記以外のプラン設定)
        return createTwoFaInformationDefault(data, role, organization, extraPermissions)
    }

    /**
     * Used for unknown plan prefixes and for unknown YY values of every plan, and it builds the
     * full field set. So "01.02" enables every flag the organization grants, while "01.01" enables
     * only the live flags.
     */
    private fun createTwoFaInformationDefault(data: JSONObject, role: JSONObject, organization: JSONObject, extraPermissions: ExtraPermissions): TwoFactorAuthInfoResult {
        // default

        val loggedinUser = TwoFactorAuthInfoResult(
            data.optStringWithFallback("uid", ""),
            data.optStringWithFallback("name", ""),
            role.optStringWithFallback("name", ""),
            data.optStringWithFallback("registered_at", ""),
            data.optStringWithFallback("all_permissions", ""),
            data.optInt("organization_id"),

            // live
            is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
            is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
            is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),

            organization_name = organization.optStringWithFallback("name", ""),
            sms_number_last4 = data.optStringWithFallback("sms_number_last4", ""),
            sms_validated_at = data.optStringWithFallback("sms_validated_at", ""),
            login_option_type = data.optStringWithFallback("login_option_type", ""),
            actual_login_option_type = data.optStringWithFallback("actual_login_option_type", ""),
            is_checked = data.optBoolean("is_checked", false),

            // control
            is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),    // api key "is_allow_super_zoom"
            is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),    // api key "is_allow_smart_control"
            is_allow_grouping = organization.optBoolean("is_allow_grouping", false),    // api key "is_allow_grouping"

            // util
            is_allow_auto_bright = organization.optBoolean("is_allow_auto_bright", false),    // api key "is_allow_auto_bright"
            is_allow_ai_mosaic = organization.optBoolean("is_allow_ai_mosaic", false),    // api key "is_allow_ai_mosaic"
            is_allow_gaze_setting = organization.optBoolean("is_allow_gaze_setting", false),    // api key "is_allow_gaze_setting"

            organizations_name_list = OrganizationGroup.organizationNameList(data),
            is_allow_rtmp = extraPermissions.is_allow_rtmp
        )
        return loggedinUser
    }

    /**
     * Builds a PermissionState from the same JSON regardless of plan_type. Every flag here is read
     * straight from organization, and this is the only place that reads is_allow_vod_support.
     */
    private fun createPermissionState(data: JSONObject, organization: JSONObject): PermissionState {
        // permission holds the all_permissions array itself, read through optJSONArray, which
        // gives null when the key is missing or is not an array. The builders instead pass that
        // key's text form to TwoFactorAuthInfoResult.
        val permission_state = PermissionState(
            PermissionInformation(
                organization_id = data.optInt("organization_id"),
                uid = data.optStringWithFallback("uid", ""),
                all_permissions = data.optJSONArray("all_permissions"),
                is_allow_live_support = organization.optBoolean("is_allow_live_support", false),
                is_allow_live_sfu_support = organization.optBoolean("is_allow_live_sfu_support", false),
                is_allow_live_p2p = organization.optBoolean("is_allow_live_p2p", false),
                is_allow_vod_support = organization.optBoolean("is_allow_vod_support", false),
                is_allow_super_zoom = organization.optBoolean("is_allow_super_zoom", false),    // api key "is_allow_super_zoom"
                is_allow_smart_control = organization.optBoolean("is_allow_smart_control", false),    // api key "is_allow_smart_control"
                is_allow_grouping = organization.optBoolean("is_allow_grouping", false)    // api key "is_allow_grouping"
            )
        )
        return permission_state
    }

    /**
     * 安全にJSONObject.optString()の機能を呼び出します。
     * 値が無い場合や JSONObject.NULL の場合は fallback を返します。
     */
    private fun JSONObject.optStringWithFallback(name: String, fallback: String): String {
        // opt returns null for an absent key and JSONObject.NULL for an explicit JSON null. Both
        // map to fallback, so a null never becomes the text "null". Any other value goes through
        // toString, so the number 12 becomes "12" and an array becomes its JSON text.
        return when (val value = opt(name)) {
            JSONObject.NULL -> fallback
            null -> fallback
            else -> value.toString()
        }
    }
}
