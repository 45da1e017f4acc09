/*
 * Runnable that sets isReconTimer before calling StartWebRtcConnect, so the flag is already set
 * when that connection starts.
 */
package com.dordeza.UVCCameraXacti.view;

class LiveViewActivity$53$1 implements Runnable {
    final LiveViewActivity$53 parent;

    LiveViewActivity$53$1(final LiveViewActivity$53 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.isReconTimer = true;
        this.parent.activity.StartWebRtcConnect();
    }
}
