// Stand-in for org.webrtc.RTCStatsCollectorCallback (Google WebRTC).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
