// Stand-in for com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigResult (AWS SDK for Android, not served).
package com.amazonaws.services.kinesisvideosignaling.model;

import java.util.List;

public class GetIceServerConfigResult {
    private final List<IceServer> iceServerList;

    public GetIceServerConfigResult(List<IceServer> iceServerList) {
        this.iceServerList = iceServerList;
    }

    public List<IceServer> getIceServerList() {
        return iceServerList;
    }
}
