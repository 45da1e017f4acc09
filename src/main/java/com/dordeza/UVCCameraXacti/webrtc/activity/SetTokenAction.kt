/*
 * Wraps a single call to SetMobileTokenDataSource.setToken with the token, device token and uuid
 * captured at construction, and returns its Result to the caller.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.SetMobileTokenDataSource
import com.dordeza.UVCCameraXacti.data.model.SetMobileTokenResult

class SetTokenAction(private val token: String,
                     private val deviceToken: String,
                     private val uuid: String) {

    operator fun invoke(): Result<SetMobileTokenResult> {
        return SetMobileTokenDataSource().setToken(token, deviceToken, uuid)
    }
}
