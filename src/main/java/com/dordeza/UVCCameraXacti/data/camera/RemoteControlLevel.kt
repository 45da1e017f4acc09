/*
 * Three remote-control levels whose ordinals rise from FUNCTION_OFF to FUNCTION_VER_2, so later
 * entries compare as greater.
 */
package com.dordeza.UVCCameraXacti.data.camera

enum class RemoteControlLevel {
    FUNCTION_OFF,           // ファンクションなし
    FUNCTION_VER_1,         // JOFVer1……ZoomUp/Down、FreeViewLock
    FUNCTION_VER_2          // JOFVer2……ZoomUp/Down,スマコンOnOff,スマコンマニュアル,デモンストレーションモード

}
