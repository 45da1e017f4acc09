/*
 * Reads and writes the app settings kept in the "appsettings" SharedPreferences, under the keys the
 * settings screens write (AppSettingMenuActivity) and the other classes read directly. Choices are
 * stored as enum ordinals unless a row stores an enum's value; the nested enums name the choices
 * and the camera parameters, with the conversions between menu positions, camera values, the
 * camera's text forms and the cloud's strings.
 */
package com.dordeza.UVCCameraXacti.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordeza.UVCCameraXacti.R;

import java.nio.charset.StandardCharsets;

/**
 * summary アプリ設定情報マネージャ
 */
public class SettingManager {

    /**
     * Every SettingManager opens this one preferences file, so a value written through one
     * instance is read by any other in the process.
     */
    private static final String PREF_NAME = "appsettings";

    /**
     * Holds the file for every read and write; each setter commits through apply.
     */
    private final SharedPreferences mPref;

    public SettingManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Private typed helpers; each read returns the given default when the key was never written.
     */
    private int getInt(String key, int def) {
        return mPref.getInt(key, def);
    }

    /**
     * apply changes the in-memory values before it returns and writes to disk in the background,
     * so a read right after a write already sees the new value.
     */
    private void putInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return mPref.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as the empty string, not null, so callers test isEmpty.
     */
    private String getString(String key) {
        return mPref.getString(key, "");
    }

    private void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    /**
     * summary 設定キーを削除
     */
    public void remove(String key) {
        // After removal the matching getter falls back to its default, e.g. removing
        // "connectsetting" makes isWiredMode true again.
        mPref.edit().remove(key).apply();
    }

    // #region 接続・入力

    /**
     * summary 有線接続か("connectsetting" が Wired)
     */
    public boolean isWiredMode() {
        // A missing key counts as wired; only a stored ordinal other than Wired's 1, such as
        // Wireless at 0, gives false.
        return getInt("connectsetting", ConnectSettings.Wired.ordinal()) == ConnectSettings.Wired.ordinal();
    }

    public String getRegisterConnectionCamera() {
        return getString("registerConnectionCamera");
    }

    public void setRegisterConnectionCamera(String serial) {
        putString("registerConnectionCamera", serial);
    }

    public SmartPhoneInput getSmartPhoneInput() {
        // Stored as the enum's value field, not its ordinal; fromInt maps an unknown number back
        // to XBP_CAMERA.
        return SmartPhoneInput.fromInt(getInt("smartphone_mode", SmartPhoneInput.XBP_CAMERA.value));
    }

    public void setSmartPhoneInput(SmartPhoneInput input) {
        putInt("smartphone_mode", input.value);
    }

    /**
     * summary スマホカメラを映像入力にしているか
     */
    public boolean isPhoneMode() {
        // Both the rear and the front smartphone input count as phone mode; only XBP_CAMERA does
        // not.
        return getSmartPhoneInput() != SmartPhoneInput.XBP_CAMERA;
    }

    /**
     * summary スマホカメラ登録を許可されたカメラシリアル(カンマ区切りで保存)
     */
    public String[] getRegisterAllowInCameraSerials() {
        String serials = getString("allowSmartphoneCameraSerials");
        // The isEmpty check is needed because "".split(",") yields one empty element, not an empty
        // array. A serial must contain no comma to survive the round trip, since "A,B" saved as
        // one serial reads back as two.
        return serials.isEmpty() ? new String[0] : serials.split(",");
    }

    public void setRegisterAllowInCameraSerials(String[] serials) {
        // Joined with commas, e.g. {"S1","S2"} is stored as "S1,S2" and an empty array as "".
        putString("allowSmartphoneCameraSerials", TextUtils.join(",", serials));
    }

    public String getSelectedAllowInCameraSerial() {
        return getString("selectedSmartphoneCameraSerial");
    }

    public void setSelectedAllowInCameraSerial(String serial) {
        putString("selectedSmartphoneCameraSerial", serial);
    }

    public boolean isConnectionSupport() {
        // Enabled when the key was never written.
        return getBoolean("ConnectionSupport", true);
    }

    public void setConnectionSupport(boolean enable) {
        putBoolean("ConnectionSupport", enable);
    }

    // #endregion

    // #region 画面・録画

    public ScreenSetting getScreenSetting() {
        // The stored ordinal indexes values() directly, so a number outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException rather than falling back to AUTO; the other ordinal reads
        // below work the same way.
        return ScreenSetting.values()[getInt("screen", ScreenSetting.AUTO.ordinal())];
    }

    public ControlStyle getControlStyle() {
        return ControlStyle.values()[getInt("control_style", ControlStyle.AUTO_HIDE.ordinal())];
    }

    public void setControlStyle(ControlStyle style) {
        // Written as the ordinal, so reordering the ControlStyle constants would change what
        // already stored numbers mean.
        putInt("control_style", style.ordinal());
    }

    public SafeMode getSafeMode() {
        // Any stored number other than ON's value 1 reads as OFF, e.g. 2 gives OFF.
        return getInt("safe_mode", SafeMode.OFF.value) == SafeMode.ON.value ? SafeMode.ON : SafeMode.OFF;
    }

    public void setSafeMode(SafeMode mode) {
        putInt("safe_mode", mode.value);
    }

    public int getGpsSetting() {
        // Returns the raw ordinal, 1 (RECORDING_OFF) when unset, for the caller to compare against
        // GpsSettings.
        return getInt("gps", GpsSettings.RECORDING_OFF.ordinal());
    }

    public StopRecordingTime getStopRecordingTimeSetting() {
        // A missing key gives TIME_8HOUR at ordinal 3.
        return StopRecordingTime.values()[getInt("stoprecordtime", StopRecordingTime.TIME_8HOUR.ordinal())];
    }

    public MicSetting getMicSetting() {
        return MicSetting.values()[getInt("micsetting", MicSetting.MIC_ON.ordinal())];
    }

    public RecordingStopNotification getRecordingStopNotification() {
        // Only the stored value 1 reads as ON, and a missing key defaults to ON; 0 or any other
        // number reads as OFF.
        return getInt("recordingStopNotification", RecordingStopNotification.ON.value) == RecordingStopNotification.ON.value
                ? RecordingStopNotification.ON : RecordingStopNotification.OFF;
    }

    public String getFilenamePrefix() {
        return getString("filenamePrefix");
    }

    public FilenameTimezoneSetting getFilenameTimezoneSetting() {
        // A missing key gives UTC at ordinal 0.
        return FilenameTimezoneSetting.values()[getInt("filenameTimezone", FilenameTimezoneSetting.UTC.ordinal())];
    }

