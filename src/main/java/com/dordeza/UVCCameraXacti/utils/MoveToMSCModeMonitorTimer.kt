/*
 * Counts down 30 s in 1 s ticks, and each tick only logs. If the timer is never cancelled, expiry
 * marks the procedure's countdown as stopped and finishes the procedure with
 * DeviceConnectionError.
 */
package com.dordeza.UVCCameraXacti.utils

import android.os.CountDownTimer

private const val TAG = "FirmwareUpdateProcedure"

class MoveToMSCModeMonitorTimer(private val procedure: FirmwareUpdateProcedure) : CountDownTimer(30000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        if (FirmwareUpdateProcedure.DEBUG) LogUtil.d(TAG, "moveToMSCModeMonitorTimer onTick() isMscDeviceDetect : ${procedure.isMSCDeviceDetect}")
    }

    override fun onFinish() {
        if (FirmwareUpdateProcedure.DEBUG) LogUtil.d(TAG, "moveToMSCModeMonitorTimer onFinish()")
        procedure.isCountdownRunning = false
        procedure.processFinish(FirmwareUpdateProcedure.Reason.DeviceConnectionError)
    }
}
