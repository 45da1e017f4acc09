/*
 * Runs one upload on the IO dispatcher and mirrors its progress and outcome into three places: the
 * Realm FileItemObject whose name equals the tag, app-wide upload state, and the uploadResult
 * LiveData. Before the transfer, upload marks uploading as active and the remote status as
 * PROCESSING. Each throttled progress callback writes Uploading status and the percentage to the
 * stored item. On success the item becomes Uploaded and is then either deleted or recorded as
 * uploaded. On error the exception message decides whether the item becomes Uploaded, stays
 * unchanged or becomes OnError. Finally the flags return to idle and STOPPED, and the Realm opened
 * for the outcome is closed.
 */
package com.dordeza.UVCCameraXacti.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.data.model.UploadItemError
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.BulkUploadAndDeleteManager
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.ui.items.UploadResult
import com.dordeza.UVCCameraXacti.ui.items.UploadingState
import com.dordeza.UVCCameraXacti.utils.DateUtils
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper

import io.realm.Realm
import io.realm.exceptions.RealmException

import java.io.File
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads files through the data source and keeps the stored item state and upload result in sync.
 */

class UploadRepository(val dataSource: UploadDataSource) {


    /**
     * Written with postValue from the IO dispatcher, so observers see only the latest value if
     * several are posted before the main thread runs.
     */
    internal val _uploadResult = MutableLiveData<UploadResult>()
    val uploadResult: LiveData<UploadResult> = _uploadResult
    /**
     * Set inside the error transaction and checked right after it, which keeps the
     * network-unstable report outside the Realm write.
     */
    internal var shouldSetNetworkUnstable = false

    companion object {
        /**
         * debug
         */
        private const val TAG = "UploadRepository"
    }

    /**
     * tag must equal a FileItemObject name. If none matches, the safe calls skip every Realm write
     * while results are still posted.
     */
    suspend fun upload(token: String, mediaFile: File, infFile: File, tag: String) {
        LogUtil.i(TAG,"upload start: $tag")

        UploadingState.isUploading = true
        RemoteControlHelper.getInstance().fileUploadStatus = RemoteControlHelper.FileUploadStatus.PROCESSING

        try {
        withContext(Dispatchers.IO) {
            // The stored item is looked up again on every progress callback, at most about once
            // per second given the data source's throttling.
            val result = dataSource.upload(token, mediaFile, infFile, tag) { progress ->
                Realm.getDefaultInstance().use { realm ->
                val fileItemObject = realm.where(FileItemObject::class.java).equalTo("name", tag).findFirst()

                // A RealmException is only logged. Any other exception posts an error result named
                // "error", but the transfer keeps going.
                try {
                    realm.safeExecuteTransaction {
                        fileItemObject?.statusEnum = FileItemObjectStatus.Uploading
                        fileItemObject?.uploadProgress = progress
                    }
                } catch (e: RealmException) {
                    LogUtil.e("UploadRepository", "RealmException: ${e.message}")
                } catch (e: Exception) {
                    LogUtil.e("UploadRepository", "Exception: ${e.message}")
                    _uploadResult.postValue(
                        UploadResult(
                            error = UploadItemError(
                                "error"  ,
                                R.string.settings_login_message_error,
                                e
                            )
                        )
                    )
                }
                }
            }
            val realm = Realm.getDefaultInstance()
            try {
            when (result) {
                is ResultItem.Success -> {
                    LogUtil.i(TAG, "upload success.")

                    // update realm data
                    val fileItemObject =
                        realm.where(FileItemObject::class.java).equalTo("name", tag).findFirst()
                    // Clears the selection date, stamps the upload date and sets progress to 100,
                    // so the item reads as completed.
                    realm.safeExecuteTransaction {
                        fileItemObject?.statusEnum = FileItemObjectStatus.Uploaded
                        fileItemObject?.uploadSelectDateString = ""
                        fileItemObject?.uploadedDateString = DateUtils.formatString(Date())
                        fileItemObject?.uploadProgress = 100
                    }

                    // With auto delete on, the item leaves the manager maps and its uploaded file
                    // is deleted. Otherwise it is kept in uploadedItemsMap under its name.
                    if(UploadObjects.isAutoDeleteItem) {
                        if (fileItemObject != null) {
                            BulkUploadAndDeleteManager.removeItemFromMaps(fileItemObject.name)
                            UploadObjects.deleteUploadedFile(fileItemObject.name)
                        }
                    }else if (fileItemObject != null) {
                        BulkUploadAndDeleteManager.uploadedItemsMap[fileItemObject.name] = fileItemObject
                    }

                    // LiveData
                    _uploadResult.postValue(UploadResult(success = result.data))
                }
                is ResultItem.Error -> {
                    LogUtil.i(TAG, "upload error!")

                    // Posted before the stored item changes, so an observer may see the error
                    // while the row still shows Uploading.
                    _uploadResult.postValue(UploadResult(error = UploadItemError(result.fileName, R.string.settings_login_message_error, result.exception)))

                    // A null message becomes the text "null", which matches neither special case
                    // and so leads to OnError.
                    val error = result.exception.message.toString()
                    val fileItemObject =
                        realm.where(FileItemObject::class.java).equalTo("name", tag).findFirst()
                    if (fileItemObject != null) {

                        realm.safeExecuteTransaction {
                            // This message is treated as the file already being on the server and
                            // gets the same fields as a success. "Canceled" leaves the row
                            // untouched, including its Uploading status and last progress.
                            if (error == "Uploaded Item.") {
                                fileItemObject.statusEnum = FileItemObjectStatus.Uploaded
                                fileItemObject.uploadSelectDateString = ""
                                fileItemObject.uploadedDateString = DateUtils.formatString(Date())
                                fileItemObject.uploadProgress = 100
                            } else if (error == "Canceled"){
                                // nop
                            }else{
                                // Any other error resets progress to 0 and drops the name from the
                                // auto-upload and pending-upload collections.
                                fileItemObject.statusEnum = FileItemObjectStatus.OnError
                                fileItemObject.uploadProgress = 0

                                shouldSetNetworkUnstable = true
                                AutoUploadService.uploadedFiles.remove(fileItemObject.name)
                                ItemCtrlActivity.filesToUpload.remove(fileItemObject.name)

                            }
                        }
                    }
                    // Reports once per failed upload with the same token, then resets the flag so
                    // the next call starts clear.
                    if (shouldSetNetworkUnstable) {
                        UploadControlHelper.getInstance().setNetworkUnstable(token)
                        shouldSetNetworkUnstable = false
                    }

                }
            }
            } finally {
                // Close the Realm instance
                realm.close()
            }
        }
        } finally {
            // Runs after either branch, returning the shared upload state to idle and the remote
            // status to STOPPED.
            UploadingState.isUploading = false
            RemoteControlHelper.getInstance().fileUploadStatus = RemoteControlHelper.FileUploadStatus.STOPPED
        }
    }
}
