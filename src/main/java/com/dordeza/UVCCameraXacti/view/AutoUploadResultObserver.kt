/*
 * Extension on the settings activity that watches the item view model's upload results and reacts
 * to each one: a toast for bad-request or unauthorized errors, a one-file retry for other failures
 * that were not cancellations, and on success it removes the file from the shared auto-upload list
 * and saves that list.
 */
package com.dordeza.UVCCameraXacti.view

import androidx.lifecycle.Observer
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects

suspend fun AppSettingMenuActivity.observeUploadResult(){
        // itemCtrlViewModel must be set before this runs or the !! throws; the observer is bound
        // to the activity's lifecycle.
        itemCtrlViewModel!!.uploadResult.observe(this, Observer { result ->
            result ?: return@Observer
            if ((result.error?.exception is BadRequestException)) {
                val errorsFileUploadFailed =
                    getString(R.string.errors_item_upload_failed)
                showToast(errorsFileUploadFailed)
            } else if((result.error?.exception is UnauthorizedException)){
                val errorUnauthorizedUpload =
                    getString(R.string.items_unauthorized_upload)
                showToast(errorUnauthorizedUpload)
            } else {
                // Upload failed (not canceled): retry the file.
                if (result.error?.exception?.message != "Canceled") {
                    result.error?.let {
                        autoUploadService?.retryOneFileUpload(it.fileName)
                    }
                }
            }
            // Save item list after upload finished.
            result.success?.let {success ->
                UploadObjects.autoUploadFilesList.remove(success.name)
                saveAutoUploadList(UploadObjects.autoUploadFilesList)
            }
        })
}
