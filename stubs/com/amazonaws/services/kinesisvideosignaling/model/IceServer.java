// Stand-in for com.amazonaws.services.kinesisvideosignaling.model.IceServer (AWS SDK for Android, not served).
package com.amazonaws.services.kinesisvideosignaling.model;

import java.util.List;

public class IceServer {
    private final List<String> uris;
    private final String username;
    private final String password;
    private final Integer ttl;

    public IceServer(List<String> uris, String username, String password, Integer ttl) {
        this.uris = uris;
        this.username = username;
        this.password = password;
        this.ttl = ttl;
    }

    public List<String> getUris() {
        return uris;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Integer getTtl() {
        return ttl;
    }
}
