/*
 * Defines the fixed set of camera commands as enum constants and maps each one to its command-name
 * string through commandString(). Callers pick a constant and read its string. The mapping is a
 * pure lookup with no shared state, and the constants are grouped by the kind of setting they
 * concern.
 */
package com.dordeza.UVCCameraXacti.Xaccma

enum class Command {
    Open, Close,

    // 本体情報関係
    CameraStatus,       // getCameraStatus
    CameraModelInfo,    // getCameraModelInfo

    // 初期化
    SaveSetting,        // setSystemSaveParam
    InitialSetting,     // setSystemDefault

    // 補正関係
    SetDynamicMode,     // setHDR
    SetDigitalZoomCtrl, // setDigitalZoomCtrl
    SetDigitalPanTilt,  // setDigitalPanTilt
    SetXstabilizerOffsetCtrl,    // setXstabilizerOffsetCtrl
    GetXstabilizerOffsetCtrl,   // getXstabilizerOffsetCtrl

    // 情報取得
    Battery,  // getCameraBatteryStatus

    // カメラ設定
    SetVideoResolution,     // setVideoResolution
    SetVideoFramerate,      // setVideoFramerate
    SetIsoParamCtrl,        // setIsoParamCtrl
    SetConnectionMode,      // setConnectionMode
    SetApWirelessBand,      // setApWirelessBand
    SetWLANCountryCode,     // setWLANCountryCode
    SetWhitebalanceCtrl,    // setWhitebalanceCtrl
    SetAngleModeCtrl,       // setAngleModeCtrl
    SetVideoMirroing,       // setVideoMirroring
    SetXstabilizerCtrl,     // setXstabilizerCtrl
    SetExpCompCtrl,         // setExpCompCtrl
    SetSceneModeCtrl,       // setSceneModeCtrl
    SeUacCtrl,              // setUacCtrl
    SetTouchAeCtrl,         // setTouchAe
    SetRemoteImageQualityMode,   // setRemoteImageQualityMode

    // 補助
    SupportCommandList, // getSupportCommandList

    /**
     * The semicolon ends the constant list so that the enum can declare member functions after it.
     */
    ;

    /**
     * The when covers every constant with no else branch, so a new constant without a matching
     * string here fails to compile. The order of branches does not need to follow the declaration
     * order above.
     */
    fun commandString(): String = when (this) {
        // Open and Close return their constant names unchanged. The other constants return
        // lowercase-initial strings such as getCameraStatus.
        Open -> "Open"
        Close -> "Close"
        CameraStatus -> "getCameraStatus"
        CameraModelInfo -> "getCameraModelInfo"

        SaveSetting -> "setSystemSaveParam"
        InitialSetting -> "setSystemDefault"

        // The string can differ from the constant name: SetDynamicMode yields setHDR.
        SetDynamicMode -> "setHDR"
        SetDigitalPanTilt -> "setDigitalPanTilt"
        SetDigitalZoomCtrl -> "setDigitalZoomCtrl"
        SetXstabilizerOffsetCtrl -> "setXstabilizerOffsetCtrl"
        GetXstabilizerOffsetCtrl -> "getXstabilizerOffsetCtrl"

        Battery -> "getCameraBatteryStatus"

        SetVideoResolution -> "setVideoResolution"
        SetVideoFramerate -> "setVideoFramerate"
        SetConnectionMode -> "setConnectionMode"
        SetApWirelessBand -> "setApWirelessBand"
        SetWLANCountryCode -> "setWLANCountryCode"
        SetIsoParamCtrl -> "setIsoParamCtrl"
        SetExpCompCtrl -> "setExpCompCtrl"
        SetXstabilizerCtrl -> "setXstabilizerCtrl"
        SetAngleModeCtrl -> "setAngleModeCtrl"

        SupportCommandList -> "getSupportCommandList"

        SetWhitebalanceCtrl -> "setWhitebalanceCtrl"
        SetVideoMirroing -> "setVideoMirroring"
        SetSceneModeCtrl -> "setSceneModeCtrl"
        SeUacCtrl -> "setUacCtrl"
        SetRemoteImageQualityMode -> "setRemoteImageQualityMode"
        // SetTouchAeCtrl yields setTouchAe, without the Ctrl suffix.
        SetTouchAeCtrl -> "setTouchAe"
    }
}