    public boolean isAutoRecMode() {
        return getBoolean("AutoRec", false);
    }

    public String getTimeStampString() {
        return getString("timeStampString");
    }

    /**
     * summary タイムスタンプ設定
     */
    public TimeStampSetting getTimeStampSetting() {
        // Position and colour default to ordinal 0, LeftUp and White. The fixed text is "" when
        // unset, and the stamp stays off unless "timeStamp" is true.
        return new TimeStampSetting(
                TimeStampFormat.values()[getInt("timeStampFormat", TimeStampFormat.DayAndTime.ordinal())],
                getTimeStampString(),
                TimeStampPosition.values()[getInt("timeStampPosition", 0)],
                TimeStampColor.values()[getInt("timeStampColor", 0)],
                getBoolean("timeStamp", false));
    }

    // #endregion

    // #region アップロード

    public boolean isAutoUpload() {
        return getBoolean("AutoUpload", false);
    }

    public void setAutoUpload(boolean enable) {
        putBoolean("AutoUpload", enable);
    }

    public boolean isAllAutoUpload() {
        return getBoolean("allAutoUploadSetting", false);
    }

    public boolean isAutoDelete() {
        return getBoolean("AutoDelete", false);
    }

    // #endregion

    // #region ライブ配信

    public boolean isRemoteLive() {
        // When unset, the remote live, auto connect, background and notify switches here and below
        // default to true, while SFU, Live&VOD and RTMP default to false.
        return getBoolean("RemoteLive", true);
    }

    public boolean isRemoteLiveSfu() {
        return getBoolean("RemoteLiveSFU", false);
    }

    public boolean isAutoConnectMode() {
        return getBoolean("AutoConnect", true);
    }

    public boolean isBackgroundMode() {
        return getBoolean("BackGround", true);
    }

    public boolean isLiveStreamNotify() {
        return getBoolean("RemoteLiveNotify", true);
    }

    public boolean isLiveAndVod() {
        return getBoolean("LiveAndVod", false);
    }

    public boolean isAwsAutoConnectMode() {
        return getBoolean("AutoConnectAws", true);
    }

    public boolean isAwsBackgroundMode() {
        return getBoolean("BackGroundAws", true);
    }

    public boolean isRtmpStreaming() {
        return getBoolean("RtmpStreaming", false);
    }

    public String getRtmpStreamUrl() {
        // Both RTMP strings read as "" until written.
        return getString("rtmpStreamUrl");
    }

    public String getRtmpStreamKey() {
        return getString("rtmpStreamKey");
    }

    public LiveStreamingMaxResolution getLiveStreamingVideoResolution() {
        // Default ordinal 1 is HD, so a device with no stored value caps streaming at 1280x720.
        return LiveStreamingMaxResolution.values()[getInt("maxResolution", LiveStreamingMaxResolution.HD.ordinal())];
    }

    public LiveStreamingMaxFps getLiveStreamingVideoFps() {
        return LiveStreamingMaxFps.values()[getInt("maxFps", LiveStreamingMaxFps.FPS30.ordinal())];
    }

    public LiveStreamingMaxBitRate getLiveStreamingVideoBitRate() {
        // Default is BITRATE_1_5MBPS, ordinal 6 in the declaration order.
        return LiveStreamingMaxBitRate.values()[getInt("maxBitrate", LiveStreamingMaxBitRate.BITRATE_1_5MBPS.ordinal())];
    }

    // #endregion

    // #region ファームウェア更新

    public boolean isAutoFwUpdate() {
        return getBoolean("autoFwUpdate", false);
    }

    public void setAutoFwUpdate(boolean enable) {
        putBoolean("autoFwUpdate", enable);
    }

    public boolean isAutoFwUpdateWifi() {
        return getBoolean("autoFwUpdateWiFi", false);
    }

    public long getFwUpdateInductionTime() {
        // Stored as a long and read as 0 until setFwUpdateInductionTime has written it.
        return mPref.getLong("fwUpdateInductionTime", 0L);
    }

    public void setFwUpdateInductionTime(long time) {
        mPref.edit().putLong("fwUpdateInductionTime", time).apply();
    }

    // #endregion

    // #region ログイン・権限

    public String getLoginDate() {
        return getString("loginDate");
    }

    public void setLoginDate(String date) {
        putString("loginDate", date);
    }

    public boolean isRequiredLoginEnabled() {
        return getBoolean("requiredLogin", false);
    }

    public void setRequiredLoginEnabled(boolean enable) {
        putBoolean("requiredLogin", enable);
    }

    public String getXbpAuthorityDate() {
        return getString("xbpAuthorityDate");
    }

    public void setXbpAuthorityDate(String date) {
        putString("xbpAuthorityDate", date);
    }

    public String getQrAuthorityCode() {
        return getString("qrAuthorityCode");
    }

    public void setQrAuthorityCode(String date) {
        putString("qrAuthorityCode", date);
    }

    public String getQrSafetyAlertAuthorityDate() {
        return getString("qrSafetyAlertAuthorityDate");
    }

    public void setQrSafetyAlertAuthorityDate(String date) {
        putString("qrSafetyAlertAuthorityDate", date);
    }

    // #endregion

    // #region QR

    public IsQrCodeMode isQrCodeMode() {
        // Stored as a boolean and turned into the enum through fromBoolean, so no out-of-range
        // number can occur.
        return IsQrCodeMode.fromBoolean(getBoolean("QrMode", false));
    }

    public void setQrCodeMode(IsQrCodeMode mode) {
        putBoolean("QrMode", mode.value);
    }

    public boolean isQRSafetyAlert() {
        return getBoolean("qrSafetyAlert", true);
    }

    public QRSafetyAlertSetting getQRSafetyAlertSetting() {
        // Defaults: three alerts, priority All, count cleared after 20 seconds, voice confirmation
        // of 10 seconds, and both screen display and voice confirmation on.
        return new QRSafetyAlertSetting(
                SafetyAlertCount.values()[getInt("qrSafetyAlertCount", SafetyAlertCount.Three.ordinal())],
                SafetyAlertPriority.values()[getInt("qrSafetyAlertPriority", SafetyAlertPriority.All.ordinal())],
                SafetyAlertCountClearTime.values()[getInt("qrSafetyAlertClearTime", SafetyAlertCountClearTime.TwentySec.ordinal())],
                SafetyAlertVoiceConfirmationTime.values()[getInt("qrSafetyAlertVoiceConfirmationTime", SafetyAlertVoiceConfirmationTime.TenSec.ordinal())],
                getBoolean("qrSafetyAlertScreenDisplay", true),
                getBoolean("qrSafetyAlertVoiceConfirmation", true));
    }

