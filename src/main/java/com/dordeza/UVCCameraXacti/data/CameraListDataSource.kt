/*
 * Fetches the camera list with the given token through ApiRequest, parses the JSON "data" array
 * into CameraItem objects with nested Organization values, and wraps the outcome in Result.
 * Failures come back as Result.Error rather than being thrown, whether the response is null or any
 * exception is raised while parsing.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.CameraItem
import com.dordeza.UVCCameraXacti.data.model.CameraList
import com.dordeza.UVCCameraXacti.data.model.Organization
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.IOException

class CameraListDataSource {

    private val TAG = "CameraListDataSource"

    fun getCameras(token: String): Result<CameraList> {
        return try {

            val req = ApiRequest(token)

            val response = req.cameras()

            // A null response is the only failure checked explicitly, and it returns before the
            // array is read.
            if (response == null) {
                LogUtil.d(TAG, "error")

                return Result.Error(IOException("Error logging in", null))
            }

            val array = response.getJSONArray("data")

            val data = ArrayList<CameraItem>()
            // An empty array yields a list with no organization and a total of 0. This early
            // return also keeps data[0] below from failing.
            if (array.length() == 0)
                return Result.Success(CameraList(data, null, 0))

            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val organization = obj.getJSONObject("organization")

                val item = CameraItem(
                    id = obj.getInt("id"),
                    camera_serial = obj.getString("camera_serial"),
                    name = if (obj.isNull("name")) "" else obj.getString("name"),
                    item_filesize_total = obj.getLong("item_filesize_total"),
                    plan_name = obj.getString("plan_name"),
                    quota = obj.getLong("quota"),
                    organization = Organization(
                        id = organization.getInt("id"),
                        oid = organization.getString("id"),
                        name = organization.getString("name"),
                        quota = organization.getLong("quota"),
                        item_filesize_total = organization.getLong("item_filesize_total")
                    )
                )
                data.add(item)
            }

            // The list-level organization and its filesize total are taken from the first item
            // only.
            Result.Success(CameraList(data, data[0].organization, data[0].organization.item_filesize_total))
        } catch (e: Throwable) {
            Result.Error(IOException("Error logging in", e))
        }
    }


}
