/*
 * Receives the signaling channel's text messages, parses each into an Event and dispatches it by
 * message type to the Signaling callbacks. Unknown types are ignored; a message that is not JSON
 * goes to onException.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.signaling;

import com.dordeza.UVCCameraXacti.webrtc.awslab.model.Event;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public abstract class SignalingListener implements Signaling {

    private final Gson gson = new Gson();

    public void onMessage(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        Event event;
        try {
            event = gson.fromJson(message, Event.class);
        } catch (JsonParseException e) {
            onException(e);
            return;
        }
        if (event == null || event.getMessageType() == null) {
            return;
        }
        switch (event.getMessageType()) {
            case "SDP_OFFER":
                onSdpOffer(event);
                break;
            case "SDP_ANSWER":
                onSdpAnswer(event);
                break;
            case "ICE_CANDIDATE":
                onIceCandidate(event);
                break;
            case "STATUS_RESPONSE":
                onError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSdpOffer(Event offer) {
    }

    @Override
    public void onSdpAnswer(Event answer) {
    }

    @Override
    public void onIceCandidate(Event iceCandidate) {
    }

    @Override
    public void onError(Event error) {
    }

    @Override
    public void onException(Exception e) {
    }
}
