/*
 * A companion function supplies the fixed cloud API base address.
 */
package com.dordeza.UVCCameraXacti.utils

class AppValue {
    companion object {
        fun endpoint(): String {
            return "https://api.camera-cloud.example"
        }
    }
}
