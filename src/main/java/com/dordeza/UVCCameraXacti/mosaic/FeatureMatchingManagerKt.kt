/*
 * Top-level constant set to 10, reached from Java as FeatureMatchingManagerKt.skipFrameCountMax.
 */
@file:JvmName("FeatureMatchingManagerKt")

package com.dordeza.UVCCameraXacti.mosaic

const val skipFrameCountMax = 10
