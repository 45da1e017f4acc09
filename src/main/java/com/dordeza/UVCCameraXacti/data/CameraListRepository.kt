package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.CameraList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Class that requests the camera list from the remote data source and
 * maintains an in-memory cache of the last successful result.
 */

class CameraListRepository(val dataSource: CameraListDataSource) {

    // in-memory cache of the camera list
    var cameraList: CameraList? = null
        private set

    // trigger in-memory cache
    suspend fun cameras(token: String): Result<CameraList> {
        return withContext(Dispatchers.IO) {

            val result = dataSource.getCameras(token)

            if (result is Result.Success) {
                cameraList = result.data
            }

            result
        }

    }

}
