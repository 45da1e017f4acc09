/*
 * Resets the camera to its initial settings once the user confirms a dialog. On OK it shows a
 * progress alert and starts a coroutine in the given scope. That coroutine calls the shared
 * xaccma's initialCameraSetting with a 10000 ms timeout. It then returns to the UI thread to hide
 * the alert. On success it reloads the settings and the passed menu list; on failure it treats the
 * camera as disconnected.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InitialCameraSettingListener(private val activity: CameraSettingMenuActivity, private val scope: CoroutineScope, private val cameraSettingMenuList: MutableList<CameraSettingMenuActivity.CamSettingMenu>)
    : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when(status){
            ConfirmDialog.ConfirmStatus.OK -> {
                // The alert is shown before the launch so it covers the whole call, and both
                // outcomes below hide it again.
                activity.showAlertDialog()
                    scope.launch {
                        LogUtil.i(activity.TAG, "Xaccma.initialCameraSetting")
                        val result = CameraSettingMenuActivity.xaccma.initialCameraSetting(10000L).result
                        // The coroutine's dispatcher is set by the caller's scope, so view changes
                        // are posted to the main thread explicitly.
                        activity.runOnUiThread {
                            activity.invisibleAlertDialog()
                            if (result == XaccmaResult.Success) {
                                LogUtil.i(activity.TAG, "result Success.")
                                activity.setCameraSettingWithXaccma()
                                // The settings are pulled from Xaccma first, so the list is
                                // rebuilt from the freshly reset values.
                                activity.setSettingList(cameraSettingMenuList)
                            } else {
                                LogUtil.i(activity.TAG, "result Error=" + result.ordinal)
                                activity.cameraDisconnected()
                            }
                        }
                    }
            }
            else -> {}
        }
    }
}
