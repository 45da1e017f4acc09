/*
 * Shows the two-option dialog asking the user to confirm starting the firmware update. Its buttons
 * are wired to ConfirmPermissionListener, which continues or cancels the update using the same
 * shared call holder.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call

fun showStartUpdateReconfirm(activity: CameraSettingMenuActivity, call: Ref.ObjectRef<Call<ResponseBody>>) {
    // show comfirm dialog
    val alertMessage = activity.getString(R.string.settings_fwup_start_updating)
    val strOKOption = activity.getString(R.string.settings_fwup_start_updating_update)
    val strCancelOption = activity.getString(R.string.settings_fwup_start_updating_cancel)
    // The delay argument is DELAY_TIME only while isSecondStepUploading is true, and -1 otherwise.
    val fragment = ConfirmDialog.create(
        alertMessage,
        strOKOption,
        strCancelOption,
        null,
        null,
        ConfirmDialog.DialogType.TWO_OPTIONS,
        if (activity.isSecondStepUploading) CameraSettingMenuActivity.DELAY_TIME else -1,
        "", "",
        0, false
    )
    // Not cancelable, so the flow only proceeds through one of the two buttons.
    fragment.isCancelable = false
    fragment.setClickListener(ConfirmPermissionListener(activity, call))
    if (activity.DEBUG) LogUtil.i(activity.TAG, "Confirm Dialog show : ${activity.getString(R.string.settings_fwup_start_updating)}")
    fragment.show(activity.supportFragmentManager, "FirmwareUpdateStartReconfirmFragment")
}
