/*
 * Keeps three process-wide maps of file items keyed by name; removeItemFromMaps drops one name
 * from all of them, ignoring maps lacking it.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.data.model.FileItemObject

object BulkUploadAndDeleteManager {
    var selectedItemsMap = mutableMapOf<String, FileItemObject>()
    var unUploadedItemsMap = mutableMapOf<String, FileItemObject>()
    var uploadedItemsMap = mutableMapOf<String, FileItemObject>()

    fun removeItemFromMaps(name: String?) {
        selectedItemsMap.remove(name)
        uploadedItemsMap.remove(name)
        unUploadedItemsMap.remove(name)
    }
}
