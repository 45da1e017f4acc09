/*
 * Holds the array key and the per-entry name and id keys that OrganizationGroup reads.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

data class JsonOrganizationType(
    val arrayName: String,
    val NameStr: String,
    val idStr: String,
)
