/*
 * Moves the data source's blocking switch call onto the IO dispatcher, so callers can suspend
 * without blocking their own thread.
 */
package com.dordeza.UVCCameraXacti.ui.organization

import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.model.OAuthToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwitchOrganizationRepository(private val dataSource: SwitchOrganizationsDataSource) {

    suspend fun switchOrganization(token: String, organizationID: Int): Result<OAuthToken> = withContext(Dispatchers.IO) {
        dataSource.switchOrganization(token, organizationID)
    }
}
