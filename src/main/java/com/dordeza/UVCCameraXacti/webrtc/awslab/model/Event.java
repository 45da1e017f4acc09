/*
 * A message received from the signaling channel: the sender's client id, the message type
 * (SDP_OFFER, SDP_ANSWER, ICE_CANDIDATE, STATUS_RESPONSE) and the payload, which is Base64 of a
 * JSON object ({"type","sdp"} for offers and answers, {"candidate","sdpMid","sdpMLineIndex"} for
 * candidates). Standard and URL-safe Base64, with or without padding, are both accepted.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.model;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

import java.nio.charset.StandardCharsets;

public class Event {

    private String senderClientId;
    private String messageType;
    private String messagePayload;

    public Event() {
    }

    public Event(String senderClientId, String messageType, String messagePayload) {
        this.senderClientId = senderClientId;
        this.messageType = messageType;
        this.messagePayload = messagePayload;
    }

    public String getSenderClientId() {
        return senderClientId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessagePayload() {
        return messagePayload;
    }

    /**
     * The decoded payload. An event without payload gives an empty array.
     */
    public byte[] getData() {
        if (messagePayload == null) {
            return new byte[0];
        }
        String urlSafe = messagePayload.replace('+', '-').replace('/', '_');
        return Base64.decode(urlSafe, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * The "sdp" text of an offer or answer payload, or null when the payload holds none.
     */
    public String getSessionDescription() {
        try {
            JSONObject json = new JSONObject(new String(getData(), StandardCharsets.UTF_8));
            return json.has("sdp") ? json.getString("sdp") : null;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The SDP of an offer event, or null for a missing event, another type or a bad payload.
     */
    public static String parseOfferEvent(Event offerEvent) {
        if (offerEvent == null || !"SDP_OFFER".equals(offerEvent.messageType)) {
            return null;
        }
        return offerEvent.getSessionDescription();
    }

    /**
     * The SDP of an offer or answer event; an empty string when there is none.
     */
    public static String parseSdpEvent(Event answerEvent) {
        String sdp = answerEvent == null ? null : answerEvent.getSessionDescription();
        return sdp == null ? "" : sdp;
    }

    /**
     * The candidate of an ICE_CANDIDATE event, or null when the event or its payload is unusable.
     * sdpMLineIndex may be sent as a number or as a string.
     */
    public static IceCandidate parseIceCandidate(Event iceCandidateEvent) {
        if (iceCandidateEvent == null || !"ICE_CANDIDATE".equals(iceCandidateEvent.messageType)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(iceCandidateEvent.getData(), StandardCharsets.UTF_8));
            return new IceCandidate(json.getString("sdpMid"), json.getInt("sdpMLineIndex"), json.getString("candidate"));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
