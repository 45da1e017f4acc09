/*
 * Handles the answer to the start-update reconfirmation. On OK it stops the update if a UVC camera
 * has gone missing. Otherwise, for UVC cameras it shows one last OK-only permission dialog, whose
 * StartDownloadListener then begins the download; for non-UVC connections it starts the download
 * at once. On cancel it hides the alert and resets the update flags.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Show ConfirmDialog
 */
class ConfirmPermissionListener(
    private val activity: CameraSettingMenuActivity,
    private val call: Ref.ObjectRef<Call<ResponseBody>>,
) : ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            // check UVC camera presence
            if (!activity.isUvcDeviceDetect && activity.isUVC) {
                // A UVC session whose device is no longer detected cannot be updated, so the
                // device is disconnected and the update abandoned.
                activity.disconnectUVCDevice(null)
                activity.isFirmupProc = false
                return
            }

            if (activity.isUVC) {
                activity.mStatus = CameraSettingMenuActivity.Status.LastConfirm
                val alertMessage = activity.getString(R.string.settings_fwup_permission_confirm)
                val fragment = ConfirmDialog.create(
                    alertMessage,
                    "OK",
                    null,
                    null,
                    null,
                    ConfirmDialog.DialogType.ONE_OPTION,
                    if (activity.isSecondStepUploading) CameraSettingMenuActivity.DELAY_TIME else -1,
                    "", "",
                    0, false
                )
                // Not cancelable, so a back press or an outside touch cannot dismiss it without a
                // button press.
                fragment.isCancelable = false
                fragment.setClickListener(StartDownloadListener(activity, call))
                if (activity.DEBUG) LogUtil.i(activity.TAG, "Confirm Dialog show : ${activity.getString(R.string.settings_fwup_permission_confirm)}")
                fragment.show(activity.supportFragmentManager, "ConfirmPermissionFragment")
            } else {
                activity.startDownlodingFw(call.element)
            }
        } else {
            if (activity.DEBUG) LogUtil.d(activity.TAG, "Firmware update dialog canceled")
            activity.invisibleAlertDialog()
            activity.isFirmupProc = false
            activity.setFirstStepState(false)
        }
    }
}
