/*
 * Runs UserInformationDataSource on the IO dispatcher and remembers the last successful
 * UserInformation in user. A failed result is returned as it is and leaves any earlier user
 * unchanged.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.UserInformation
import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Class that requests user information to the remote data source
 */
class UserInformationRepository(val dataSource: UserInformationDataSource) {
    /**
     * Only setLoggedInUser can change this, and only with a Success result; it stays null until
     * the first success.
     */
    var user: UserInformation? = null
        private set

    private var DEBUG = false
    private val TAG = "UserInformationRepository"

    /**
     * Function to request user information to the remote data source
     *
     * @param token access token to be used for user information request
     *
     * @return user information
     */
    suspend fun userInformation(token: String): Result<UserInformation> {
        // The data source call is synchronous, so it is moved off the caller's thread.
        return withContext(Dispatchers.IO) {
            val result = dataSource.userInformation(token)

            if (DEBUG) LogUtil.d(TAG, "userInformation result : $result")

            if (result is Result.Success) {
                setLoggedInUser(result.data)
            }

            result
        }
    }

    private fun setLoggedInUser(userInformation: UserInformation) {
        this.user = userInformation
    }
}