    // #endregion

    // #region プライバシーマスク・視線補正

    public IsPrivacyMask isPrivacyMask() {
        return IsPrivacyMask.fromBoolean(getBoolean("privacyMask", false));
    }

    public void setPrivacyMask(IsPrivacyMask mask) {
        putBoolean("privacyMask", mask.value);
    }

    public boolean isPrivacyMaskDataCheck() {
        return getBoolean("privacyMaskDataCheck", false);
    }

    public void setPrivacyMaskDataCheck(boolean check) {
        putBoolean("privacyMaskDataCheck", check);
    }

    public PrivacyMaskTarget getPrivacyMaskTarget() {
        // Stored as the value field; an unknown stored number maps back to FACE in fromInt.
        return PrivacyMaskTarget.fromInt(getInt("privacyMaskTarget", PrivacyMaskTarget.FACE.value));
    }

    public void setPrivacyMaskTarget(PrivacyMaskTarget target) {
        putInt("privacyMaskTarget", target.value);
    }

    public String getPrivacyMaskTargetDir() {
        // An empty string means no target directory has been stored.
        return getString("privacyMaskTargetDir");
    }

    public void setPrivacyMaskTargetDir(String dir) {
        putString("privacyMaskTargetDir", dir);
    }

    public FaceMaskStyle getFaceMaskStyle() {
        return FaceMaskStyle.fromInt(getInt("faceMaskStyle", FaceMaskStyle.MOSAIC.value));
    }

    public void setFaceMaskStyle(FaceMaskStyle style) {
        putInt("faceMaskStyle", style.value);
    }

    public FaceMaskSize getFaceMaskSize() {
        return FaceMaskSize.fromInt(getInt("faceMaskSize", FaceMaskSize.SMALL.value));
    }

    public void setFaceMaskSize(FaceMaskSize size) {
        putInt("faceMaskSize", size.value);
    }

    public int getFaceDetectPerformanceMode() {
        // Returns the stored int, FAST's value 0 when unset; PerformanceMode.fromInt turns it into
        // a constant.
        return getInt("faceDetectPerformanceMode", PerformanceMode.PERFORMANCE_MODE_FAST.value);
    }

    public void setFaceDetectPerformanceMode(int mode) {
        putInt("faceDetectPerformanceMode", mode);
    }

    public GazeCorrection getGazeCorrection() {
        // Stored as the value field; fromInt matches on value, so an unknown number gives OFF
        // rather than throwing.
        return GazeCorrection.fromInt(getInt("gazeCorrection", GazeCorrection.OFF.value));
    }

    public void setGazeCorrection(GazeCorrection gaze) {
        putInt("gazeCorrection", gaze.value);
    }

    public GazeCorrectionVertical getGazeCorrectionVertical() {
        return GazeCorrectionVertical.fromInt(getInt("gazeCorrectionVertical", GazeCorrectionVertical.OFF.value));
    }

    public void setGazeCorrectionVertical(GazeCorrectionVertical gaze) {
        putInt("gazeCorrectionVertical", gaze.value);
    }

    // #endregion

    // #region 設定画面の選択肢

    /** summary 接続方法("connectsetting" に序数を保存) */
    public enum ConnectSettings { Wireless, Wired }

    /** summary メニュースタイル */
    public enum UiStyle { STYLE1, STYLE2 }

    /** summary スリープ(ON=スリープ許可、OFF=画面を点けたまま) */
    public enum SleepMode { ON, OFF }

    /** summary 画面回転 */
    public enum ScreenSetting { AUTO, PORTRAIT, RIGHT, LEFT }

    /** summary GPS */
    public enum GpsSettings { ALWAYS_ON, RECORDING_OFF, ALWAYS_OFF }

    /** summary GPS(旧版) */
    public enum GpsSettings_V1 { ALWAYS_ON, ALWAYS_OFF }

    /** summary ファイル名のタイムゾーン */
    public enum FilenameTimezoneSetting { UTC, JTS }

    /** summary Live&VODのフレームレート */
    public enum AwsFramerate { FPS30, FPS25, FPS15, FPS10, FPS5 }

    /** summary RTMP配信ビットレート */
    public enum RtmpStreamingBitrate { BITRATE5P0M, BITRATE3P0M, BITRATE1P0M }

    /** summary 映像のコンテンツヒント(序数をWebRTCに渡す) */
    public enum LiveStreamingContentHint { ContentHint_None, ContentHint_Motion, ContentHint_Detailed, ContentHint_Text }

    /** summary 操作ボタンの表示 */
    public enum ControlStyle {
        AUTO_HIDE("AUTO HIDE"),
        LOCKING("LOCK");

        /**
         * Display text of the choice, e.g. "LOCK" for LOCKING.
         */
        public final String string;

        ControlStyle(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }

        public boolean isAutoHide() {
            return this == AUTO_HIDE;
        }

        public boolean isLocking() {
            return this == LOCKING;
        }
    }

    /** summary 連続録画時間 */
    public enum StopRecordingTime {
        /**
         * Minutes per choice; TIME_OFF's 0 is never multiplied because getTimeInMillis handles it
         * first.
         */
        TIME_1HOUR(60), TIME_2HOUR(120), TIME_4HOUR(240), TIME_8HOUR(480), TIME_OFF(0);

        private final long minutes;

        StopRecordingTime(long minutes) {
            this.minutes = minutes;
        }

        /** summary 上限時間(ミリ秒)、OFFは上限なし */
        public long getTimeInMillis() {
            // minutes is a long, so the product cannot overflow an int: TIME_8HOUR gives 480 × 60
            // × 1000 = 28,800,000 ms. TIME_OFF returns Long.MAX_VALUE, a limit no elapsed time
            // reaches.
            return this == TIME_OFF ? Long.MAX_VALUE : minutes * 60 * 1000L;
        }
    }

    /** summary 無音撮影 */
    public enum MicSetting {
        /**
         * The order matters because the ordinal is stored: MIC_OFF is 0 and MIC_ON, the default,
         * is 1.
         */
        MIC_OFF, MIC_ON;

        public boolean isMicOff() {
            return this == MIC_OFF;
        }
    }

    /** summary 映像入力 */
    public enum SmartPhoneInput {
        XBP_CAMERA(0), SMARTPHONE_REAR(1), SMARTPHONE_FRONT(2);

        public final int value;

        SmartPhoneInput(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search by value; an unknown number such as 3 falls back to XBP_CAMERA instead of
         * null.
         */
        public static SmartPhoneInput fromInt(int value) {
            for (SmartPhoneInput input : values()) {
                if (input.value == value) return input;
            }
            return XBP_CAMERA;
        }
    }

