/*
 * Adapts wired firmware-update events to the procedure. Connection checks read its MSC detection
 * flag, and errors become a Failure in the shared result reference. Progress goes to its listener
 * on the main thread, and finishing sets the static upload-complete flag.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.data.model.FirmwareUpdateResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

class WiredFirmwareUpdateCallback(
    private val procedure: FirmwareUpdateProcedure,
    private val result: Ref.ObjectRef<FirmwareUpdateResult<Any>>
) : IWiredCameraFirmwareUpdate {
    override fun onCheckDeviceConnection(): Boolean {
        return procedure.isMSCDeviceDetect // return false when device removed
    }

    override fun onErrorNotice(message: String) {
        if (FirmwareUpdateProcedure.DEBUG) {
            LogUtil.e("FirmwareUpdateProcedure", message)
        }

        result.element = FirmwareUpdateResult.Failure(message)
    }

    override fun onUpdateProgress(completionRate: Double) {
        // Each progress event launches a new main-dispatcher coroutine, so the listener runs on
        // the main thread whatever thread reports progress.
        CoroutineScope(Dispatchers.Main).launch {
            if (FirmwareUpdateProcedure.DEBUG) {
                LogUtil.d("FirmwareUpdateProcedure", "UpdateProgress:${completionRate}")
            }

            procedure.listener?.onUpdateProgress(completionRate)
        }

    }

    override fun onUpdateFinish() {
        if (FirmwareUpdateProcedure.DEBUG) {
            LogUtil.d("FirmwareUpdateProcedure", "onUpdateFinish")
        }

        FirmwareUpdateProcedure.isFwUploadComplete = true
    }
}
