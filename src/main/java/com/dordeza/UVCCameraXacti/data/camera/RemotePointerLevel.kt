/*
 * Three pointer remote levels whose ordinals grow as more pointer functions are enabled.
 */
package com.dordeza.UVCCameraXacti.data.camera

enum class RemotePointerLevel {
    FUNCTION_OFF,               // ファンクションなし
    FUNCTION_ONLY_CURSOL,       // JOFVer1……カーソル移動のみ
    FUNCTION_FULL               // JOFVer2……カーソル移動、選択変更、決定

}
