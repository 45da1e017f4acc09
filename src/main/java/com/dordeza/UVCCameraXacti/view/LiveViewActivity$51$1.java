/*
 * Result callback for setting the video frame rate. A failure is logged and nothing else happens.
 * On success a running RTSP view is stopped, and the wireless camera connection is started again
 * with WirelessCameraConnect(1000).
 */
package com.dordeza.UVCCameraXacti.view;

import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.utils.LogUtil;

class LiveViewActivity$51$1 implements Xaccma.ResultCallback {
    final LiveViewActivity$51 parent;

    LiveViewActivity$51$1(final LiveViewActivity$51 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final XaccmaResult xaccmaResult) {
        if (xaccmaResult != XaccmaResult.Success) {
            LogUtil.e("LiveViewActivity", "RtspStart Failed to set video frame rate: " + xaccmaResult);
            return;
        }
        if (this.parent.activity.binding.rtspView.isStarted()) {
            this.parent.activity.binding.rtspView.stop();
        }
        this.parent.activity.WirelessCameraConnect(1000);
    }
}
