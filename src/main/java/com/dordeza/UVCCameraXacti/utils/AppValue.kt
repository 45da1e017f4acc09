/*
 * A companion function supplies the cloud API base address (system property uvccameraxacti.api.base).
 */
package com.dordeza.UVCCameraXacti.utils

class AppValue {
    companion object {
        fun endpoint(): String {
            return System.getProperty("uvccameraxacti.api.base", "https://api.camera-cloud.example")
        }
    }
}
