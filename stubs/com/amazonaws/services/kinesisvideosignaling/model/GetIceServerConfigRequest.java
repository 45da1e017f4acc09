// Stand-in for com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest (AWS SDK for Android, not served).
package com.amazonaws.services.kinesisvideosignaling.model;

/**
 * Only the channel ARN and client id; no service or username.
 */
public class GetIceServerConfigRequest {
    private String channelARN;
    private String clientId;

    public GetIceServerConfigRequest withChannelARN(String channelARN) {
        this.channelARN = channelARN;
        return this;
    }

    public GetIceServerConfigRequest withClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public String getChannelARN() {
        return channelARN;
    }

    public String getClientId() {
        return clientId;
    }
}
