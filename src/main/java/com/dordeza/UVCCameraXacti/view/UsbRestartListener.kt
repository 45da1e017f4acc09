/*
 * Handles the USB restart prompt: on OK the alert is hidden and the app restarts one second later.
 */
package com.dordeza.UVCCameraXacti.view

import android.os.Handler
import android.os.Looper

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class UsbRestartListener (private val activity: CameraSettingMenuActivity) : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
                activity.invisibleAlertDialog()
                // The handler runs on the main looper, giving the hidden dialog a 1000 ms pause
                // before restartApp is called on the UI thread.
                val timerResetViewModel = Handler(Looper.getMainLooper())
                timerResetViewModel.postDelayed({
                    activity.restartApp()
                }, 1000)
            }
            else -> {
                // Handle other status values if needed
            }
        }
    }
}
