/*
 * Room entity for one stored item, linking an item name to a camera serial, a user ID and a
 * nullable organization ID.
 */
package com.dordeza.UVCCameraXacti.ui.items.item_information

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ItemInformation (

    @ColumnInfo(name = "itemName")
    var itemName: String,

    @ColumnInfo(name = "cameraID")
    var cameraSerial: String,

    @ColumnInfo(name = "userID")
    var userID: String,

    @ColumnInfo(name = "oID")
    var organizationId: Int?
) {
    /**
     * Left at zero before insert so Room assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Long = 0
}
