/*
 * Pairs an organization's numeric id with its display name.
 */
package com.dordeza.UVCCameraXacti.ui.organization

data class SwitchOrganizationData(
    val id: Int,
    val name: String
)
