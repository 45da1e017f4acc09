/*
 * Immutable two-level map from string keys to string keys to Default, with data-class structural
 * equality.
 */
package com.dordeza.UVCCameraXacti.data.camera

data class Model (
    val default: Map<String, Map<String, Default>>
)
