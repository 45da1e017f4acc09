/*
 * Fetches the user's permissions with the token and turns them into support flags, stored both in
 * awsSupportStatus and on the WebRtc singleton; an unauthorized error logs the user out.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.UserInformationDataSource
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

/** AWS サポート情報を取得して反映し、未認証ならログアウトする。 */
internal fun SettingActivity.fetchAwsSupport(token: String) {
    val result = UserInformationDataSource().userInformation(token)
    // Every flag is false unless the fetch succeeded; liveAndVod also needs the LIVEANDVOD
    // permission and VOD support.
    awsSupportStatus.liveAndVod = result is Result.Success && result.data.permissions.contains(WebRtc.getInstance().LIVEANDVOD) && result.data.is_allow_vod_support
    WebRtc.getInstance().isLiveAndVodMenuShow = awsSupportStatus.liveAndVod
    // For example, permissions holding only WEBRTC_MOBILE with live support off and SFU support on
    // give webRtc true, and later webRtcSupport true.
    awsSupportStatus.webRtc = result is Result.Success && (result.data.permissions.contains(WebRtc.getInstance().WEBRTC) || result.data.permissions.contains(WebRtc.getInstance().WEBRTC_MOBILE)) && (result.data.is_allow_live_support || result.data.is_allow_live_sfu_support)
    WebRtc.getInstance().isWebRtcMenuShow = awsSupportStatus.webRtc
    awsSupportStatus.live_support = result is Result.Success && result.data.is_allow_live_support
    awsSupportStatus.live_sfu_support = result is Result.Success && result.data.is_allow_live_sfu_support
    WebRtc.getInstance().isWebRtcSupport = awsSupportStatus.live_support || awsSupportStatus.live_sfu_support
    awsSupportStatus.vod_support = result is Result.Success && result.data.is_allow_vod_support
    WebRtc.getInstance().isLiveAndVodSupport = awsSupportStatus.vod_support

    // Only an error whose message is exactly "unauthorized" logs out, passing false for the delete
    // flag.
    if (result is Result.Error && result.exception.message == "unauthorized") {
        val sharedPreferences = EncryptedSharedManager.create(this@fetchAwsSupport.applicationContext)
        this@fetchAwsSupport.exeLogout(sharedPreferences, false)
    }
}
