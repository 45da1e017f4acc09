/*
 * Scene remote function level, with only FUNCTION_OFF and FUNCTION_VER_1 declared.
 */
package com.dordeza.UVCCameraXacti.data.camera

enum class RemoteFunctionSceneLevel {
    FUNCTION_OFF,             // ファンクションなし
    FUNCTION_VER_1,           // JOFVer1……シーンモード、スタンダード、シネマモード
}
