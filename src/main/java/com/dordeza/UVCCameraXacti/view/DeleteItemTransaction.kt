/*
 * Realm transaction body that removes a file's database record and then the file on disk; it must
 * run inside a Realm write transaction.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import io.realm.Realm
import java.io.File

class DeleteItemTransaction(val deleteItemObject: FileItemObject?,
                            private val file: File): (Realm) -> Unit{
    override fun invoke(realm: Realm) {
        deleteItemObject?.let { deleteObject ->
            // If deleteObject is existing in Uploading List, Cancel to upload.
            if (deleteObject.status == "Uploading") {
                deleteObject.statusEnum = FileItemObjectStatus.Canceling
                deleteObject.uploadSelectDateString = ""
                deleteObject.uploadProgress = 0
            }
            // This line runs only when deleteItemObject is non-null.
            deleteObject.deleteFromRealm()
        }
        // delete the file.
        file.delete()
    }
}
