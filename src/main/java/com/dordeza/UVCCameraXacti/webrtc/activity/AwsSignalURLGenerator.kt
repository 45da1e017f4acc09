/*
 * Builds the pre-signed WSS URL with which the master joins its signaling channel: the channel ARN
 * goes into the query, and the URL is signed with SigV4 for the channel's region, which the ARN
 * names (arn:aws:kinesisvideo:<region>:<account>:channel/...).
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.kinesisvideo.model.ChannelRole
import com.dordeza.UVCCameraXacti.webrtc.awslab.utils.AwsV4Signer
import java.net.URI

class AwsSignalURLGenerator(
    val channelArn: String,
    private val credentials: BasicSessionCredentials,
    val httpsEndpoint: String,
    val wssEndpoint: String,
    val role: ChannelRole,
) {
    /**
     * Signed at each read, so every connect gets a URL valid from that moment.
     */
    val awsUrl: String
        get() = AwsV4Signer.sign(
            URI.create("$wssEndpoint?X-Amz-ChannelARN=$channelArn"),
            credentials.awsAccessKeyId,
            credentials.awsSecretKey,
            credentials.sessionToken,
            URI.create(wssEndpoint),
            channelArn.split(":")[3]
        ).toString()
}
