/*
 * Countdown timer that closes the given confirmation dialog when it finishes. Ticks do nothing, so
 * only the total duration passed to the constructor matters.
 */
package com.dordeza.UVCCameraXacti.view;

import android.os.CountDownTimer;

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;

class LiveViewActivity$32 extends CountDownTimer {
    final LiveViewActivity activity;
    final ConfirmDialog confirmAlertDialog;

    LiveViewActivity$32(final LiveViewActivity activity, final long millisInFuture, final long countDownInterval, final ConfirmDialog confirmAlertDialog) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.confirmAlertDialog = confirmAlertDialog;
    }

    /**
     * Runs once after millisInFuture, unless the timer is cancelled first.
     */
    public void onFinish() {
        this.confirmAlertDialog.dismiss();
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
