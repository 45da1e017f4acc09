/*
 * Saves the current camera settings once the user confirms a dialog. On OK it shows a progress
 * alert and launches a coroutine in the given scope. In wire mode it writes one value through the
 * camera helper, hides the alert and stops there. Otherwise it calls the shared xaccma's
 * saveCameraSetting with a 10000 ms timeout. It then returns to the UI thread, where it hides the
 * alert and calls cameraDisconnected on any non-Success result.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveCameraSettingListener(private val activity: CameraSettingMenuActivity, private val scope: CoroutineScope)
    : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        when(status){
            ConfirmDialog.ConfirmStatus.OK -> {
                activity.showAlertDialog()
                    scope.launch {
                        // Returning from the launch block here skips the Xaccma call, its result
                        // check and the disconnect handling entirely.
                        if (activity.isWireMode()) {
                            LogUtil.i(activity.TAG, "WireMode saveCameraSetting")
                            activity.mCameraHelper.setModelValue(1073741840, 1)
                            activity.invisibleAlertDialog()
                            return@launch
                        }
                        LogUtil.i(activity.TAG, "Xaccma.saveCameraSetting")
                        // Waits for up to 10000 ms; any result other than Success, including a
                        // timeout, leads to the disconnect path.
                        val result = CameraSettingMenuActivity.xaccma.saveCameraSetting(10000L).result
                        activity.runOnUiThread {
                            activity.invisibleAlertDialog()
                            if (result == XaccmaResult.Success) {
                                LogUtil.i(activity.TAG, "result Success.")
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
