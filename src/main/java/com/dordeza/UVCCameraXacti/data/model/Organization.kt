/*
 * Holds an organization's two identifiers, its name, its quota and its total item file size.
 */
package com.dordeza.UVCCameraXacti.data.model

data class Organization (
    val id: Int,
    val oid: String,
    val name: String,
    val quota: Long,
    val item_filesize_total: Long
)
