/*
 * Handles OK or cancel on the waiting-for-update dialog. OK moves the status to WaitingUpdate and
 * launches showStartUpdateReconfirm in the given scope, passing on the shared call holder; cancel
 * hides the alert and clears the update flags.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * show ConfirmDialog
 */
class WaitingUpdateListener(
    private val activity: CameraSettingMenuActivity,
    private val scope: CoroutineScope,
    private val call: Ref.ObjectRef<Call<ResponseBody>>
) : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            // check UVC camera presence
            if (!activity.isUvcDeviceDetect && activity.isUVC) {
                // A missing UVC device ends the update here, before the status changes.
                activity.disconnectUVCDevice(null)
                activity.isFirmupProc = false
                return
            }

            activity.mStatus = CameraSettingMenuActivity.Status.WaitingUpdate

            scope.launch {
                showStartUpdateReconfirm(activity, call)
            }
        } else {
            activity.invisibleAlertDialog()
            activity.isFirmupProc = false
            activity.setFirstStepState(false)
        }
    }
}
