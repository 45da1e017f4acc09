/*
 * A countdown that closes a ConfirmDialog once millisInFuture has elapsed, with ticks every 1000
 * ms that are ignored.
 */
package com.dordeza.UVCCameraXacti.view

import android.os.CountDownTimer

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class AutoDismissTimer(
    millisInFuture: Long,
    private val confirmAlertDialog: ConfirmDialog
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Tick event handling (left empty, as no action needed on tick)
    }

    override fun onFinish() {
        confirmAlertDialog.dismiss()
    }
}