    /** summary セーフモード(value を保存) */
    public enum SafeMode {
        /**
         * value is the number getSafeMode and setSafeMode store; string is the display text.
         */
        OFF(0, "OFF"), ON(1, "ON");

        public final int value;
        public final String string;

        SafeMode(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }
    }

    /** summary 録画停止通知(value を保存) */
    public enum RecordingStopNotification {
        /**
         * ON is declared first, so its ordinal is 0 while its stored value is 1; storage uses
         * value only.
         */
        ON(1, "ON"), OFF(0, "OFF");

        public final int value;
        public final String string;

        RecordingStopNotification(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }
    }

    /** summary QRモード */
    public enum IsQrCodeMode {
        OFF(false), ON(true);

        public final boolean value;

        IsQrCodeMode(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }

        /**
         * Maps the stored boolean straight to a constant; there is no failing input.
         */
        public static IsQrCodeMode fromBoolean(boolean value) {
            return value ? ON : OFF;
        }
    }

    /** summary タイムスタンプ書式(string は日時の書式) */
    public enum TimeStampFormat {
        /**
         * string is a java.text date pattern; Day prints only year, month and day, Time only
         * hours, minutes and seconds.
         */
        DayAndTime("yyyy/MM/dd HH:mm:ss"), Day("yyyy/MM/dd"), Time("HH:mm:ss");

        public final String string;

        TimeStampFormat(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }

    /** summary タイムスタンプ位置 */
    public enum TimeStampPosition { LeftUp, LeftDown, RightUp, RightDown, Center }

    /** summary タイムスタンプ文字色 */
    public enum TimeStampColor { White, Black, Gray, Red, Yellow }

    /** summary タイムスタンプ設定 */
    public static class TimeStampSetting {
        /**
         * Immutable snapshot built by getTimeStampSetting; later preference changes do not alter
         * an instance already made.
         */
        private final TimeStampFormat format;
        private final String fixString;
        private final TimeStampPosition position;
        private final TimeStampColor color;
        private final boolean available;

        public TimeStampSetting(TimeStampFormat format, String fixString, TimeStampPosition position,
                                TimeStampColor color, boolean available) {
            this.format = format;
            this.fixString = fixString;
            this.position = position;
            this.color = color;
            this.available = available;
        }

        public TimeStampFormat getFormat() {
            return format;
        }

        public String getFixString() {
            return fixString;
        }

        public TimeStampPosition getPosition() {
            return position;
        }

