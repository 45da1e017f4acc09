/*
 * Result callback for the frame rate change made when wireless settings are updated. A failure is
 * only logged. Success stops a running RTSP view, reconnects the wireless camera with
 * WirelessCameraConnect(1000) and resets safeModeState to NONE.
 */
package com.dordeza.UVCCameraXacti.view;

import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.utils.LogUtil;

class LiveViewActivity$66$1 implements Xaccma.ResultCallback {
    final LiveViewActivity$66 parent;

    LiveViewActivity$66$1(final LiveViewActivity$66 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final XaccmaResult xaccmaResult) {
        if (xaccmaResult != XaccmaResult.Success) {
            LogUtil.e("LiveViewActivity", "updateWirelessSettings Failed to set video frame rate: " + xaccmaResult);
            return;
        }
        if (this.parent.activity.binding.rtspView.isStarted()) {
            this.parent.activity.binding.rtspView.stop();
        }
        this.parent.activity.WirelessCameraConnect(1000);
        // On failure safeModeState stays unchanged, because the method returns before this line.
        this.parent.activity.safeModeState = LiveViewActivity.SafeModeState.NONE;
    }
}
