package com.dordeza.UVCCameraXacti.data.camera

/**
 * Wraps a list of ModelDefault entries so they can be held as one top-level object.
 */
class ModelList (
    val list: List<ModelDefault>
)
