/*
 * Callbacks for incoming SDP offers and answers, ICE candidates, error events and raised
 * exceptions.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.signaling;

import com.dordeza.UVCCameraXacti.webrtc.awslab.model.Event;

public interface Signaling {

    void onSdpOffer(Event offer);
    void onSdpAnswer(Event answer);
    void onIceCandidate(Event iceCandidate);
    void onError(Event error);
    void onException(Exception e);

}
