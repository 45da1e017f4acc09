/*
 * Resets the application settings once the user confirms in a dialog. On OK it reads the saved UI
 * style before anything is reset, so the old value decides whether a restart is needed. It then
 * clears preferences, the file name prefix, the stabilizer offsets in both the camera config and
 * the offset controller, QR detection results and the QR-loaded flag.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Context
import com.dordeza.UVCCameraXacti.data.AppSetting
import com.dordeza.UVCCameraXacti.ui.cameraGimbal.XStabilizerOffsetController
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.FilenameConverter
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils
import com.dordeza.UVCCameraXacti.utils.SettingManager

class AppSettingInitConfirmListener(private val activity: AppSettingMenuActivity)
    : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when (status) {
            ConfirmDialog.ConfirmStatus.OK -> {
                LogUtil.i("AppSettingMenuActivity", "Execute application setting initialization.")
                val sp = activity.getSharedPreferences("appsettings", Context.MODE_PRIVATE)
                // A missing uistyle key defaults to STYLE1's ordinal, which leads to no restart.
                val isStyle = sp.getInt("uistyle", SettingManager.UiStyle.STYLE1.ordinal)
                var isNeedRestartApp = false
                if (isStyle != SettingManager.UiStyle.STYLE1.ordinal) {
                    isNeedRestartApp = true
                }
                AppSetting(activity).initializeAppPreferences()
                FilenameConverter.prefix = ""
                activity.updateMenuVisibleByCameraSelection()
                activity.mCameraConfigManager.xStabilizerPitchOffset = 0
                activity.mCameraConfigManager.xStablizerYawOffset = 0
                // The controller's live offsets are zeroed as well as the stored config values, so
                // both start from the same state.
                XStabilizerOffsetController.getInstance().mPitchOffset = 0
                XStabilizerOffsetController.getInstance().mYawOffset = 0
                QrCodeUtils.getInstance().detectResultsClear()
                synchronized(PrivateLoginServers) { PrivateLoginServers.isQrLoaded = false }
                // Reload the settings items.
                activity.updateSettings()
                // updateSettings has already run with the initial values; the restart, when
                // needed, is the last step.
                if (isNeedRestartApp) {
                    activity.restartApp()
                }

            }
            ConfirmDialog.ConfirmStatus.Cancel -> {
                // do nothing.
            }
            else -> {

            }
        }
    }
}
