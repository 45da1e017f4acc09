/*
 * Firmware upload callback that writes "success" or "failure" into a shared string reference for
 * its caller to read. It logs progress and results only when the activity's DEBUG flag is set.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.utils.LogUtil
import kotlin.jvm.internal.Ref

internal class SaveToDiskUploadCallback(
    private val activity: CameraSettingMenuActivity,
    private val uploadFlag: Ref.ObjectRef<String>
) :
    Xaccma.FirmwareUploadCallback {

    override fun onProgress(progress: Int) {

        if (activity.DEBUG) {

            // The logged figure is progress plus 51, so a callback progress of 10 prints 61.0 %.
            LogUtil.d(activity.TAG, "Upload progress onProgress: ${51f + progress} %")
        }
    }

    override fun onSuccess(response: String) {

        uploadFlag.element = "success"

        if (activity.DEBUG) {

            LogUtil.d(activity.TAG, "Upload success: $response")
        }
    }

    override fun onFailure(errorMessage: String) {

        uploadFlag.element = "failure"

        if (activity.DEBUG) {

            LogUtil.d(activity.TAG, "Firmware upload failed: $errorMessage")
        }
    }
}
