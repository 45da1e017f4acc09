/*
 * Room row of item_feature_table holding a directory's descriptors, key points and rect, each as
 * one string.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "item_feature_table")
data class PrivacyMaskFeatureData (
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val directory: String,
    val descriptors: String,
    val keyPoint: String,
    val rectF: String,
)
