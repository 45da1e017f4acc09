/*
 * Adds callbacks to FirmwareUpdateProcedure.Listener through which an update run reports its
 * status, its progress, its final success or failure, and the newest version.
 */
package com.dordeza.UVCCameraXacti.utils

interface IFirmwareUpdateProcedure : FirmwareUpdateProcedure.Listener {
        fun onStatusChanged(status: FirmwareUpdateProcedure.Status)

        fun onUpdateProgress(completionRate: Double)

        fun onFwupSucceeded()

        fun onFwupFailed(reason: FirmwareUpdateProcedure.Reason)

        /**
         * Reports the latest firmware version.
         *
         * @param [version] Latest firmware version.
         */
        fun onLatestVersionReceived(version: Double)
}
