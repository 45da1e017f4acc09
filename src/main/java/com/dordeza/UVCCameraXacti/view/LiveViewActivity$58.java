/*
 * Timer task that dismisses the given confirmation dialog when its Timer fires. The activity
 * reference is held alongside the dialog.
 */
package com.dordeza.UVCCameraXacti.view;

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;

import java.util.TimerTask;

class LiveViewActivity$58 extends TimerTask {
    final LiveViewActivity activity;
    final ConfirmDialog confirmRtmpEndMessage;

    LiveViewActivity$58(final LiveViewActivity activity, final ConfirmDialog confirmRtmpEndMessage) {
        this.activity = activity;
        this.confirmRtmpEndMessage = confirmRtmpEndMessage;
    }

    @Override
    public void run() {
        this.confirmRtmpEndMessage.dismiss();
    }
}
