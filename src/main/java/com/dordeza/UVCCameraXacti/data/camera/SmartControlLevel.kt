/*
 * Two-state smart control level, either FUNCTION_OFF or FUNCTION_ON.
 */
package com.dordeza.UVCCameraXacti.data.camera

enum class SmartControlLevel {
    FUNCTION_OFF,               // スマコンを使用しない
    FUNCTION_ON                 // スマコンを使用する

}
