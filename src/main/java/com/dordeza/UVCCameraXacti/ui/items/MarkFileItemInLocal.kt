/*
 * Realm transaction body that sets one file item's status to InLocal; writing a managed Realm
 * object needs an open write transaction.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus

import io.realm.Realm

/**
 * Update FileItemObject and assign InLocal status to it
 */
class MarkFileItemInLocal(
    private val obj: FileItemObject,
): (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        obj.statusEnum = FileItemObjectStatus.InLocal
    }
}
