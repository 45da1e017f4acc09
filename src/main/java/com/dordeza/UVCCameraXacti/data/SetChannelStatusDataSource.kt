/*
 * Sends a channel status change through ApiRequest and turns the response's data object into a
 * SetStatusResult. Every failure comes back as Result.Error wrapping an IOException instead of
 * propagating, whether it is a null response, a missing JSON field or a thrown exception.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.SetStatusResult
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.IOException

/**
 * Class that sets the status of a live support channel through the API.
 */
class SetChannelStatusDataSource {

    fun setStatus(token: String, channelName:String, uuid:String, status:String, disableMobile:Boolean, attendeeId:String?): Result<SetStatusResult> {

        try {

            val apiRequest = ApiRequest(token)
            if(DEBUG){LogUtil.d(TAG,"token:" + token)}

            val jsonfy = apiRequest.setChannelStatus(channelName, uuid, status, disableMobile, attendeeId)
            if(DEBUG){LogUtil.d(TAG,"jsonfy:" + jsonfy)}
            // A null response is reported with the generic "Error logging in" message and no
            // cause.
            if(jsonfy == null){
                LogUtil.d(TAG, "error")
                return Result.Error(IOException("Error logging in", null))
            }

            // getJSONObject and getString throw when a key is missing, and that exception lands in
            // the Throwable branch below.
            val data = jsonfy.getJSONObject("data")
            if(DEBUG){LogUtil.d(TAG,""+data.toString())}

            val live_support_channel_name = data.getString("live_support_channel_name")
            val master_status = data.getString("master_status")
            val result = SetStatusResult(live_support_channel_name, master_status)

            return Result.Success(result)
        } catch (e: BadRequestException) {

            LogUtil.e(TAG, "too many requests")
            return Result.Error(IOException("too many requests", e))
        } catch (e: UnauthorizedException) {

            LogUtil.e(TAG, "unauthorized")
            return Result.Error(IOException("unauthorized", e))
        } catch (e: Throwable) {

            LogUtil.e(TAG, "Other errors", e)
            return Result.Error(IOException("Error logging in", e))
        }
    }

    /**
     * DEBUG is false and nothing here reassigns it, so the guarded token and response logging does
     * not run.
     */
    private var DEBUG = false
    private val TAG = "SetChannelStatusDataSource2"
}
