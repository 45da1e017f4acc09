/*
 * Runs when the firmware update ends. It removes the saved firmware file and reports either
 * Canceled or Finish. The result depends on the procedure's flags, not on the throwable it
 * receives. For a two-stage update, it saves FirstStep = true in CameraSettings. After a completed
 * upload, it waits until another thread sets isUVCDeviceDetect, for at most COMPLETE_TIMEOUT_TIME,
 * then stops progress and reports 100 before Finish. The USB receiver is unregistered on both paths.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import kotlin.jvm.internal.Ref

class FirmwareUpdateStartCallback(
    private val saveFile: Ref.ObjectRef<File?>,
    private val procedure: FirmwareUpdateProcedure,
    private val usbEventHandler: UsbEventHandler
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        saveFile.element?.let { file ->
            if (file.exists()) {
                file.delete()
            }
        }
        if (procedure.isCanceled) {
            procedure.statusChangeEventSend(FirmwareUpdateProcedure.Status.Canceled)
        } else {
            if (FirmwareUpdateProcedure.isCheckTwoStageUpdate) {
                val prefs: SharedPreferences = procedure.appContext.getSharedPreferences("CameraSettings", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.putBoolean("FirstStep", true)
                editor.apply()
            }
            if (FirmwareUpdateProcedure.isFwUploadComplete) {
                // Polls every 100 ms, blocking the calling thread until the flag is set elsewhere
                // or COMPLETE_TIMEOUT_TIME has passed.
                val waitStart = System.currentTimeMillis()
                while (!procedure.isUVCDeviceDetect
                    && System.currentTimeMillis() - waitStart < FirmwareUpdateProcedure.COMPLETE_TIMEOUT_TIME) {
                    Thread.sleep(100)
                }
                WiredCameraFirmwareUpdate.getInstance().stopProgress()
                procedure.listener?.onUpdateProgress(100.0)
            }
            procedure.statusChangeEventSend(FirmwareUpdateProcedure.Status.Finish)
        }
        usbEventHandler.unregisterReceiver()
    }
}
