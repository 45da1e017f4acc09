/*
 * Runs a caller-supplied operation on each stored FileItemObject whose key is listed, using one
 * Realm transaction per batch of keys, then notifies the activity on the main thread. Keys with no
 * matching object are skipped.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.utils.LogUtil
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * With 120 keys and batchSize 50, three transactions run, covering 50, 50 and 20 keys; chunked
 * rejects a batchSize below 1.
 */
suspend fun runBulkOperation(keys: List<String>, batchSize: Int, operation: (FileItemObject, Realm) -> Unit, activity: ItemCtrlActivity) {
    val startTime = System.currentTimeMillis()

    val localRealm = Realm.getDefaultInstance()
    try {
        // One transaction per batch of keys
        keys.chunked(batchSize).forEach { batch ->
            localRealm.safeExecuteTransaction { realm ->
                batch.forEach { key ->
                    realm.where(FileItemObject::class.java).equalTo("key", key).findFirst()?.let { item ->
                        operation(item, realm)
                    }
                }
            }
        }
    } catch (e: Exception) {
        // An exception ends the remaining batches, but batches already committed stay, and the
        // finish callback still runs.
        LogUtil.e("ItemCtrlActivity", "performBulkOperation: Error = ${e.message}")
    } finally {
        localRealm.close()
    }

    val endTime = System.currentTimeMillis()
    LogUtil.d("ItemCtrlActivity", "performBulkOperation: Finished processing ${keys.size} items in ${endTime - startTime} ms")

    withContext(Dispatchers.Main) {
        activity.refreshUI()
    }
}
