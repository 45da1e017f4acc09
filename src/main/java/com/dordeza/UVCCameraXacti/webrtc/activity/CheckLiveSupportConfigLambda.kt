/*
 * Fetches the live support config once and reports the outcome to the status listener; on any
 * failure it also triggers a normal upload check before signalling an authorization error.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.data.LiveSupportConfigDataSource
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper

internal class CheckLiveSupportConfigLambda(private val token: String,
                                            private val cameraSerial: String,
                                            private val webRtc: WebRtc) {

    operator fun invoke() {
        if (LiveSupportConfigDataSource().getConfig(token, cameraSerial) is Result.Success) {
            webRtc.mStatusListener?.onGetLiveSupportConfigSucceed()
        } else {
            // Any non-success result, not only an authorization failure, takes this path.
            UploadControlHelper.getInstance().checkOneTouchingUpload(UploadControlHelper.UploadState.NORMAL_UPLOAD)
            webRtc.mStatusListener?.onError(WebRtc.ErrorDetail.AuthorizationError)
        }
    }
}
