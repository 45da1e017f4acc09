/*
 * Connects the firmware update singleton to the UI through LiveData. start() needs camera
 * information for index 0 to exist. If it does, start() registers a listener and then starts the
 * update. Status, progress and the final result reach observers from the listener's callbacks.
 * cancel() and isRunning() read and act on the same singleton, so the update state is kept there
 * and not in this ViewModel.
 */
package com.dordeza.UVCCameraXacti.ui.firmwareUpdate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure
import com.dordeza.UVCCameraXacti.utils.IFirmwareUpdateProcedure
import com.dordeza.UVCCameraXacti.utils.LogUtil

class FirmwareUpdateViewModel: ViewModel(){
    private val TAG = "FirmwareUpdateViewModel"
    private var DEBUG = false

    private val _progress = MutableLiveData<Double>()
    val progress: LiveData<Double> = _progress

    private val _status = MutableLiveData<FirmwareUpdateProcedure.Status>()
    val status: LiveData<FirmwareUpdateProcedure.Status> = _status

    /**
     * Carries both outcomes: Succeeded on success, or the failure reason.
     */
    private val _resultReason = MutableLiveData<FirmwareUpdateProcedure.Reason>()
    val resultReason: LiveData<FirmwareUpdateProcedure.Reason> = _resultReason

    fun start(){
        LogUtil.i(TAG, "FirmwareUpdate start()")
        // Without camera info for index 0, start returns with no listener set and no update begun.
        CameraInformation.getInstance().getCameraInfo(0) ?: return

        // The listener is set before start() so that no early event is missed.
        FirmwareUpdateProcedure.getInstance().setEventListener(object : IFirmwareUpdateProcedure {
            override fun onStatusChanged(status: FirmwareUpdateProcedure.Status) {
                if (DEBUG)LogUtil.v(TAG, "onStatusChanged status:" + status)
                // postValue lets callbacks from any thread update observers on the main thread,
                // but values posted before delivery collapse to the latest one.
                _status.postValue(status)
            }
            // The received version is only logged when debugging and is not exposed.
            override fun onLatestVersionReceived(version: Double) {
                if (DEBUG)LogUtil.v(TAG, "FirmwareUpdate onLatestVersionReceived")
            }
            override fun onUpdateProgress(completionRate: Double) {
                _progress.postValue(completionRate)
            }

            override fun onFwupSucceeded() {
                LogUtil.i(TAG, "FirmwareUpdate Succeeded")
                _resultReason.postValue(FirmwareUpdateProcedure.Reason.Succeeded)
            }

            override fun onFwupFailed(reason: FirmwareUpdateProcedure.Reason) {
                LogUtil.i(TAG, "onFwupFailed reason:" + reason)
                _resultReason.postValue(reason)
            }
        })
        FirmwareUpdateProcedure.getInstance().start()
    }
    fun cancel(){
        LogUtil.i(TAG, "FirmwareUpdate cancel()")
        FirmwareUpdateProcedure.getInstance().cancel()
    }
    fun isRunning():Boolean{
        return FirmwareUpdateProcedure.getInstance().isRunning()
    }
}
