/*
 * Caches whether OpenCVLoader.initDebug succeeded so later calls skip loading. A failure leaves
 * the flag false, so the next call tries again.
 */
package com.dordeza.UVCCameraXacti.utils

import org.opencv.android.OpenCVLoader

object OpenCVLoaderManager {
    private var isInitialized = false

    fun initOpenCV(): Boolean {
        if (!isInitialized) {
            // Returns true only when the native library loaded.
            isInitialized = OpenCVLoader.initDebug()
            if (isInitialized) {
                println("OpenCV initialized successfully")
            } else {
                println("Failed to initialize OpenCV")
                return false
            }
        } else {
            println("OpenCV is already initialized")
        }
        return true
    }

    fun getIsInitialized(): Boolean {
        return isInitialized
    }
}
