/*
 * Maps each XACCMA argument constant to the exact string it carries in XML, and lookups compare
 * only that string. Matching is exact and case-sensitive, so a string that differs from its
 * constant's name is the one a response must contain. Values are expected to be unique: the lookup
 * returns the first declared constant whose string matches, so a repeated string would always
 * resolve to the earlier constant.
 */
package com.dordeza.UVCCameraXacti.Xaccma

/**
 * argument
 *   Argument of XACCMA.
 */

enum class XaccmaArgument(val argumentString: String) {
    /**
     * From here to YawOffset the strings are setting and value names; TouchAeControl carries
     * "TouchAe", so a response must use that shorter form.
     */
    VideoResolution("VideoResolution"),
    VideoFramerate("VideoFramerate"),
    VideoQuality("VideoQuality"),
    VideoMirroring("VideoMirroring"),
    XstabilizerCtrl("XstabilizerCtrl"),
    WhitebalanceCtrl("WhitebalanceCtrl"),
    IsoParamCtrl("IsoParamCtrl"),
    DigitalZoomCtrl("DigitalZoomCtrl"),
    AudioCtrl("AudioCtrl"),
    SystemStandby("SystemStandby"),
    HDR("HDR"),
    UACCtrl("UACCtrl"),

    AngleModeCtrl("AngleModeCtrl"),
    SceneModeCtrl("SceneModeCtrl"),
    ExpCompCtrl("ExpCompCtrl"),
    ConnectionMode("ConnectionMode"),
    ApWirelessBand("ApWirelessBand"),
    WLANCountryCode("WLANCountryCode"),
    TouchAeControl("TouchAe"),
    RemoteImageQualityMode("RemoteImageQualityMode"),

    ModelName("ModelName"),
    Version("Version"),
    SerialNumber("SerialNumber"),
    DisplayVersion("DisplayVersion"),
    BatteryStatus("BatteryStatus"),
    /**
     * These two strings begin in lowercase, so a response naming "PitchOffset" would not resolve
     * to this constant.
     */
    PitchOffset("pitchOffset"),
    YawOffset("yawOffset"),

    /**
     * From here the strings take the camelCase get/set form and are matched in exactly the same
     * way as the names above.
     */
    Open("Open"),
    Close("Close"),
    SetHdr("setHDR"),
    GetHdr("getHDR"),
    SetSystemSaveParam("setSystemSaveParam"),
    /**
     * GetCameraModeInfo carries "getCameraModelInfo", so anything matching by string must use that
     * spelling.
     */
    GetCameraModeInfo("getCameraModelInfo"),
    GetCameraStatus("getCameraStatus"),
    GetCameraBatteryStatus("getCameraBatteryStatus"),
    SetSystemDefault("setSystemDefault"),
    GetSystemStandby("getSystemStandby"),
    SetSystemStandby("setSystemStandby"),
    GetUSBMode("getUSBMode"),
    SetUSBMode("setUSBMode"),
    GetSupportCommandList("getSupportCommandList"),
    GetDigitalPanTiltAngle("getDigitalPanTiltAngle"),
    SetDigitalPanTilt("setDigitalPanTilt"),
    GetXstabilizerOffsetCtrl("getXstabilizerOffsetCtrl"),
    SetXstabilizerOffsetCtrl("setXstabilizerOffsetCtrl"),


    GetDigitalZoomCtrl("getDigitalZoomCtrl"),
    SetDigitalZoomCtrl("setDigitalZoomCtrl"),
    GetVideoResolution("getVideoResolution"),
    SetVideoResolution("setVideoResolution"),
    GetVideoFramerate("getVideoFramerate"),
    SetVideoFramerate("setVideoFramerate"),
    GetVideoQuality("getVideoQuality"),
    SetVideoQuality("setVideoQuality"),
    GetAudioCtrl("getAudioCtrl"),
    SetAudioCtrl("setAudioCtrl"),
    GetConnectionMode("getConnectionMode"),
    SetConnectionMode("setConnectionMode"),
    GetApWirelessBand("getApWirelessBand"),
    SetApWirelessBand("setApWirelessBand"),
    GetWLANCountryCode("getWLANCountryCode"),
    SetWLANCountryCode("setWLANCountryCode"),
    GetVideoMirroring("getVideoMirroring"),
    SetVideoMirroring("setVideoMirroring"),

    GetIsoParamCtrl("getIsoParamCtrl"),
    SetIsoParamCtrl("setIsoParamCtrl"),
    GetXstabilizerCtrl("getXstabilizerCtrl"),
    SetXstabilizerCtrl("setXstabilizerCtrl"),
    GetAngleModeCtrl("getAngleModeCtrl"),
    SetAngleModeCtrl("setAngleModeCtrl"),
    GetExpCompCtrl("getExpCompCtrl"),
    SetExpCompCtrl("setExpCompCtrl"),
    GetWhitebalanceCtrl("getWhitebalanceCtrl"),
    /**
     * SetWhitebaranceCtrl carries "setWhitebalanceCtrl", so a lookup by that string returns this
     * constant.
     */
    SetWhitebaranceCtrl("setWhitebalanceCtrl"),
    GetSceneModeCtrl("getSceneModeCtrl"),
    SetSceneModeCtrl("setSceneModeCtrl"),
    GetTouchAeCtrl("getTouchAe"),
    SetTouchAeCtrl("setTouchAe"),
    GetRemoteImageQualityMode("getRemoteImageQualityMode"),
    SetRemoteImageQualityMode("setRemoteImageQualityMode"),

    /**
     * NgReason is matched by an argument named "Reason".
     */
    NgReason("Reason"),
    /**
     * XmlParse attaches OnlyValue to a bare value element, which has no name attribute to look up.
     */
    OnlyValue("")
}
