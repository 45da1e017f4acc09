/*
 * Turns a registration response JSON object into an AppSerialRegistrationResult. It reads the
 * nested app_serial object first, then the top-level fields into AppData with that serial
 * attached. Absent keys fall back to the same -1 and empty defaults the models use.
 */
package com.dordeza.UVCCameraXacti.data.model

import org.json.JSONObject

object AppSerialDataAccessResult {
    fun parseRegistrationResponse(rootObj: JSONObject): AppSerialRegistrationResult {
        return try {
            // A missing or non-object app_serial yields an empty object, so every serial field
            // takes its default.
            val appSerialObj = rootObj.optJSONObject("app_serial") ?: JSONObject()
            val appSerial = AppSerial(
                id = appSerialObj.optInt("id", -1),
                organizationId = appSerialObj.optInt("organization_id", -1),
                cameraSerial = appSerialObj.optString("camera_serial", ""),
                serialType = appSerialObj.optString("serial_type", ""),
                status = appSerialObj.optString("status", ""),
                createdAt = appSerialObj.optString("created_at", ""),
                updatedAt = appSerialObj.optString("updated_at", "")
            )

            val data = AppData(
                id = rootObj.optInt("id", -1),
                organizationId = rootObj.optInt("organization_id", -1),
                userId = rootObj.optInt("user_id", -1),
                cameraId = rootObj.optInt("camera_id", -1),
                uuid = rootObj.optString("uuid", ""),
                name = rootObj.optString("name", ""),
                bundleId = rootObj.optString("bundle_id", ""),
                createdAt = rootObj.optString("created_at", ""),
                updatedAt = rootObj.optString("updated_at", ""),
                appSerial = appSerial
            )

            AppSerialRegistrationResult(data = data)
        } catch (e: Exception) {
            // On any exception the result holds a default AppData with id -1, the same as a
            // response with no fields.
            e.printStackTrace()
            AppSerialRegistrationResult()
        }
    }
}
