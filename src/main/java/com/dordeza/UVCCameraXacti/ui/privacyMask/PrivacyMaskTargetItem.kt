/*
 * Room row of item_table, keyed by directory, so inserting a second item with the same directory
 * replaces it under the DAO's REPLACE insert.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "item_table")
data class PrivacyMaskTargetItem(
    @PrimaryKey val directory: String,
    val targetName: String,
    val descriptors: List<String> = emptyList(),
    val keyPoint: List<String> = emptyList(),
    val formatVersion: String = "1.0",
    val device: String = "Android",
    val cameraSetting: String = "",
    val rectF: List<String> = emptyList(),
)
