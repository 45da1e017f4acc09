package com.dordeza.UVCCameraXacti.data.camera

/**
 * Model string with default MenuItems, plus a version map that, unlike ModelDefault's, may be
 * null.
 */
class ModelMenu (
    val model: String,
    val default: MenuItems,
    val version: Map<String, MenuItems>?
)
