/*
 * Fetches live-support and stream authentication data through ApiRequest, using a caller's token
 * and a camera serial, and turns the JSON replies into model objects wrapped in Result. getConfig
 * builds a LiveSupportConfig from top-level credentials plus a ChannelInfo with its endpoint list.
 * getAuthInfo returns a KvsCredential and also fills mKvsCredentialInfo, mAwsCertificationInfo and
 * mCredentialConf, so those fields hold data only after getAuthInfo has run on the same instance.
 * Neither method assigns mChannelInfo. Any missing key or wrong type throws inside the try and
 * comes back as Result.Error, so neither method throws to its caller.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.model.ChannelInfo
import com.dordeza.UVCCameraXacti.data.model.KvsCredential
import com.dordeza.UVCCameraXacti.data.model.LiveSupportConfig
import com.dordeza.UVCCameraXacti.data.model.ResourceEndpointList
import com.dordeza.UVCCameraXacti.utils.ApiRequest
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

import java.io.IOException

class LiveSupportConfigDataSource {
    private val TAG = "LiveSupportConfigDataSource"

    var mChannelInfo: WebRtc.ChannelInfo? = null
    var mKvsCredentialInfo: WebRtc.KvsCredentialInfo? = null
    var mAwsCertificationInfo: WebRtc.AwsCertificationInfo? = null
    var mCredentialConf: String? = null

    fun getConfig(token: String, cameraSerial: String): Result<LiveSupportConfig> {
        try {
            val json = ApiRequest(token).getLiveSupportConfig(cameraSerial)

            // A null reply gives a Result.Error whose IOException has no cause, which lets a
            // caller tell it apart from a parse failure.
            if (json == null) {
                LogUtil.d(TAG, "error")
                val exception: Throwable? = null
                return Result.Error(IOException("Error logging in", exception))
            }

            // Response holds the credentials and a "ChannelInfo" object with its "ResourceEndpointList"
            val channelInfoJsonObject = json.getJSONObject("ChannelInfo")
            val resourceEndpointJsonArray = channelInfoJsonObject.getJSONArray("ResourceEndpointList")
            val resourceEndpointList = mutableListOf<ResourceEndpointList>()
            // The range excludes the array length, so an empty ResourceEndpointList gives an empty
            // list rather than an error.
            for (endpoint in 0..< resourceEndpointJsonArray.length()) {
                val resourceEndpointJsonObject = resourceEndpointJsonArray.getJSONObject(endpoint)
                val protocol = resourceEndpointJsonObject.getString("Protocol")
                val resourceEndpoint = resourceEndpointJsonObject.getString("ResourceEndpoint")
                resourceEndpointList.add(ResourceEndpointList(protocol, resourceEndpoint))
            }
            val channelArn = channelInfoJsonObject.getString("ChannelARN")
            val channelName = channelInfoJsonObject.getString("ChannelName")
            val cameraId = channelInfoJsonObject.getString("CameraId")

            var channelInfo = ChannelInfo(channelArn, channelName, cameraId, resourceEndpointList)

            val accessKeyId = json.getString("AccessKeyId")
            val secretAccessKey = json.getString("SecretAccessKey")
            val sessionToken = json.getString("SessionToken")
            // These two keys are lowercase, unlike the other credential keys, so they must be
            // matched exactly as written.
            val region = json.getString("region")
            val clientId = json.getString("clientId")

            val config = LiveSupportConfig(
                accessKeyId,
                secretAccessKey,
                sessionToken,
                region,
                clientId,
                channelInfo)

            return Result.Success(config)
        } catch (e: Throwable) {
            return Result.Error(IOException("Error logging in", e))
        }
    }


    fun getAuthInfo(token: String, cameraSerial: String): Result<KvsCredential> {
        try {
            val json = ApiRequest(token).getKvsAuthInfo(cameraSerial)

            if (json == null) {
                LogUtil.d(TAG, "error")
                val exception: Throwable? = null
                return Result.Error(IOException("Error logging in", exception))
            }

            // Response holds a "token" object and a "license" object with a nested "plan"
            val tokenJsonObj = json.getJSONObject("token")
            val licenseJsonObj = json.getJSONObject("license")
            val planJsonObj = licenseJsonObj.getJSONObject("plan")

            // Builds one space-separated line, "CREDENTIALS <AccessKeyId> <Expiration> <SecretKey>
            // <SessionToken>". It is assigned before the later reads, so if a later key is missing
            // this field is already updated even though the call returns Result.Error.
            mCredentialConf = "CREDENTIALS " +
                    tokenJsonObj.getString("AccessKeyId") + " " +
                    tokenJsonObj.getString("Expiration") + " " +
                    tokenJsonObj.getString("SecretKey") + " " +
                    tokenJsonObj.getString("SessionToken")

            val accessKeyId = tokenJsonObj.getString("AccessKeyId")
            val accessKey = tokenJsonObj.getString("SecretKey")
            val sessionToken = tokenJsonObj.getString("SessionToken")
            val organizationId = licenseJsonObj.getString("organization_id")
            val streamName = licenseJsonObj.getString("stream_name")
            // The region comes from this fixed string, not from the reply.
            val region = "ap-northeast-1"

            val info = KvsCredential(accessKeyId, accessKey, sessionToken, organizationId, streamName, region)

            // Holds the same four token values as mCredentialConf, with "CREDENTIALS" as its first
            // argument.
            mKvsCredentialInfo = WebRtc.KvsCredentialInfo(
                "CREDENTIALS",
                tokenJsonObj.getString("AccessKeyId"),
                tokenJsonObj.getString("Expiration"),
                tokenJsonObj.getString("SecretKey"),
                tokenJsonObj.getString("SessionToken")
            )

            // id, organization_id, camera_id and plan id are read with getInt and quota with
            // getLong. organization_id was already read as a string above, so a value that is not
            // numeric fails only here, after mKvsCredentialInfo has been set.
            mAwsCertificationInfo = WebRtc.AwsCertificationInfo(
                licenseJsonObj.getString("stream_name"),
                tokenJsonObj.getString("AccessKeyId"),
                tokenJsonObj.getString("SecretKey"),
                tokenJsonObj.getString("SessionToken"),
                tokenJsonObj.getString("Expiration"),
                licenseJsonObj.getInt("id"),
                licenseJsonObj.getInt("organization_id"),
                licenseJsonObj.getInt("camera_id"),
                licenseJsonObj.getString("camera_serial"),
                licenseJsonObj.getString("camera_name"),
                licenseJsonObj.getString("type"),
                licenseJsonObj.getString("stream_arn"),
                licenseJsonObj.getString("started_at"),
                licenseJsonObj.getString("ended_at"),
                licenseJsonObj.getString("status"),
                licenseJsonObj.getString("retention_in_hours"),
                licenseJsonObj.getString("created_at"),
                licenseJsonObj.getString("updated_at"),
                planJsonObj.getInt("id"),
                planJsonObj.getString("name"),
                planJsonObj.getLong("quota"),
                planJsonObj.getString("key")
            )

            // The result is returned only when every read, including those for the cached fields,
            // has succeeded.
            return Result.Success(info)
        } catch (e: Throwable) {
            return Result.Error(IOException("Error logging in", e))
        }
    }


}
