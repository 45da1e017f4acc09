/*
 * One batch of a bulk operation: fetches in a single IN query every FileItemObject whose name is
 * in the batch and applies the operation to each, passing the transaction Realm so the operation
 * can write.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.utils.LogUtil

import io.realm.Realm

/**
 * Transaction block that queries the Realm objects whose names are in the given batch
 * and applies the given operation to each of them
 */
class BulkBatchProcessor (
    private val batch: List<String>,
    private val operation: (FileItemObject, Realm) -> Unit,
): (Realm) -> Unit {
    override fun invoke(transactionRealm: Realm) {
        // Names with no stored item are skipped and duplicate names match once, so the logged
        // count can be smaller than the batch size.
        val fileObjects = transactionRealm.where(FileItemObject::class.java)
            .`in`("name", batch.toTypedArray())
            .findAll()

        LogUtil.d(
            "ItemCtrlActivity",
            "performBulkOperation: " +
                    "Retrieved ${fileObjects.size} items in current batch"
        )

        fileObjects.forEach { fio ->
            LogUtil.d("ItemCtrlActivity", "performBulkOperation: Processing item = ${fio.name}")

            operation.invoke(fio, transactionRealm)
        }
    }
}
