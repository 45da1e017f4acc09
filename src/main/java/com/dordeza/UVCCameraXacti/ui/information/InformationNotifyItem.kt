/*
 * Defines the Room row for one information notification, stored in information_notify_table.
 */
package com.dordeza.UVCCameraXacti.ui.information

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id 0, Room generates the key on insert. isShow is stored as 0 or 1 in is_show, and it
 * starts as not shown.
 */
@Entity(tableName = "information_notify_table")
data class InformationNotifyItem(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    val version: String, val language: String, val category: String, val date: String,
    val title: String, val type: String, val message: String, val link: String,
    val app: String, val appVer: String, val cameraVer: String,
    val cameraModel: String, val hash: String, val expire: String,
    @ColumnInfo(name = "is_show", defaultValue = "0") var isShow: Boolean = false
)
