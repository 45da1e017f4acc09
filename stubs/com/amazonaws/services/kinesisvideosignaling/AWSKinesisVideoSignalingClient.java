// Stand-in for com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient (AWS SDK for Android, not
// served): GetIceServerConfig as a JSON POST to <endpoint>/v1/get-ice-server-config (request signing is left out).
package com.amazonaws.services.kinesisvideosignaling;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest;
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigResult;
import com.amazonaws.services.kinesisvideosignaling.model.IceServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credentials, region, signer region and service name are stored but never used, and no endpoint
 * is derived from the region, so setEndpoint must be called; failures surface as plain
 * RuntimeException, not the SDK's AmazonClientException.
 */
public class AWSKinesisVideoSignalingClient {
    private final AWSCredentials credentials;
    private Region region;
    private String signerRegion;
    private String serviceName;
    private String endpoint;

    public AWSKinesisVideoSignalingClient(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setSignerRegionOverride(String signerRegion) {
        this.signerRegion = signerRegion;
    }

    public void setServiceNameIntern(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public GetIceServerConfigResult getIceServerConfig(GetIceServerConfigRequest request) {
        try {
            JSONObject body = new JSONObject();
            body.put("ChannelARN", request.getChannelARN());
            body.put("ClientId", request.getClientId());
            // Always asks for TURN, since this request type has no service field.
            body.put("Service", "TURN");
            HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + "/v1/get-ice-server-config").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new RuntimeException("GetIceServerConfig failed: HTTP " + conn.getResponseCode());
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONArray list = new JSONObject(text).getJSONArray("IceServerList");
            List<IceServer> servers = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                JSONArray u = s.getJSONArray("Uris");
                List<String> uris = new ArrayList<>();
                for (int j = 0; j < u.length(); j++) uris.add(u.getString(j));
                servers.add(new IceServer(uris, s.getString("Username"), s.getString("Password"), s.getInt("Ttl")));
            }
            return new GetIceServerConfigResult(servers);
        } catch (IOException | JSONException e) {
            throw new RuntimeException("GetIceServerConfig failed", e);
        }
    }
}
