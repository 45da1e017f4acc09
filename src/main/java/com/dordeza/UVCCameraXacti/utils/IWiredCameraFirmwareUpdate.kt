/*
 * Adds callbacks to WiredCameraFirmwareUpdate.Listener for connection checks, progress, completion
 * and error messages.
 */
package com.dordeza.UVCCameraXacti.utils

interface IWiredCameraFirmwareUpdate : WiredCameraFirmwareUpdate.Listener {
        fun onCheckDeviceConnection(): Boolean

        fun onUpdateProgress(completionRate: Double)

        fun onUpdateFinish()

        fun onErrorNotice(message: String)
}
