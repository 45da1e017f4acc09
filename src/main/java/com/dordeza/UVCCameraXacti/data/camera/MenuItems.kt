/*
 * Maps string keys to MenuData, forming one menu set that ModelMenu holds as its default or for a
 * version.
 */
package com.dordeza.UVCCameraXacti.data.camera

class MenuItems (
    val item: Map<String, MenuData>
)
