/*
 * Immutable menu entry made of a default string and the list of string options beside it.
 */
package com.dordeza.UVCCameraXacti.data.camera

class MenuData (
    val item: String,
    val menuList: List<String>
)
