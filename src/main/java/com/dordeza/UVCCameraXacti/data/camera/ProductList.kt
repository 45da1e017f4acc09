package com.dordeza.UVCCameraXacti.data.camera

/**
 * Wraps a list of ProductID entries so they can be held as one top-level object.
 */
class ProductList (
    val list: List<ProductID>
)