        public TimeStampColor getColor() {
            return color;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    /** summary QR注意 優先 */
    public enum SafetyAlertPriority { All, Center }

    /** summary QR注意 最大回数 */
    public enum SafetyAlertCount {
        /**
         * Infinity uses Integer.MAX_VALUE as its count, so no int counter compared against getNum
         * can exceed it.
         */
        One(1), Two(2), Three(3), Five(5), Infinity(Integer.MAX_VALUE);

        private final int num;

        SafetyAlertCount(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }
    }

    /** summary QR注意 回数クリア間隔 */
    public enum SafetyAlertCountClearTime {
        /**
         * Seconds, e.g. OneMin is 60 and FiveMin is 300.
         */
        TenSec(10), TwentySec(20), ThirtySec(30), OneMin(60), TwoMin(120), FiveMin(300);

        private final int secTime;

        SafetyAlertCountClearTime(int secTime) {
            this.secTime = secTime;
        }

        public int getSecTime() {
            return secTime;
        }
    }

    /** summary QR注意 音声確認時間 */
    public enum SafetyAlertVoiceConfirmationTime {
        /**
         * Seconds, from 5 for FiveSec up to 30 for ThirtySec.
         */
        FiveSec(5), TenSec(10), FifteenSec(15), TwentySec(20), ThirtySec(30);

        private final int secTime;

        SafetyAlertVoiceConfirmationTime(int secTime) {
            this.secTime = secTime;
        }

        public int getSecTime() {
            return secTime;
        }
    }

    /** summary QR注意設定 */
    public static class QRSafetyAlertSetting {
        /**
         * Immutable snapshot of the six QR alert preferences that getQRSafetyAlertSetting reads
         * together.
         */
        private final SafetyAlertCount alertCount;
        private final SafetyAlertPriority priority;
        private final SafetyAlertCountClearTime alertCountClearTime;
        private final SafetyAlertVoiceConfirmationTime voiceCheckTime;
        private final boolean screenDisplay;
        private final boolean voiceConfirmation;

        public QRSafetyAlertSetting(SafetyAlertCount alertCount, SafetyAlertPriority priority,
                                    SafetyAlertCountClearTime alertCountClearTime,
                                    SafetyAlertVoiceConfirmationTime voiceCheckTime,
                                    boolean screenDisplay, boolean voiceConfirmation) {
            this.alertCount = alertCount;
            this.priority = priority;
            this.alertCountClearTime = alertCountClearTime;
            this.voiceCheckTime = voiceCheckTime;
            this.screenDisplay = screenDisplay;
            this.voiceConfirmation = voiceConfirmation;
        }

        public SafetyAlertCount getAlertCount() {
            return alertCount;
        }

        public SafetyAlertPriority getPriority() {
            return priority;
        }

        public SafetyAlertCountClearTime getAlertCountClearTime() {
            return alertCountClearTime;
        }

        public SafetyAlertVoiceConfirmationTime getVoiceCheckTime() {
            return voiceCheckTime;
        }

        public boolean isScreenDisplay() {
            return screenDisplay;
        }

        public boolean isVoiceConfirmation() {
            return voiceConfirmation;
        }
    }

    // #endregion

    // #region ライブ配信の上限

    /** summary 配信最大解像度 */
    public enum LiveStreamingMaxResolution {
        /**
         * Sizes are given landscape; fromSize also accepts the swapped pair.
         */
        FULL_HD(1920, 1080), HD(1280, 720), VGA(640, 480), WebVGA(640, 360);

        public final int width;
        public final int height;

        LiveStreamingMaxResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        /** summary 幅と高さが一致する解像度(縦横どちらの向きでも) */
        public static LiveStreamingMaxResolution fromSize(int width, int height) {
            for (LiveStreamingMaxResolution r : values()) {
                // Either orientation matches, e.g. fromSize(720, 1280) returns HD; a size in
                // neither orientation, such as 800x600, gives null.
                if ((r.width == width && r.height == height) || (r.width == height && r.height == width)) return r;
            }
            return null;
        }
    }

    /** summary 配信最大フレームレート */
    public enum LiveStreamingMaxFps {
        FPS30(30), FPS20(20), FPS15(15), FPS10(10), FPS5(5);

        public final int value;

        LiveStreamingMaxFps(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** summary 配信最大ビットレート(bps) */
    public enum LiveStreamingMaxBitRate {
        /**
         * Values are bits per second, e.g. BITRATE_1_5MBPS is 1,500,000.
         */
        BITRATE_0_3MBPS(300_000), BITRATE_0_5MBPS(500_000), BITRATE_0_8MBPS(800_000),
        BITRATE_0_9MBPS(900_000), BITRATE_1MBPS(1_000_000), BITRATE_1_2MBPS(1_200_000),
        BITRATE_1_5MBPS(1_500_000), BITRATE_1_6MBPS(1_600_000), BITRATE_2MBPS(2_000_000),
        BITRATE_2_5MBPS(2_500_000), BITRATE_3MBPS(3_000_000), BITRATE_5MBPS(5_000_000);

        public final int value;

        LiveStreamingMaxBitRate(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    // #endregion

    // #region プライバシーマスク・視線補正の選択肢

    /** summary マスク有効 */
    public enum IsPrivacyMask {
        OFF(false, "OFF"), ON(true, "ON");

        public final boolean value;
        public final String string;

        IsPrivacyMask(boolean value, String string) {
            this.value = value;
            this.string = string;
        }

        public boolean getValue() {
            return value;
        }

        public String getString() {
            return string;
        }

        public static IsPrivacyMask fromBoolean(boolean value) {
            return value ? ON : OFF;
        }

        public static IsPrivacyMask fromInt(int value) {
            // Any non-zero number, not only 1, reads as ON.
            return value != 0 ? ON : OFF;
        }
    }

    /** summary マスク対象(string はクラウドとの文字列) */
    public enum PrivacyMaskTarget {
        /**
         * value is stored in preferences, string is what fromString matches, and stringId is the
         * menu label resource.
         */
        FACE(0, "face", R.string.settings_mask_target_face),
        BACKGROUND(1, "background", R.string.settings_mask_target_background);

        public final int value;
        public final String string;
        public final int stringId;

        PrivacyMaskTarget(int value, String string, int stringId) {
            this.value = value;
            this.string = string;
            this.stringId = stringId;
        }

        public int getValue() {
            return value;
        }

        public static PrivacyMaskTarget fromInt(int value) {
            for (PrivacyMaskTarget t : values()) {
                if (t.value == value) return t;
            }
            // An unknown value falls back to FACE, the same choice the getter uses when nothing is
            // stored.
            return FACE;
        }

        public static PrivacyMaskTarget fromString(String string) {
            for (PrivacyMaskTarget t : values()) {
                // Case-insensitive, so "Background" matches; null or unknown text gives FACE,
                // since equalsIgnoreCase(null) is false.
                if (t.string.equalsIgnoreCase(string)) return t;
            }
            return FACE;
        }
    }

    /** summary 顔マスクのスタイル */
    public enum FaceMaskStyle {
        MOSAIC(0, "mosaic", R.string.settings_mask_style_mosaic),
        GRAY(1, "gray", R.string.settings_mask_style_gray),
        LIGHT_BLUE(2, "light_blue", R.string.settings_mask_style_light_blue),
        LIGHT_GREEN(3, "light_green", R.string.settings_mask_style_light_green),
        LIGHT_ORANGE(4, "light_orange", R.string.settings_mask_style_light_orange);

        public final int value;
        public final String string;
        public final int stringId;

        FaceMaskStyle(int value, String string, int stringId) {
            this.value = value;
            this.string = string;
            this.stringId = stringId;
        }

        public int getValue() {
            return value;
        }

        public static FaceMaskStyle fromInt(int value) {
            for (FaceMaskStyle s : values()) {
                if (s.value == value) return s;
            }
            // An unknown stored value falls back to MOSAIC.
            return MOSAIC;
        }

        public static FaceMaskStyle fromString(String string) {
            for (FaceMaskStyle s : values()) {
                // Unknown or null style text also gives MOSAIC.
                if (s.string.equalsIgnoreCase(string)) return s;
            }
            return MOSAIC;
        }
    }

    /** summary 顔マスクの大きさ */
    public enum FaceMaskSize {
        SMALL(0, "small", R.string.settings_mask_size_small),
        LARGE(1, "large", R.string.settings_mask_size_large);

        public final int value;
        public final String string;
        public final int stringId;

        FaceMaskSize(int value, String string, int stringId) {
            this.value = value;
            this.string = string;
            this.stringId = stringId;
        }

        public int getValue() {
            return value;
        }

        public static FaceMaskSize fromInt(int value) {
            for (FaceMaskSize s : values()) {
                if (s.value == value) return s;
            }
            return SMALL;
        }

        public static FaceMaskSize fromString(String string) {
            // Unknown or null size text gives SMALL.
            for (FaceMaskSize s : values()) {
                if (s.string.equalsIgnoreCase(string)) return s;
            }
            return SMALL;
        }
    }

    /** summary 顔検出の性能 */
    public enum PerformanceMode {
        PERFORMANCE_MODE_FAST(0, R.string.settings_mask_performance_fast),
        PERFORMANCE_MODE_ACCURATE(1, R.string.settings_mask_performance_accurate);

        public final int value;
        public final int stringId;

        PerformanceMode(int value, int stringId) {
            this.value = value;
            this.stringId = stringId;
        }

        public static PerformanceMode fromInt(int value) {
            for (PerformanceMode m : values()) {
                if (m.value == value) return m;
            }
            // An unknown value falls back to the fast mode, the setting's default.
            return PERFORMANCE_MODE_FAST;
        }
    }

    /** summary 視線補正(左右、yaw は度) */
    public enum GazeCorrection {
        /**
         * yaw is in degrees, positive for the RIGHT choices and negative for the LEFT ones.
         */
        OFF(0, 0, R.string.settings_gaze_off),
        RIGHT_15(1, 15, R.string.settings_gaze_right_15),
        RIGHT_30(2, 30, R.string.settings_gaze_right_30),
        LEFT_15(3, -15, R.string.settings_gaze_left_15),
        LEFT_30(4, -30, R.string.settings_gaze_left_30);

        /**
         * Companion is a plain instance whose method forwards to the static fromYaw.
         */
        public static final Companion Companion = new Companion();

        public final int value;
        public final int yaw;
        public final int stringId;

        GazeCorrection(int value, int yaw, int stringId) {
            this.value = value;
            this.yaw = yaw;
            this.stringId = stringId;
        }

        public int getYaw() {
            return yaw;
        }

        public static GazeCorrection fromInt(int value) {
            for (GazeCorrection g : values()) {
                if (g.value == value) return g;
            }
            return OFF;
        }

        /** summary もっとも近い yaw の選択肢 */
        public static GazeCorrection fromYaw(int yaw) {
            // Starts from OFF and replaces the choice only on a strictly smaller distance, so on a
            // tie the earlier constant wins. For yaw 22, OFF is 22 away, RIGHT_15 is 7 and
            // RIGHT_30 is 8, so RIGHT_15 is chosen; yaw 100 gives RIGHT_30.
            GazeCorrection nearest = OFF;
            for (GazeCorrection g : values()) {
                if (Math.abs(g.yaw - yaw) < Math.abs(nearest.yaw - yaw)) nearest = g;
            }
            return nearest;
        }

        public static final class Companion {
            public GazeCorrection fromYaw(int yaw) {
                return GazeCorrection.fromYaw(yaw);
            }
        }
    }

    /** summary 視線補正(上下、pitch は度) */
    public enum GazeCorrectionVertical {
        OFF(0, 0, R.string.settings_gaze_off),
        UP_15(1, 15, R.string.settings_gaze_up_15),
        UP_30(2, 30, R.string.settings_gaze_up_30),
        DOWN_15(3, -15, R.string.settings_gaze_down_15),
        DOWN_30(4, -30, R.string.settings_gaze_down_30);

        public static final Companion Companion = new Companion();

        public final int value;
        public final int pitch;
        public final int stringId;

        GazeCorrectionVertical(int value, int pitch, int stringId) {
            this.value = value;
            this.pitch = pitch;
            this.stringId = stringId;
        }

        public int getPitch() {
            return pitch;
        }

        public static GazeCorrectionVertical fromInt(int value) {
            for (GazeCorrectionVertical g : values()) {
                if (g.value == value) return g;
            }
            return OFF;
        }

        /** summary もっとも近い pitch の選択肢 */
        public static GazeCorrectionVertical fromPitch(int pitch) {
            // The same nearest search on pitch: -40 gives DOWN_30 and 5 gives OFF.
            GazeCorrectionVertical nearest = OFF;
            for (GazeCorrectionVertical g : values()) {
                if (Math.abs(g.pitch - pitch) < Math.abs(nearest.pitch - pitch)) nearest = g;
            }
            return nearest;
        }

        public static final class Companion {
            public GazeCorrectionVertical fromPitch(int pitch) {
                return GazeCorrectionVertical.fromPitch(pitch);
            }
        }
    }

    // #endregion

    // #region カメラ設定(value はメニュー位置で、カメラの設定値)

    /** summary 解像度(3〜5は縦向き) */
    public enum CameraResolution {
        /**
         * value is the menu position and also the camera setting; the last three swap width and
         * height for portrait.
         */
        FULL_HD(0, 1920, 1080), HD(1, 1280, 720), VGA(2, 640, 480),
        FULL_HD_1080X1920(3, 1080, 1920), HD_720X1280(4, 720, 1280), VGA_480X640(5, 480, 640);

        public static final Companion Companion = new Companion();

        public final int value;
        public final int width;
        public final int height;

        CameraResolution(int value, int width, int height) {
            this.value = value;
            this.width = width;
            this.height = height;
        }

        public int getValue() {
            return value;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        /** summary 表示用("1920x1080") */
        public String getString() {
            // e.g. HD_720X1280 gives "720x1280".
            return width + "x" + height;
        }

        public static CameraResolution fromInt(int value) {
            for (CameraResolution r : values()) {
                if (r.value == value) return r;
            }
            // Unlike the preference enums, an unknown position returns null here, so callers must
            // check.
            return null;
        }

        /** summary 縦向き解像度を選んだときの注意文 */
        public static Integer warningText(int position) {
            CameraResolution r = fromInt(position);
            // Warns only for portrait sizes, where height exceeds width: position 4 (720x1280)
            // gives the resource id, while position 1 and any unknown position give null.
            return (r != null && r.height > r.width) ? R.string.settings_camera_resolution_portrait_warning : null;
        }

        public static final class Companion {
            public CameraResolution fromInt(int value) {
                return CameraResolution.fromInt(value);
            }
        }
    }

    /** summary フレームレート(value はfps) */
    public enum CameraFrameRate {
        /**
         * value is the frame rate itself, not a menu position, so fromInt(25) gives FPS25 and
         * fromInt(1) gives null.
         */
        FPS30(30), FPS25(25), FPS15(15), FPS10(10), FPS5(5);

        public static final Companion Companion = new Companion();

        public final int value;

        CameraFrameRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** summary 表示用("30fps") */
        public String getString() {
            // e.g. FPS15 gives "15fps".
            return value + "fps";
        }

        public static CameraFrameRate fromInt(int value) {
            for (CameraFrameRate f : values()) {
                if (f.value == value) return f;
            }
            return null;
        }

        public static final class Companion {
            public CameraFrameRate fromInt(int value) {
                return CameraFrameRate.fromInt(value);
            }
        }
    }

    /** summary 映像反転 */
    public enum CameraVideoMirroring {
        OFF(0), ON(1);

        public final int value;

        CameraVideoMirroring(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** summary 表示用(定数名) */
        public String getString() {
            // name() gives the constant name, "ON" or "OFF".
            return name();
        }

        public static CameraVideoMirroring fromInt(int value) {
            for (CameraVideoMirroring m : values()) {
                if (m.value == value) return m;
            }
            return null;
        }
    }

    /** summary 手ぶれ補正 */
    public enum CameraXstabilizer {
        STABILIZER_OFF(0), STABILIZER_ON(1), STABILIZER_H(2);

        public final int value;

        CameraXstabilizer(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** summary 表示用(定数名) */
        public String getString() {
            return name();
        }

        public static CameraXstabilizer fromInt(int value) {
            for (CameraXstabilizer x : values()) {
                if (x.value == value) return x;
            }
            return null;
        }

        /** summary メニュー位置(定数の並び順)から */
        public static CameraXstabilizer fromMenuPosition(int position) {
            // Indexes values() by declaration order with a range check: 2 gives STABILIZER_H,
            // while 3 or -1 give null.
            return (position >= 0 && position < values().length) ? values()[position] : null;
        }
    }

    /** summary ホワイトバランス */
    public enum CameraWhiteBalance {
        AUTO(0), DAYLIGHT(1), CLOUDY(2), FLUORESCENT(3), INCANDESCENT(4);

        public final int value;

        CameraWhiteBalance(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** summary 表示用(定数名) */
        public String getString() {
            return name();
        }

        public static CameraWhiteBalance fromInt(int value) {
            for (CameraWhiteBalance w : values()) {
                if (w.value == value) return w;
            }
            return null;
        }
    }

    /** summary UAC(カメラのマイク) */
    public enum CameraUacMode {
        OFF(0), ON(1);

        public final int value;

        CameraUacMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CameraUacMode fromInt(int value) {
            for (CameraUacMode u : values()) {
                if (u.value == value) return u;
            }
            return null;
        }
    }

    /** summary ISO感度 */
    public enum CameraIsoParam {
        AUTO(0), LOW(1), MIDDLE(2), HIGH(3);

        public final int value;

        CameraIsoParam(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CameraIsoParam fromInt(int value) {
            for (CameraIsoParam i : values()) {
                if (i.value == value) return i;
            }
            return null;
        }
    }

    /** summary デジタルズーム(value 0 が1倍) */
    public enum CameraDigitalZoom {
        /**
         * value is one less than the zoom factor: X1 is 0 and X8 is 7.
         */
        X1(0), X2(1), X3(2), X4(3), X5(4), X6(5), X7(6), X8(7);

        public static final Companion Companion = new Companion();

        public final int value;

        CameraDigitalZoom(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** summary 表示用("X2") */
        public String getString() {
            // The constant name, e.g. "X2" for the value 1.
            return name();
        }

        public static CameraDigitalZoom fromInt(int value) {
            for (CameraDigitalZoom z : values()) {
                if (z.value == value) return z;
            }
            return null;
        }

        public static final class Companion {
            public CameraDigitalZoom fromInt(int value) {
                return CameraDigitalZoom.fromInt(value);
            }
        }
    }

    /** summary ダイナミックレンジ */
    public enum CameraDynamicMode {
        /**
         * string is the display text, equal to the constant name here.
         */
        OFF(0, "OFF"), WDR(1, "WDR"), HDR(2, "HDR");

        public final int value;
        public final String string;

        CameraDynamicMode(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }

        public static CameraDynamicMode fromInt(int value) {
            for (CameraDynamicMode d : values()) {
                if (d.value == value) return d;
            }
            return null;
        }
    }

    /** summary 画角 */
    public enum CameraAngleMode {
        /**
         * string is the exchanged text; fromString ignores case, so "wide" gives WIDE.
         */
        NORMAL(0, "Normal"), WIDE(1, "Wide"), PT(2, "PT");

        public final int value;
        public final String string;

        CameraAngleMode(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }

        public static CameraAngleMode fromInt(int value) {
            for (CameraAngleMode a : values()) {
                if (a.value == value) return a;
            }
            return null;
        }

        public static CameraAngleMode fromString(String string) {
            for (CameraAngleMode a : values()) {
                if (a.string.equalsIgnoreCase(string)) return a;
            }
            return null;
        }
    }

    /** summary 露出補正(string はカメラとクラウドの値) */
    public enum CameraBrightness {
        /**
         * Menu positions run from +2.0 at 0 down to -2.0 at 12, with 0 in the middle at position
         * 6.
         */
        PLUS2_0(0, "2.0"), PLUS1_7(1, "1.7"), PLUS1_3(2, "1.3"), PLUS1_0(3, "1.0"),
        PLUS0_7(4, "0.7"), PLUS0_3(5, "0.3"), PLUS_MINUS0(6, "0"), MINUS0_3(7, "-0.3"),
        MINUS0_7(8, "-0.7"), MINUS1_0(9, "-1.0"), MINUS1_3(10, "-1.3"), MINUS1_7(11, "-1.7"),
        MINUS2_0(12, "-2.0");

        public static final Companion Companion = new Companion();

        public final int value;
        public final String string;

        CameraBrightness(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }

        public static CameraBrightness fromInt(int value) {
            for (CameraBrightness b : values()) {
                if (b.value == value) return b;
            }
            return null;
        }

        public static CameraBrightness fromString(String string) {
            for (CameraBrightness b : values()) {
                // Exact, case-sensitive match: "0.3" gives PLUS0_3, but "+0.3" or "0.30" gives
                // null.
                if (b.string.equals(string)) return b;
            }
            return null;
        }

        public static CameraBrightness fromCloudString(String string) {
            for (RemoteControlHelper.Brightness b : RemoteControlHelper.Brightness.values()) {
                // Returns a constant only when the text is also the value of a
                // RemoteControlHelper.Brightness and equals one of the strings here; otherwise
                // null.
                if (b.getValue().equals(string)) return fromString(b.getValue());
            }
            return null;
        }

        public static RemoteControlHelper.Brightness toCloudFromInt(int value) {
            // An unknown position returns null before the cloud lookup.
            CameraBrightness b = fromInt(value);
            if (b == null) return null;
            for (RemoteControlHelper.Brightness rc : RemoteControlHelper.Brightness.values()) {
                // Picks the cloud constant whose getValue equals this constant's string; position
                // 6 needs a cloud value of exactly "0".
                if (rc.getValue().equals(b.string)) return rc;
            }
            return null;
        }

        public static final class Companion {
            public CameraBrightness fromInt(int value) {
                return CameraBrightness.fromInt(value);
            }

            public CameraBrightness fromCloudString(String string) {
                return CameraBrightness.fromCloudString(string);
            }

            public RemoteControlHelper.Brightness toCloudFromInt(int value) {
                return CameraBrightness.toCloudFromInt(value);
            }
        }
    }

    /** summary シーンモード(string はカメラとクラウドの値、UVCの設定値は1から) */
    public enum CameraSceneMode {
        /**
         * string is the exchanged text; value is the menu position, one below the UVC setting.
         */
        MODE1(0, "mode1"), MODE2(1, "mode2"), MODE3(2, "mode3"), MODE4(3, "mode4"), MODE5(4, "mode5");

        public static final Companion Companion = new Companion();

        public final int value;
        public final String string;

        CameraSceneMode(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }

        public static CameraSceneMode fromInt(int value) {
            for (CameraSceneMode s : values()) {
                if (s.value == value) return s;
            }
            return null;
        }

        public static CameraSceneMode fromString(String string) {
            for (CameraSceneMode s : values()) {
                if (s.string.equalsIgnoreCase(string)) return s;
            }
            return null;
        }

        /** summary メニュー位置からUVCの設定値へ */
        public static int toUvcArgs(int position) {
            // Menu positions start at 0 and UVC values at 1: position 0 (MODE1) sends 1 and
            // position 4 sends 5.
            return position + 1;
        }

        /** summary UVCの設定値から */
        public static CameraSceneMode fromUvcParamsToMode(int params) {
            // Inverse of toUvcArgs: 1 gives MODE1, while 0 or 6 give null, since fromInt(-1) and
            // fromInt(5) find nothing.
            return fromInt(params - 1);
        }

        public static CameraSceneMode fromCloudString(String string) {
            // Cloud text is matched the same way as camera text, ignoring case.
            return fromString(string);
        }

        public static RemoteControlHelper.SceneMode toCloudString(CameraSceneMode mode) {
            for (RemoteControlHelper.SceneMode rc : RemoteControlHelper.SceneMode.values()) {
                // Compares each cloud constant's getMode with this mode's text, ignoring case, and
                // gives null when none match; a null mode throws NullPointerException at
                // mode.string.
                if (rc.getMode().equalsIgnoreCase(mode.string)) return rc;
            }
            return null;
        }

        public static final class Companion {
            public CameraSceneMode fromCloudString(String string) {
                return CameraSceneMode.fromCloudString(string);
            }

            public RemoteControlHelper.SceneMode toCloudString(CameraSceneMode mode) {
                return CameraSceneMode.toCloudString(mode);
            }

            public int toUvcArgs(CameraSceneMode mode) {
                // Passes the mode's value, its menu position, so MODE3 (value 2) sends 3.
                return CameraSceneMode.toUvcArgs(mode.value);
            }
        }
    }

    /** summary カメラの接続モード */
    public enum CameraConnectionMode {
        USB(0, "USB"), WLAN(1, "WLAN");

        public final int value;
        public final String string;

        CameraConnectionMode(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }

        public static CameraConnectionMode fromInt(int value) {
            for (CameraConnectionMode c : values()) {
                if (c.value == value) return c;
            }
            return null;
        }

        public static CameraConnectionMode fromString(String string) {
            for (CameraConnectionMode c : values()) {
                if (c.string.equalsIgnoreCase(string)) return c;
            }
            return null;
        }
    }

    /** summary APの無線帯域(settingString はカメラとの値: 有線では1バイト1桁の数字で読み戻す) */
    public enum CameraApWirelessBand {
        /**
         * menuString is shown in menus and settingString is exchanged with the camera.
         */
        AP_24GHZ_AUTO(0, "2.4GHz", "24"), AP_5GHZ_AUTO(1, "5GHz", "5");

        /** summary User-Agent の接続種別("WL" に続く帯域) */
        public String getUserAgentString() {
            // AP_24GHZ_AUTO gives "24G" and AP_5GHZ_AUTO gives "5G".
            return this == AP_24GHZ_AUTO ? "24G" : "5G";
        }

        public final int value;
        public final String menuString;
        public final String settingString;

        CameraApWirelessBand(int value, String menuString, String settingString) {
            this.value = value;
            this.menuString = menuString;
            this.settingString = settingString;
        }

        public int getValue() {
            return value;
        }

        public static CameraApWirelessBand fromInt(int value) {
            for (CameraApWirelessBand b : values()) {
                if (b.value == value) return b;
            }
            return null;
        }

        public static CameraApWirelessBand fromString(String string) {
            for (CameraApWirelessBand b : values()) {
                // An exact match comes first, then a one-character answer is matched by its first
                // character: "2" gives AP_24GHZ_AUTO and "5" gives AP_5GHZ_AUTO. Null, "" or "3"
                // give null.
                if (b.settingString.equals(string)) return b;
                if (string != null && string.length() == 1 && b.settingString.charAt(0) == string.charAt(0)) return b;
            }
            return null;
        }
    }

    /** summary 無線LANの国コード(settingString はカメラとの値) */
    public enum CameraWLANCountryCode {
        /**
         * menuId is the menu label resource and settingString the text exchanged with the camera.
         */
        JAPAN(0, R.string.settings_wlan_country_japan, "JP"),
        USA(1, R.string.settings_wlan_country_usa, "US"),
        EUROPE(2, R.string.settings_wlan_country_europe, "EU");

        public final int value;
        public final int menuId;
        public final String settingString;
        public final byte[] byteArray;

        CameraWLANCountryCode(int value, int menuId, String settingString) {
            this.value = value;
            this.menuId = menuId;
            this.settingString = settingString;
            // The ASCII bytes of settingString, two bytes for each constant here, built once when
            // the constant is created.
            this.byteArray = settingString.getBytes(StandardCharsets.US_ASCII);
        }

        public int getValue() {
            return value;
        }

        public static CameraWLANCountryCode fromInt(int value) {
            for (CameraWLANCountryCode c : values()) {
                if (c.value == value) return c;
            }
            return null;
        }

        public static CameraWLANCountryCode fromString(String string) {
            for (CameraWLANCountryCode c : values()) {
                if (c.settingString.equals(string)) return c;
            }
            return null;
        }

        /** summary 末尾の0埋めを除いた文字列で照合 */
        public static CameraWLANCountryCode fromByteArray(byte[] bytes) {
            if (bytes == null) return null;
            // Counts bytes up to the first zero, so a zero-padded buffer 'U','S',0,0 reads as "US"
            // and gives USA; null input or unknown text gives null.
            int length = 0;
            while (length < bytes.length && bytes[length] != 0) length++;
            return fromString(new String(bytes, 0, length, StandardCharsets.US_ASCII));
        }
    }

    /** summary タッチAE */
    public enum CameraTouchAeControl {
        OFF(0), ON(1);

        public final int value;

        CameraTouchAeControl(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CameraTouchAeControl fromInt(int value) {
            for (CameraTouchAeControl t : values()) {
                if (t.value == value) return t;
            }
            return null;
        }
    }

    /** summary リモート画質(toCameraArgs はカメラの設定値) */
    public enum CameraImageQuality {
        /**
         * value is both the menu position and the camera's argument, so toCameraArgs returns it
         * unchanged.
         */
        Normal(0), UltraHighSpeed(1), HighSpeed(2), MediumSpeed(3), LowSpeed(4), VeryLowSpeed(5), UltraLowSpeed(6);

        public final int value;

        CameraImageQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return name();
        }

        public int toCameraArgs() {
            return value;
        }

        public static CameraImageQuality fromInt(int value) {
            for (CameraImageQuality q : values()) {
                if (q.value == value) return q;
            }
            return null;
        }

        public static CameraImageQuality fromString(String string) {
            for (CameraImageQuality q : values()) {
                // Accepts the constant name in any case or the value in decimal: "highspeed" and
                // "2" both give HighSpeed, while "02" gives null.
                if (q.name().equalsIgnoreCase(string) || String.valueOf(q.value).equals(string)) return q;
            }
            return null;
        }
    }

    // #endregion
}
