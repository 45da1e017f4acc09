/*
 * Wraps LoginDataSource and keeps the token from the last successful login in memory. isLoggedIn
 * is derived from whether that cache is non-null.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.OAuthToken
import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Class that requests authentication and user information from the remote data source and
 * maintains an in-memory cache of login status and user credentials information.
 */

class LoginRepository (val dataSource: LoginDataSource) {
    val TAG: String = "LoginRepository"
    private var DEBUG = false

    // in-memory cache of the loggedInUser object
    var user: OAuthToken? = null
        /**
         * Only setLoggedInUser and logout change the cached token.
         */
        private set

    val isLoggedIn: Boolean
        get() = user != null

    fun logout() {
        if (DEBUG) LogUtil.d(TAG, "logout")
        user = null
        dataSource.logout()
    }

    /**
     * Runs the data-source call on Dispatchers.IO so it can be awaited from any coroutine. The
     * cache is replaced only on success, so a failed login keeps any earlier token.
     */
    suspend fun login(username: String, password: String): Result<OAuthToken> {
        // handle login
        return withContext(Dispatchers.IO) {
            val result = dataSource.login(username, password)

            if (result is Result.Success) {
                setLoggedInUser(result.data)
            }
            result
        }
    }

    private fun setLoggedInUser(loggedInUser: OAuthToken) {
        this.user = loggedInUser
    }
}
