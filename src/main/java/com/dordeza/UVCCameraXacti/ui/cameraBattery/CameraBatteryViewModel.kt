/*
 * Polls the camera for its battery level and publishes that level through LiveData.
 * startCheckBattery launches the polling loop in the ViewModel scope and keeps its Job so
 * stopCheckBattery can cancel it. The loop also ends by itself after two failures in a row, and
 * clearing the ViewModel cancels it.
 */
package com.dordeza.UVCCameraXacti.ui.cameraBattery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dordeza.UVCCameraXacti.Xaccma.XaccmaArgument
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("SpellCheckingInspection")
class CameraBatteryViewModel(private val xaccma: Xaccma) : ViewModel() {
    private val TAG = "CameraBatteryViewModel"
    private var DEBUG = false

    private var batteryCheckJob: Job? = null

    private val _cameraBattery = MutableLiveData<CameraBatteryStatus>()
    val cameraBattery: LiveData<CameraBatteryStatus> = _cameraBattery

    fun startCheckBattery() {
        if (DEBUG) LogUtil.d(TAG, "StartCheckBattery")

        batteryCheckJob = viewModelScope.launch(Dispatchers.IO) {
            if (DEBUG) LogUtil.d(TAG, "viewModelScope / Dispatchers.IO")

            // The loop runs on the main dispatcher because it assigns LiveData.value directly,
            // which must happen on the main thread. delay suspends the coroutine, so the thread is
            // not blocked.
            withContext(Dispatchers.Main) {
                // Poll every 30 s; stop after two consecutive failed requests
                var errorCount = 0
                while (errorCount < 2) {
                    val cameraResponse = xaccma.getCameraBatteryStatus(5000L)
                    if (cameraResponse.result == XaccmaResult.Success) {
                        cameraResponse.response?.filter { it.argument == XaccmaArgument.BatteryStatus }
                            ?.forEach { info ->

                                val status = info.value.toInt().toCameraBatteryStatus()
                                // Checking first means observers are only notified when the level
                                // actually changes.
                                if (_cameraBattery.value != status) {
                                    _cameraBattery.value = status
                                }
                            }
                        errorCount = 0
                    } else {
                        errorCount++
                    }
                    // The wait also follows a failure, so two straight failures end polling about
                    // 60 s after the first one, plus request time.
                    delay(30000)
                }
            }
        }
    }

    fun stopCheckBattery() {
        batteryCheckJob?.cancel()
    }
}
