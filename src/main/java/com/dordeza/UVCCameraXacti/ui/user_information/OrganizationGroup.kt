/*
 * Reads a JSON response into a list of SwitchOrganizationData. It tries the switch_users layout
 * first and falls back to switch_organizations when that yields nothing. Both layouts share one
 * parser, which takes its key names from a JsonOrganizationType.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

import com.dordeza.UVCCameraXacti.ui.organization.SwitchOrganizationData

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

object OrganizationGroup {
    private val users = JsonOrganizationType("switch_users", "organization_name", "organization_id")
    private val organizations = JsonOrganizationType("switch_organizations", "name", "id")

    fun organizationNameList(data: JSONObject): ArrayList<SwitchOrganizationData> {
        val userList: ArrayList<SwitchOrganizationData> = organizationsData(users, data)
        // An empty first list triggers the fallback, whether it comes from an empty array or from
        // a parse failure.
        return if (userList.size == 0) organizationsData(organizations, data) else userList
    }

    private fun organizationsData(type: JsonOrganizationType, json: JSONObject): ArrayList<SwitchOrganizationData> {
        return try {
            val switchOrganizations: JSONArray = json.getJSONArray(type.arrayName)
            val orgLength = switchOrganizations.length()
            val organizationList: ArrayList<SwitchOrganizationData> = ArrayList()
            for (i in 0 until orgLength) {
                val jsonArray = switchOrganizations.getJSONObject(i)
                val name = jsonArray.getString(type.NameStr)
                val id = jsonArray.getInt(type.idStr)
                organizationList.add(SwitchOrganizationData(id, name))
            }
            organizationList
        } catch (e: Throwable) {
            ArrayList()
        }
    }
}
