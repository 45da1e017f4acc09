/*
 * The cloud calls of the live-support console made by WebRtc, on the data sources that send them:
 * the phone's position, the push-token registration and its removal, and the connection status.
 * notifyAppStatus reports the app status on the same status endpoint, for this device's uuid with
 * no channel.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.SetGpsLocationResult
import com.dordeza.UVCCameraXacti.data.model.SetMobileTokenResult
import com.dordeza.UVCCameraXacti.data.model.SetStatusResult

class ConsoleDataSource {

    fun sendLocation(token: String, cameraId: String, latitude: String, longitude: String): Result<SetGpsLocationResult> =
        SetGpsLocationDataSource().setGpsLocation(token, cameraId, latitude, longitude)

    /**
     * notifyType is the kind of notification asked for; the token endpoint takes no such value.
     */
    fun setMobileToken(token: String, deviceToken: String, uuid: String, notifyType: Int): Result<SetMobileTokenResult> =
        SetMobileTokenDataSource().setToken(token, deviceToken, uuid)

    fun setMobileTokenUnsubscribeNotification(token: String, uuid: String): Result<String> =
        SetMobileTokenDataSource().unset(token, "", uuid)

    fun notifyAppStatus(token: String, status: String): Result<SetStatusResult> =
        SetChannelStatusDataSource().setStatus(token, "", AppConfig(XacApplication.context).uuid, status, false, null)

    fun setConnectStatus(token: String, uuid: String, status: String, channelName: String): Result<SetStatusResult> =
        SetChannelStatusDataSource().setStatus(token, channelName, uuid, status, false, null)
}
