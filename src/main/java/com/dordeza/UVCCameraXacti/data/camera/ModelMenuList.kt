package com.dordeza.UVCCameraXacti.data.camera

/**
 * Wraps a list of ModelMenu entries so they can be held as one top-level object.
 */
class ModelMenuList (
    val list: List<ModelMenu>
)
