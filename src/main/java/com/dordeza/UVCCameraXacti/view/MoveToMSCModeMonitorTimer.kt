/*
 * Counts down 30 seconds, logging the detect flag each second. On finish it clears the activity's
 * countdown flag and, if no MSC device was detected, disconnects the UVC device.
 */
package com.dordeza.UVCCameraXacti.view

import android.os.CountDownTimer

import com.dordeza.UVCCameraXacti.utils.LogUtil

class MoveToMSCModeMonitorTimer(private val activity : CameraSettingMenuActivity) : CountDownTimer(1000 * 30L, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.DEBUG) LogUtil.d(activity.TAG, "moveToMSCModeMonitorTimer onTick() isMscDeviceDetect : ${activity.isMscDeviceDetect}")
    }

    override fun onFinish() {
        if (activity.DEBUG) LogUtil.d(activity.TAG, "moveToMSCModeMonitorTimer onFinish()")
        activity.isCountdownRunning = false
        if (!activity.isMscDeviceDetect) {
            activity.disconnectUVCDevice(null)
        }
    }
}
