/*
 * Reconnect task that calls StartWebRtcReconnect when either automatic WebRTC or automatic
 * live-and-VOD connection is enabled. It may then schedule itself again.
 */
package com.dordeza.UVCCameraXacti.view;

import com.dordeza.UVCCameraXacti.utils.LogUtil;

class LiveViewActivity$56 implements Runnable {
    final LiveViewActivity activity;
    final long delay;

    LiveViewActivity$56(final LiveViewActivity activity, final long delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    public void run() {
        final Boolean startAutoWebRtcConnect = this.activity.isStartAutoWebRtcConnect();
        final Boolean startAutoLiveAndVodConnect = this.activity.isStartAutoLiveAndVodConnect();
        LogUtil.i("LiveViewActivity", "setReconnectTimer delay : " + this.delay + ", isAutoWebRtc : " + startAutoWebRtcConnect + ", isAutoLiveAndVod : " + startAutoLiveAndVodConnect);
        if (startAutoWebRtcConnect || startAutoLiveAndVodConnect) {
            this.activity.StartWebRtcReconnect();
            // Only delays of 420000 or 5000 repeat, and only while isWebRtcConnect is set. A task
            // built with 10000, for example, runs only once.
            if ((this.delay == 420000L || this.delay == 5000L) && this.activity.isWebRtcConnect) {
                this.activity.setReconnectTimer(this.delay);
            }
        }
    }
}
