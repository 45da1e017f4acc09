/*
 * Asks SetMobileTokenDataSource to unset the given token for the app's uuid, passing an empty
 * device token; invoke returns nothing, so callers never learn whether it succeeded.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.data.AppConfig
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.SetMobileTokenDataSource

class UnsetTokenAction(private val token: String, private val appConfig: AppConfig) {
    operator fun invoke() {
        val unset = SetMobileTokenDataSource().unset(token, "", appConfig.uuid)
        if (unset is Result.Success) {
        }
    }
}
