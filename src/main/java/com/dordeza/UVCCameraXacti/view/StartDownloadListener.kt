/*
 * On OK, starts the firmware download with whatever call the shared Ref holds at click time; any
 * other status does nothing.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call

class StartDownloadListener(private val activity: CameraSettingMenuActivity, private val call: Ref.ObjectRef<Call<ResponseBody>>) :
    ConfirmDialog.DialogListener {

    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            activity.startDownlodingFw(call.element)
        }
    }
}
