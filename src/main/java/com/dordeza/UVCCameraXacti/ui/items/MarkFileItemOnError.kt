/*
 * Realm transaction body that flags one file item as failed and sets its upload progress back to
 * zero; writes to a managed Realm object need an open write transaction, so it runs inside one.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus

import io.realm.Realm

/**
 * Update FileItemObject, assign OnError status to it and reset its upload progress
 */
class MarkFileItemOnError(
    private val fio: FileItemObject,
): (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        fio.statusEnum = FileItemObjectStatus.OnError
        fio.uploadProgress = 0
    }
}
