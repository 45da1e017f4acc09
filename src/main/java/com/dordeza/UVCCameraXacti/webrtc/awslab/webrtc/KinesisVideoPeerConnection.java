/*
 * PeerConnection.Observer for the connection with one remote client; its callbacks do nothing and
 * subclasses override the ones they need.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.webrtc;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public class KinesisVideoPeerConnection implements PeerConnection.Observer {

    private final String senderClientId;

    public KinesisVideoPeerConnection(String senderClientId) {
        this.senderClientId = senderClientId;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    /**
     * State changes such as DISCONNECTED or FAILED arrive here. With this empty body nothing
     * reacts to them unless a subclass overrides it.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    /**
     * Each locally gathered candidate is reported here. The remote client learns of it only if a
     * subclass forwards it, for example as an ICE_CANDIDATE message.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    /**
     * A data channel opened by the remote side is handed over here, and unless this is overridden
     * no observer is registered on it.
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
