/*
 * Keeps a single process-wide set of serial assignments, built from a JSON array and queried by
 * uuid. createAppSerialAssign parses the array into AppSerialInformation and stores it through
 * save, while clear resets it to null. Both lookups return null until something has been stored,
 * so the cache must be filled first.
 */
package com.dordeza.UVCCameraXacti.data.model.appSerialAssign

import org.json.JSONArray

object AppSerialCache {
    /**
     * Null means nothing is loaded; after createAppSerialAssign it is not null, because a null
     * array stores an empty result with isAllow false.
     */
    var data: AppSerialInformation? = null
    fun clear() {
        this.data = null
    }

    fun save(newData: AppSerialInformation) {
        this.data = newData
    }

    fun createAppSerialAssign(src: JSONArray?) {
        save(src?.let { parseJson(it) } ?: AppSerialInformation())
    }

    private fun parseJson(assignsArray: JSONArray): AppSerialInformation {
        val dataList = mutableListOf<AppSerialAssigns>()
        for (i in 0 until assignsArray.length()) {
            // Entries that are not JSON objects are skipped, so they never reach the list or count
            // toward isAllow.
            val item = assignsArray.optJSONObject(i) ?: continue
            // A missing app_serial object still gives an AppSerial, with -1 ids and empty strings.
            val appSerialJsonObj = item.optJSONObject("app_serial")
            val appSerial = AppSerial(
                id = appSerialJsonObj?.optInt("id", -1) ?: -1,
                appSerialId = appSerialJsonObj?.optInt("app_serial_id", -1) ?: -1,
                cameraSerial = appSerialJsonObj?.optString("camera_serial", "") ?: "",
                serialType = appSerialJsonObj?.optString("serial_type", "") ?: "",
                status = appSerialJsonObj?.optString("status", "") ?: ""
            )

            val appSerialAssigns = AppSerialAssigns(
                id = item.optInt("id", -1),
                organization = item.optInt("organization_id", -1),
                cameraId = item.optInt("camera_id", -1),
                userId = item.optInt("user_id", -1),
                uuid = item.optString("uuid", ""),
                name = item.optString("name", ""),
                bundleId = item.optString("bundle_id", ""),
                createAt = item.optString("created_at", ""),
                updateAt = item.optString("updated_at", ""),
                appSerial = appSerial
            )
            dataList.add(appSerialAssigns)
        }
        return AppSerialInformation(
            isAllow = dataList.isNotEmpty(),
            serialList = dataList
        )
    }

    @JvmStatic
    fun getCameraSerialByUuid(uuid: String): String? {
        val currentData = data ?: return null

        // When uuids repeat, the first match wins; no match and no loaded data both give null.
        return currentData.serialList.firstOrNull { it.uuid == uuid }?.appSerial?.cameraSerial
    }

    fun getCameraSerialNotAssignedList(): List<String>? {
        val currentData = data ?: return null
        // Gives an empty list, not null, when data is loaded but every entry already has a uuid.
        return currentData.serialList
            .filter { serialItem ->
                // 尋找所有 uuid 為空字串，或者字串內容為 "null" 的項目
                serialItem.uuid.isNullOrEmpty() || serialItem.uuid == "null"
            }
            // 將過濾後的結果對應 (map) 成對應的 cameraSerial
            .map { serialItem ->
                serialItem.appSerial.cameraSerial
            }
    }
}
