/*
 * Realm transaction body that sets the InLocal status on every item of an already fetched result
 * set; each item is written in place.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus

import io.realm.Realm
import io.realm.RealmResults

/**
 * Class to mark every item in the provided results as InLocal
 */
class MarkAllItemsInLocal(
    private val t: RealmResults<FileItemObject>,
): (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        // An empty result set changes nothing.
        t.forEach {
            it.statusEnum = FileItemObjectStatus.InLocal
        }
    }
}
