/*
 * SdpObserver whose callbacks do nothing; subclasses override the ones they need.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.webrtc;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class KinesisVideoSdpObserver implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
}
