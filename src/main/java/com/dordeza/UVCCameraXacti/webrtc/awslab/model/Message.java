/*
 * A message sent to the signaling channel. It is serialised as JSON with the action (SDP_ANSWER,
 * ICE_CANDIDATE, ...), the recipient client id and the Base64 payload; the sender id is empty for
 * the master.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.model;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

import java.nio.charset.StandardCharsets;

public class Message {

    private final String action;
    private final String recipientClientId;
    private final String senderClientId;
    private final String messagePayload;

    public Message(String action, String recipientClientId, String senderClientId, String messagePayload) {
        this.action = action;
        this.recipientClientId = recipientClientId;
        this.senderClientId = senderClientId;
        this.messagePayload = messagePayload;
    }

    public String getAction() {
        return action;
    }

    public String getRecipientClientId() {
        return recipientClientId;
    }

    public String getSenderClientId() {
        return senderClientId;
    }

    public String getMessagePayload() {
        return messagePayload;
    }

    /**
     * Wraps an answer as {"type":"answer","sdp":...} in URL-safe Base64. Only the master addresses
     * the answer to a recipient.
     */
    public static Message createAnswerMessage(SessionDescription sessionDescription, boolean master, String recipientClientId) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("type", "answer");
            answer.put("sdp", sessionDescription == null ? "" : sessionDescription.description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String payload = Base64.encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        return new Message("SDP_ANSWER", master ? recipientClientId : null, "", payload);
    }
}
