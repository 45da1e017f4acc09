package com.dordeza.UVCCameraXacti.data.camera

/**
 * A model string, its Default, and a map from version strings to their own Default values.
 */
class ModelDefault (
    val model: String,
    val default: Default,
    val version: Map<String, Default>
)
