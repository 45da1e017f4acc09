/*
 * Resolves a vertical-resolution confirm dialog by forcing the camera configuration to a fixed
 * resolution through the settings activity.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.SettingManager

class VerticalResolutionConfirmListener(private val activity: AppSettingMenuActivity) : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        // Any answer switches to Full HD and restarts the app.
        activity.mCameraConfigManager.resolution = SettingManager.CameraResolution.FULL_HD.value
        // The resolution is written before the restart is requested.
        activity.restartApp()
    }
}
