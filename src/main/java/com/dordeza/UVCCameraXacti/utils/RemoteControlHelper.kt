/*
 * Holds one process-wide set of remote-control state (scene mode, brightness, gaze correction,
 * last execution, record status and upload status) behind a lazily built singleton. The setters
 * for scene mode, brightness, record status and upload status ignore a value equal to the current
 * one. Otherwise they store it and then call WebRtc's onAppStateChange, so each real change sends
 * exactly one notification. Gaze correction and execution change without any notification. Each
 * nested enum pairs its constants with a string and looks them up case-insensitively, returning
 * null for text that matches none.
 */
package com.dordeza.UVCCameraXacti.utils

import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

class RemoteControlHelper private constructor() {

    @Volatile
    var sceneMode = SceneMode.MODE1
        set(value) {
            // Assigning the current value is a no-op, so repeated writes never trigger
            // onAppStateChange.
            if (field == value) return
            field = value
            // Runs after the field is written, so anything it reads from this helper already sees
            // the new value.
            WebRtc.getInstance().onAppStateChange()
        }


    @Volatile
    var brightness = Brightness.PLUS_MINUS0
        set(value) {
            if (field == value) return
            field = value
            WebRtc.getInstance().onAppStateChange()
        }
    /**
     * Uses the default setter, and setGazeCorrection edits this object in place rather than
     * replacing it, so gaze changes never notify WebRtc.
     */
    @Volatile
    var gazeCorrection = GazeCorrection(0, 0)

    /**
     * Plain property: assigning it sends no notification.
     */
    @Volatile
    var execution = Execution.TAKE_PICTURE

    @Volatile
    var recordStatus = RecordStatus.STOPPED
        set(value) {
            if (field == value) return
            field = value
            WebRtc.getInstance().onAppStateChange()
        }

    @Volatile
    var fileUploadStatus = FileUploadStatus.STOPPED
        set(value) {
            if (field == value) return
            field = value
            WebRtc.getInstance().onAppStateChange()
        }
    /**
     * Parameters come pitch first, but the fields are written yaw first, into the existing
     * instance.
     */
    fun setGazeCorrection(pitch: Int, yaw: Int) {
        gazeCorrection.yaw = yaw
        gazeCorrection.pitch = pitch
    }

    enum class SceneMode(val mode: String) {
        MODE1("mode1"),
        MODE2("mode2"),
        MODE3("mode3"),
        MODE4("mode4"),
        MODE5("mode5");

        companion object {
            fun fromMode(mode: String): SceneMode? {
                // Compares ignoring case, so "MODE3" gives MODE3; "mode6" gives null.
                return values().find { it.mode.equals(mode, ignoreCase = true) }
            }
        }
    }

    enum class Brightness(val value: String) {
        PLUS2_0("2.0"),
        PLUS1_7("1.7"),
        PLUS1_3("1.3"),
        PLUS1_0("1.0"),
        PLUS0_7("0.7"),
        PLUS0_3("0.3"),
        PLUS_MINUS0("0"),
        MINUS0_3("-0.3"),
        MINUS0_7("-0.7"),
        MINUS1_0("-1.0"),
        MINUS1_3("-1.3"),
        MINUS1_7("-1.7"),
        MINUS2_0("-2.0");

        companion object {
            /**
             * The match is on the exact text apart from case, so "1.0" finds PLUS1_0 but "1" or
             * "+1.0" returns null.
             */
            fun fromValue(value: String): Brightness? {
                return values().find { it.value.equals(value, ignoreCase = true) }
            }
        }
    }

    enum class Execution(val param: String) {
        START_VIDEO_RECORD("start_video_record"),
        STOP_VIDEO_RECORD("stop_video_record"),
        TAKE_PICTURE("take_picture"),
        START_UPLOAD("start_upload"),
        STOP_UPLOAD("stop_upload"),
        LATEST_FILE_UPLOAD("latest_file_upload");

        companion object {
            fun fromParam(param: String): Execution? {
                return values().find { it.param.equals(param, ignoreCase = true) }
            }
        }
    }

    enum class RecordStatus(val status: String) {
        PROCESSING("Processing"),
        STOPPED("Stopped");

        companion object {
            fun fromStatus(status: String): RecordStatus? {
                return values().find { it.status.equals(status, ignoreCase = true) }
            }
        }
    }

    enum class FileUploadStatus(val status: String) {
        PROCESSING("Processing"),
        STOPPED("Stopped");

        companion object {
            /**
             * Same strings as RecordStatus, so "stopped" resolves to STOPPED in either enum.
             */
            fun fromStatus(status: String): FileUploadStatus? {
                return values().find { it.status.equals(status, ignoreCase = true) }
            }
        }
    }

    class GazeCorrection (pitchValue: Int, yawValue: Int) {
        var pitch: Int = pitchValue
        var yaw: Int = yawValue
    }

    data class MosaicSetting(
        val valid: SettingManager.IsPrivacyMask,
        val target: SettingManager.PrivacyMaskTarget,
        val style: SettingManager.FaceMaskStyle,
        val size: SettingManager.FaceMaskSize
    )
    enum class RemoteControlCommand {
        SCENE_MODE,
        BRIGHTNESS,
        GAZE_CORRECTION,
        EXECUTION,
        MOSAIC
    }

    companion object {
        private const val TAG = "RemoteControlHelper"
        private const val DEBUG = false

        @Volatile
        private var instance: RemoteControlHelper? = null

        fun getInstance(): RemoteControlHelper {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside the lock lets only one of two racing callers construct
            // it.
            return instance ?: synchronized(this) {
                instance ?: RemoteControlHelper()
                    .apply { instance = this }
            }
        }
    }
}
