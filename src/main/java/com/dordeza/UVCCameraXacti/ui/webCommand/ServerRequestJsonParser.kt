/*
 * Parses JSON command messages from a remote web client into typed ServerRequest objects, and
 * builds the map-shaped responses and status broadcasts sent back. parseServerRequestJson checks
 * the envelope (id, type "command", data.command) and then matches the command string against one
 * branch per command. Each branch either reads and checks extra fields or reads the current camera
 * and helper state. The object keeps single shared VideoModeResponseSetting, VideoConfiguration,
 * PtzSetting and GazeCorrectionSetting instances: set commands write into them, get commands hand
 * the same instances back, and SystemStatus reads them when it reports status. Every response map
 * goes through putAttendeeId before it is returned.
 */
package com.dordeza.UVCCameraXacti.ui.webCommand

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.awschime.AwsChime
import com.dordeza.UVCCameraXacti.data.RemoteControlModel
import com.dordeza.UVCCameraXacti.data.RemoteFunctionModel
import com.dordeza.UVCCameraXacti.data.RemotePointerModel
import com.dordeza.UVCCameraXacti.data.SuperZoomModel
import com.dordeza.UVCCameraXacti.data.UserInformationDataSource
import com.dordeza.UVCCameraXacti.data.camera.RemoteControlLevel
import com.dordeza.UVCCameraXacti.data.camera.RemoteFunctionBrightnessLevel
import com.dordeza.UVCCameraXacti.data.camera.RemoteFunctionSceneLevel
import com.dordeza.UVCCameraXacti.data.camera.RemotePointerLevel
import com.dordeza.UVCCameraXacti.data.camera.SmartControlLevel
import com.dordeza.UVCCameraXacti.data.camera.SuperZoomLevel
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

object ServerRequestJsonParser {

    /**
     * Wraps a bitrate sent as raw text and maps it down to the nearest supported
     * LiveStreamingMaxBitRate step, keeping the original text in value for echoing back.
     */
    class Bitrate(val value: String) {

        /**
         * Any parsed value at or above this maps to the 5 Mbps step.
         */
        private val maxBitrate = 5.0f
        private val minBitrate = 0.2f
        /**
         * Used when value does not parse as a float, so unparseable text such as "fast" ends up as
         * the 3 Mbps step.
         */
        private val defaultValue = 3.0f

        /**
         * Walks the thresholds from highest to lowest and takes the first one the value reaches,
         * so values between steps round down: "2.7" passes 3.0 but meets 2.5 and yields
         * BITRATE_2_5MBPS, while "4.9" yields BITRATE_3MBPS.
         */
        fun toAvailableValue(): SettingManager.LiveStreamingMaxBitRate {
            val bitrate = value.toFloatOrNull() ?: defaultValue

            // Branch order matters, because each check only tests the lower bound; putting a
            // smaller threshold first would swallow the larger ones.
            return when {
                bitrate >= maxBitrate -> SettingManager.LiveStreamingMaxBitRate.BITRATE_5MBPS
                bitrate >= 3.0f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_3MBPS
                bitrate >= 2.5f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_2_5MBPS
                bitrate >= 2.0f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_2MBPS
                bitrate >= 1.5f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_1_5MBPS
                bitrate >= 1.2f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_1_2MBPS
                bitrate >= 1.0f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_1MBPS
                bitrate >= 0.9f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_0_9MBPS
                bitrate >= 0.8f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_0_8MBPS
                bitrate >= 0.5f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_0_5MBPS
                // Anything below 0.3, including zero and negative numbers such as "0.1" or "-2",
                // also falls back to the lowest 0.3 Mbps step, so every input yields a value.
                bitrate >= 0.3f -> SettingManager.LiveStreamingMaxBitRate.BITRATE_0_3MBPS
                else -> SettingManager.LiveStreamingMaxBitRate.BITRATE_0_3MBPS
            }
        }
    }

    /**
     * Wire codes for the streaming resolution, each mapped one to one onto
     * SettingManager.LiveStreamingMaxResolution.
     */
    enum class Resolution(val string: String) {
        FULL_HD("FHD"),
        HD("HD"),
        VGA("VGA");

        companion object {
            /**
             * Exact, case-sensitive match on the wire code: "FHD" gives FULL_HD, while "fhd" or an
             * empty string gives null.
             */
            fun fromString(value: String): Resolution? {
                return values().firstOrNull { it.string == value }
            }
        }

        fun toAvailableValue(): SettingManager.LiveStreamingMaxResolution {
            return when (this) {
                FULL_HD -> SettingManager.LiveStreamingMaxResolution.FULL_HD
                HD -> SettingManager.LiveStreamingMaxResolution.HD
                VGA -> SettingManager.LiveStreamingMaxResolution.VGA
            }
        }
    }

    /**
     * Wire codes for frame rate as decimal strings; fromString needs an exact match, so "30"
     * matches but "30.0" or " 30" gives null.
     */
    enum class Framerate(val string: String) {
        FPS30("30"),
        FPS20("20"),
        FPS15("15"),
        FPS10("10"),
        FPS5("5");

        companion object {
            fun fromString(value: String): Framerate? {
                return values().firstOrNull { it.string == value }
            }
        }

        fun toAvailableValue(): SettingManager.LiveStreamingMaxFps {
            return when (this) {
                FPS30 -> SettingManager.LiveStreamingMaxFps.FPS30
                FPS20 -> SettingManager.LiveStreamingMaxFps.FPS20
                FPS15 -> SettingManager.LiveStreamingMaxFps.FPS15
                FPS10 -> SettingManager.LiveStreamingMaxFps.FPS10
                FPS5 -> SettingManager.LiveStreamingMaxFps.FPS5
            }
        }
    }

    /**
     * Holds the last accepted set_video values; it starts as FHD, 30 fps and "3.0", and the parser
     * fills it in place.
     */
    class VideoConfiguration {
        var resolution = Resolution.FULL_HD
        var fps = Framerate.FPS30
        /**
         * Kept as a Bitrate wrapper so the response can echo the text the client sent while
         * toAvailableValue still gives the stepped setting.
         */
        var bitrate = Bitrate("3.0")

        /**
         * Resolution and fps go into the map as the enum constants themselves, while bitrate goes
         * in as the raw string it was built from.
         */
        fun response(id: String): Map<String, Any> {
            val map =  mutableMapOf(
                "type" to "response",
                "data" to mapOf(
                    "command" to "set_video",
                    "resolution" to resolution,
                    "fps" to fps,
                    "bitrate" to bitrate.value
                ),
                "id" to id
            )
            // The map is mutable because putAttendeeId may add an attendeeId entry before it is
            // returned.
            return map.putAttendeeId()
        }
    }

    /**
     * Holds zoom and position values for set_ptz and get_ptz, and its setters normalise whatever
     * is assigned.
     */
    class PtzSetting {
        val MinMagnificationValue = 1
        val MaxMagnificationValue = 8

        /**
         * Setter mapping: any negative number becomes -1, 0 stays 0, 1 to 8 is kept, and anything
         * above 8 resets to 1, so 5 stays 5 but 12 becomes 1 and -7 becomes -1.
         */
        var magnification: Int = 1
            set(value) {
                // The order of the checks decides the result for 0 and for negatives, which never
                // reach the range test.
                field = if (value < 0) {
                    -1
                } else if (value == 0) {
                    0
                } else if (value in MinMagnificationValue..MaxMagnificationValue) {
                    value
                } else {
                    1
                }
            }

        /**
         * Values outside 0..360 are replaced by the middle value 180 rather than clamped, so 400
         * becomes 180, not 360.
         */
        var v_axis: Int = 0
            set(value) {
                field = if (value in 0..360) {
                    value
                } else {
                    180
                }
            }

        /**
         * Values outside 0..640 are replaced by the middle value 320, so -1 becomes 320 and 640
         * itself is kept.
         */
        var h_axis: Int = 0
            set(value) {
                field = if (value in 0..640) {
                    value
                } else {
                    320
                }
            }

        /**
         * Reports the values stored in this instance; for get_ptz the parser loads them from the
         * camera controller just before building the request.
         */
        fun response(id:  String): Map<String, Any> {
            val map = mutableMapOf(
                "type" to "response",
                "data" to mapOf(
                    "command" to "get_ptz",
                    "magnification" to  magnification,
                    "v_axis" to v_axis,
                    "h_axis" to h_axis
                ),
                "id" to id
            )
            return map.putAttendeeId()
        }
    }

    /**
     * Only "command" is accepted as a top-level type; any other type makes the parser throw
     * UNSUPPORTED_TYPE with the received type as extra.
     */
    enum class ServerRequestType(val type: String) {
        COMMAND("command"),
    }

    /**
     * Wire names of every command the parser recognises; each value is compared against
     * data.command with an exact string match.
     */
    enum class ServerRequestCommand(val command: String) {
        SET_MODE("set_mode"),
        GET_MODE("get_mode"),
        SET_VIDEO("set_video"),
        GET_VIDEO("get_video"),
        SET_PTZ("set_ptz"),
        GET_PTZ("get_ptz"),
        GET_STATUS("get_status"),
        PRESET("preset"),
        START_REMOTE_POINTER("start_remote_pointer"),
        STOP_REMOTE_POINTER("stop_remote_pointer"),
        SELECT_REMOTE_POINTER("select_remote_pointer"),
        SET_REMOTE_POINTER("set_remote_pointer"),
        SET_SCENE_MODE("set_scene_mode"),
        GET_SCENE_MODE("get_scene_mode"),
        SET_BRIGHTNESS("set_brightness"),
        GET_BRIGHTNESS("get_brightness"),
        SET_GAZE_CORRECTION("set_gaze_correction"),
        GET_GAZE_CORRECTION("get_gaze_correction"),
        REQ_EXECUTION("req_execution"),
        GET_RECORD_STATUS("get_record_status"),
        GET_FILE_UPLOAD("get_file_upload"),
        SET_MOSAIC("set_mosaic"),
        GET_MOSAIC("get_mosaic")
    }

    /**
     * Holds pitch and yaw for gaze correction, with both setters clamping to the range -45 to 45.
     */
    class GazeCorrectionSetting {
        val MinPitchValue = -45
        val MaxPitchValue = 45
        val MinYawValue = -45
        val MaxYawValue = 45

        /**
         * Clamps rather than resets: 60 becomes 45, -90 becomes -45, and 10 stays 10.
         */
        var pitch : Int = 0
            set(value) {
                field = if (value <= -45) {
                    MinPitchValue
                } else if (value >= 45) {
                    MaxPitchValue
                } else {
                    value
                }
            }

        /**
         * Same clamping as pitch, so a yaw of 45 or more is stored as 45 and -45 or less as -45.
         */
        var yaw : Int = 0
            set(value) {
                field = if (value <= -45) {
                    MinYawValue
                } else if (value >= 45) {
                    MaxYawValue
                } else {
                    value
                }
            }

        /**
         * Echoes the values in this instance, which are whatever the most recent
         * set_gaze_correction stored, or 0 and 0 before any set.
         */
        fun response(id: String): Map<String, Any> {
            val map =  mutableMapOf(
                "type" to "response",
                "data" to mapOf(
                    "command" to "get_gaze_correction",
                    "pitch" to pitch,
                    "yaw" to yaw
                ),
                "id" to id
            )
            return map.putAttendeeId()
        }
    }

    /**
     * Accepted video mode codes "mode0" to "mode16"; toVideoModeSetting matches them exactly and
     * case-sensitively.
     */
    enum class VideoModeSetting(val string: String) {
        APP_SETTINGS("mode0"),
        HIGH_DEFINITION("mode1"),
        STANDARD_DEFINITION("mode2"),
        PRIORITIZE_PICTURE_QUALITY("mode3"),
        PRIORITIZE_MOVEMENT("mode4"),
        MODE5_HD30_20("mode5"),
        MODE6_FHD30_20("mode6"),
        MODE7_FHD15_16("mode7"),
        MODE8_HD20_15("mode8"),
        MODE9_HD20_12("mode9"),
        MODE10_VGA20_09("mode10"),
        MODE11_VGA15_09("mode11"),
        MODE12_VGA15_08("mode12"),
        MODE13_VGA10_08("mode13"),
        MODE14_VGA10_08("mode14"),
        MODE15_FHD30_30("mode15"),
        MODE16_HD15_10("mode16")
    }

    /**
     * Stores the last accepted mode code as text; it starts at "mode0" and is returned by get_mode
     * and reported in status messages.
     */
    class VideoModeResponseSetting {
        var value = "mode0"

        /**
         * In this response "command" sits at the top level beside "type" rather than inside
         * "data", and "data" holds only the mode.
         */
        fun response(id: String): Map<String, Any> {
            val map =  mutableMapOf(
                "type" to "response",
                "command" to "get_mode",
                "data" to mapOf(
                    "mode" to value
                ),
                "id" to id
            )
            return map.putAttendeeId()
        }
    }

    /**
     * Any preset param other than exactly "reset" is turned into Unknown rather than rejected.
     */
    enum class PresetParam(val string: String) {
        Reset("reset"),
        Unknown("unknown")
    }

    /**
     * Status messages send ordinal values, so this declaration order fixes the wire numbers:
     * DISABLED is 0 and ENABLED is 1, and reordering the entries would change what clients
     * receive.
     */
    enum class FeatureStatus {
        DISABLED,
        ENABLED
    }

    /**
     * Single shared instances for the whole process; request objects point at them directly, so a
     * later set command changes what an earlier returned request object holds.
     */
    private var videoMode = VideoModeResponseSetting()
    private var videoConfiguration = VideoConfiguration()
    private var ptzSetting = PtzSetting()
    private var gazeCorrectionSetting = GazeCorrectionSetting()

    /**
     * Every parsed request carries the client's id so the handler can echo it in the reply.
     */
    sealed class ServerRequest(val id: String) {
        // The nested classes extend ServerRequest directly rather than Command, so a when over
        // ServerRequest lists them as direct subtypes.
        sealed class Command(id: String): ServerRequest(id) {
            class SetMode (
                val mode: VideoModeSetting,
                id: String
            ) : ServerRequest(id)

            class GetMode (
                val mode: VideoModeResponseSetting,
                id:String
            ) : ServerRequest(id)

            class SetVideo(
                val configuration: VideoConfiguration,
                id: String
            ) : ServerRequest(id)

            class GetVideo(
                val configuration: VideoConfiguration,
                id: String
            ) : ServerRequest(id)

            class SetPtz(
                val setting: PtzSetting,
                id: String
            ) : ServerRequest(id)

            class GetPtz(
                val setting: PtzSetting,
                id: String
            ) : ServerRequest(id)

            /**
             * Carries the shared SystemStatus builder, which gathers its data only when response
             * is called.
             */
            class GetStatus(
                val status: SystemStatus,
                id: String
            ) : ServerRequest(id)

            class Preset(
                val param: PresetParam,
                id: String
            ) : ServerRequest(id)

            class StartRemotePointer(
                val param: String,
                id: String
            ) : ServerRequest(id)

            class StopRemotePointer(
                val param: String,
                id: String
            ) : ServerRequest(id)

            /**
             * Holds the pointer type and colour chosen by select_remote_pointer.
             */
            class SelectRemotePointer(
                val point: RemotePointerSelect,
                id: String
            ) : ServerRequest(id)

            /**
             * Coordinates are passed through as given, with no range check.
             */
            class SetRemotePointer(
                val v_axis: Int,
                val h_axis: Int,
                id: String
            ) : ServerRequest(id)

            class SetSceneMode(
                val param: String,
                id: String
            ) : ServerRequest(id)

            class GetSceneMode(
                val param: String,
                id: String
            ) : ServerRequest(id)

            class SetBrightness(
                val param: String,
                id: String
            ) : ServerRequest(id)

            class GetBrightness(
                val param: String,
                id: String
            ) : ServerRequest(id)

            class SetGazeCorrection(
                val param: GazeCorrectionSetting,
                id: String
            ) : ServerRequest(id)

            class GetGazeCorrection(
                val param: GazeCorrectionSetting,
                id: String
            ) : ServerRequest(id)

            class ReqExecution(
                val param: String,
                id: String
            ) : ServerRequest(id)

            class GetRecordStatus(
                val param: String,
                id: String
            ) : ServerRequest(id)

            class GetFileUpload(
                val param: String,
                id: String
            ) : ServerRequest(id)

            /**
             * Built from valid, target and optionally style and size; see the set_mosaic branch
             * for when the defaults apply.
             */
            class SetMosaic(
                val setting: RemoteControlHelper.MosaicSetting,
                id: String
            ) : ServerRequest(id)

            class GetMosaic(
                val param: String,
                id: String
            ) : ServerRequest(id)
        }
    }

    /**
     * Exact match of the mode code against VideoModeSetting; returns null for unknown codes so the
     * caller can reject them.
     */
    private fun toVideoModeSetting(value: String): VideoModeSetting? {
        return VideoModeSetting.values().firstOrNull { it.string == value }
    }

    /**
     * Thrown for well-formed JSON that this parser cannot act on; it carries the request id so a
     * reply can still be addressed to the sender.
     */
    data class UnsupportedRequest(
        val reason: UnsupportedReason,
        val id: String,
        val extra: String? = null
    ): Exception() {
        /**
         * Joins the reason text and the extra with a space, for example UNSUPPORTED_COMMAND with
         * extra "zoom" gives "Unsupported command zoom"; with no extra the message ends in a
         * space.
         */
        override val message: String = "${reason.message} ${extra ?: ""}"
    }

    /**
     * Thrown when the text is not a JSON object or lacks id or type, which are the cases where no
     * request id can be recovered.
     */
    data class InvalidJsonFormatException(override val message: String): Exception(message)
    enum class UnsupportedReason(val message: String) {
        DATA_NOT_FOUND("data not found"),
        COMMAND_NOT_FOUND("command not found"),
        MODE_NOT_FOUND("mode not found"),
        UNSUPPORTED_TYPE("Unsupported type"),
        UNSUPPORTED_COMMAND("Unsupported command"),
        UNSUPPORTED_VIDEO_MODE("Unsupported video mode");
    }

    // Adds the Chime attendee id to the map when running in SFU mode
    private fun MutableMap<String, Any>.putAttendeeId(): MutableMap<String, Any> {
        // The receiver map is changed in place and the same instance is returned, which lets
        // callers chain this on their freshly built maps.
        if (WebRtc.instance.isSfuMode) {
            this["attendeeId"] = AwsChime.instance.attendeeId()
        }
        return this
    }

    /**
     * Returns one ServerRequest subtype per known command and signals every rejected message
     * through one of the two declared exceptions; on success, set commands also overwrite the
     * shared settings objects.
     */
    @Throws(InvalidJsonFormatException::class, UnsupportedRequest::class)
    fun parseServerRequestJson(jsonString: String): ServerRequest {
        // Gson returns null for empty input and throws for malformed text; both cases end in the
        // catch, so even the "Gson error" exception is rewrapped with that same message.
        val obj :JsonObject = try {
            Gson().fromJson(jsonString, JsonObject::class.java) ?: throw InvalidJsonFormatException("Gson error")
        } catch (e: Exception) {
            throw InvalidJsonFormatException(e.message.toString())
        }
        // id is read before anything else so that every later rejection can carry it.
        val id = obj.get("id")?.asString ?: throw InvalidJsonFormatException("id not found")
        val type = obj.get("type")?.asString ?: throw InvalidJsonFormatException("type not found")
        // Envelope check: only type "command" continues, for example {"type":"event"} throws
        // UNSUPPORTED_TYPE with extra "event".
        if (type != ServerRequestType.COMMAND.type) {
            throw UnsupportedRequest(UnsupportedReason.UNSUPPORTED_TYPE, id, type)
        }
        // data must be present and a JSON object, and it must hold a command string; the branches
        // below read all other fields from it.
        val dataObj = obj.get("data")?.asJsonObject ?: throw UnsupportedRequest(UnsupportedReason.DATA_NOT_FOUND, id)
        val command = dataObj.get("command")?.asString ?: throw UnsupportedRequest(UnsupportedReason.COMMAND_NOT_FOUND, id)

        // Branches are tested in order and each one returns, so at most one runs; a command that
        // matches none reaches the final throw.
        if (command == ServerRequestCommand.SET_MODE.command) {
            val param = dataObj.get("mode")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            // The mode is checked before the stored value changes, so a rejected code such as
            // "mode99" leaves the previous mode in place.
            val videoMode = toVideoModeSetting(param) ?: throw UnsupportedRequest(UnsupportedReason.UNSUPPORTED_VIDEO_MODE, id)
            // Stores the raw code so later get_mode and status replies report the code the client
            // sent.
            this.videoMode.value = param
            return ServerRequest.Command.SetMode(videoMode, id)
        }

        // Returns the shared mode holder, which reflects the last accepted set_mode or "mode0".
        if (command == ServerRequestCommand.GET_MODE.command) {
            return ServerRequest.Command.GetMode(videoMode, id)
        }

        // All three fields must be present before anything is stored; a missing one throws
        // MODE_NOT_FOUND and leaves the configuration unchanged.
        if (command == ServerRequestCommand.SET_VIDEO.command) {
            val resolutionStr = dataObj.get("resolution")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            val bitrateStr = dataObj.get("bitrateString")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            val fpsStr = dataObj.get("framerate")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)

            // Fields are written one by one, so if the fps text does not match after the
            // resolution was accepted, the new resolution stays stored while the request is
            // rejected.
            this.videoConfiguration.resolution = Resolution.fromString(resolutionStr) ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            this.videoConfiguration.fps = Framerate.fromString(fpsStr) ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            // Bitrate accepts any text; unparseable values are only turned into the default step
            // later in toAvailableValue.
            this.videoConfiguration.bitrate = Bitrate(bitrateStr)
            return ServerRequest.Command.SetVideo(videoConfiguration, id)
        }

        if (command == ServerRequestCommand.GET_VIDEO.command) {
            return ServerRequest.Command.GetVideo(videoConfiguration, id)
        }

        // Each assignment goes through the PtzSetting setter, so the request carries normalised
        // values such as magnification 1 for an input of 12.
        if (command == ServerRequestCommand.SET_PTZ.command) {
            // Fields are stored as they are read, so a missing v_axis throws after magnification
            // has already changed.
            this.ptzSetting.magnification = dataObj.get("magnification")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            this.ptzSetting.v_axis = dataObj.get("v_axis")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            this.ptzSetting.h_axis = dataObj.get("h_axis")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.SetPtz(this.ptzSetting, id)
        }

        // Loads the current camera zoom and position into the shared PtzSetting, with x going to
        // h_axis and y to v_axis, before returning it.
        if (command == ServerRequestCommand.GET_PTZ.command) {
            this.ptzSetting.magnification  = WebCommandCameraController.getInstance().getCurrentMagnification()
            this.ptzSetting.h_axis  = WebCommandCameraController.getInstance().getCurrentPosition().x
            this.ptzSetting.v_axis  = WebCommandCameraController.getInstance().getCurrentPosition().y
            return ServerRequest.Command.GetPtz(this.ptzSetting, id)
        }

        // Status data is gathered later, when the handler calls response on the shared
        // SystemStatus.
        if (command == ServerRequestCommand.GET_STATUS.command) {
            return ServerRequest.Command.GetStatus(systemStatus, id)
        }

        // A missing param is reported as UNSUPPORTED_TYPE here, unlike the MODE_NOT_FOUND used by
        // the other param-based branches.
        if (command == ServerRequestCommand.PRESET.command) {
            val param = dataObj.get("param")?.asString ?: throw UnsupportedRequest(UnsupportedReason.UNSUPPORTED_TYPE, id)
            // For example "reset" gives Reset, while "Reset" or "factory" gives Unknown.
            val preset = if (param == "reset") { PresetParam.Reset } else { PresetParam.Unknown }
            return ServerRequest.Command.Preset(preset, id)
        }

        if (command == ServerRequestCommand.START_REMOTE_POINTER.command) {
            val param = dataObj.get("param")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.StartRemotePointer(param, id)
        }

        if (command == ServerRequestCommand.STOP_REMOTE_POINTER.command) {
            val param = dataObj.get("param")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.StopRemotePointer(param, id)
        }

        // param must be a nested object holding type and color strings; colour and type names are
        // matched case-insensitively, so "Red" selects RED.
        if (command == ServerRequestCommand.SELECT_REMOTE_POINTER.command) {
            val param = dataObj.get("param")?.asJsonObject ?: throw UnsupportedRequest(UnsupportedReason.DATA_NOT_FOUND, id)
            val typeStr = param.get("type")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            val colorStr = param.get("color")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            // The ?: checks above only cover absent fields; unmatched names are rejected here.
            val type = TypeSelect.fromType(typeStr) ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            val color = ColorSelect.fromColor(colorStr) ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            val point = RemotePointerSelect(type, color)
            return ServerRequest.Command.SelectRemotePointer(point, id)
        }

        // Both coordinates come from the nested param object, not from data itself.
        if (command == ServerRequestCommand.SET_REMOTE_POINTER.command) {
            val data = dataObj.get("param")?.asJsonObject ?: throw UnsupportedRequest(UnsupportedReason.DATA_NOT_FOUND, id)
            val v_axis = data.get("v_axis")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            val h_axis = data.get("h_axis")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.SetRemotePointer(v_axis, h_axis, id)
        }

        if (command == ServerRequestCommand.SET_SCENE_MODE.command) {
            val param = dataObj.get("param")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.SetSceneMode(param, id)
        }

        // Get commands like this one take a snapshot of the current helper value when the message
        // is parsed, not when the reply is sent.
        if (command == ServerRequestCommand.GET_SCENE_MODE.command) {
            val param = RemoteControlHelper.getInstance().sceneMode.mode
            return ServerRequest.Command.GetSceneMode(param, id)
        }

        if (command == ServerRequestCommand.SET_BRIGHTNESS.command) {
            val param = dataObj.get("param")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.SetBrightness(param, id)
        }

        if (command == ServerRequestCommand.GET_BRIGHTNESS.command) {
            val param = RemoteControlHelper.getInstance().brightness.value
            return ServerRequest.Command.GetBrightness(param, id)
        }

        // The setter clamps each value, so a pitch of 90 is stored and reported as 45; pitch is
        // stored before yaw is read.
        if (command == ServerRequestCommand.SET_GAZE_CORRECTION.command) {
            this.gazeCorrectionSetting.pitch = dataObj.get("pitch")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            this.gazeCorrectionSetting.yaw = dataObj.get("yaw")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.SetGazeCorrection(this.gazeCorrectionSetting, id)
        }

        // Returns the shared gaze holder, which keeps the last clamped values or 0 and 0.
        if (command == ServerRequestCommand.GET_GAZE_CORRECTION.command) {
            return ServerRequest.Command.GetGazeCorrection(this.gazeCorrectionSetting, id)
        }

        if (command == ServerRequestCommand.REQ_EXECUTION.command) {
            val param = dataObj.get("param")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            return ServerRequest.Command.ReqExecution(param, id)
        }

        if (command == ServerRequestCommand.GET_RECORD_STATUS.command) {
            val param = RemoteControlHelper.getInstance().recordStatus.status
            return ServerRequest.Command.GetRecordStatus(param, id)
        }

        if (command == ServerRequestCommand.GET_FILE_UPLOAD.command) {
            val param = RemoteControlHelper.getInstance().fileUploadStatus.status
            return ServerRequest.Command.GetFileUpload(param, id)
        }

        // valid is read as an integer and target as a string; a missing valid throws
        // DATA_NOT_FOUND and a missing target throws MODE_NOT_FOUND.
        if (command == ServerRequestCommand.SET_MOSAIC.command) {
            val validRaw = dataObj.get("valid")?.asInt ?: throw UnsupportedRequest(UnsupportedReason.DATA_NOT_FOUND, id)
            val valid = SettingManager.IsPrivacyMask.fromInt(validRaw)
            val target = dataObj.get("target")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
            val targetValue = SettingManager.PrivacyMaskTarget.fromString(target)
            var style = SettingManager.FaceMaskStyle.GRAY
            var size = SettingManager.FaceMaskSize.SMALL

            // style and size are required only when face masking is being turned on; in every
            // other case the GRAY and SMALL defaults are sent and any style or size fields are
            // ignored.
            if (targetValue == SettingManager.PrivacyMaskTarget.FACE && valid == SettingManager.IsPrivacyMask.ON) {
                val styleString = dataObj.get("style")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
                style = SettingManager.FaceMaskStyle.fromString(styleString)
                val sizeString = dataObj.get("size")?.asString ?: throw UnsupportedRequest(UnsupportedReason.MODE_NOT_FOUND, id)
                size = SettingManager.FaceMaskSize.fromString(sizeString)
            }
            // The settings are only packaged here; this parser does not apply them.
            val setting = RemoteControlHelper.MosaicSetting(valid, targetValue, style, size)

            return ServerRequest.Command.SetMosaic(setting, id)
        }

        // Reached only when no branch above matched; the unknown command text goes into the
        // exception as extra.
        throw UnsupportedRequest(UnsupportedReason.UNSUPPORTED_COMMAND, id, command)
    }

    /**
     * Pointer colours accepted by select_remote_pointer, matched without regard to case.
     */
    enum class ColorSelect(val color: String) {
        RED("red"),
        YELLOW("yellow"),
        BLUE("blue"),
        SKYBLUE("skyblue"),
        WHITE("white"),
        GRAY("gray");

        companion object {
            fun fromColor(color: String): ColorSelect? {
                return values().firstOrNull { it.color.equals(color, ignoreCase = true) }
            }
        }
    }

    /**
     * cursor is the only pointer type, matched without regard to case.
     */
    enum class TypeSelect(val type: String) {
        CURSOR("cursor");

        companion object {
            fun fromType(type: String): TypeSelect? {
                return values().firstOrNull { it.type.equals(type, ignoreCase = true) }
            }
        }
    }

    data class RemotePointerSelect(
        val type: TypeSelect,
        val select: ColorSelect
    )

    /**
     * The capability levels reported under "function" in status messages, where each one is sent
     * as its ordinal.
     */
    data class Function(
        val smartControl: SmartControlLevel,
        val superZoom: SuperZoomLevel,
        val remotePointer: RemotePointerLevel,
        val remoteControl: RemoteControlLevel
    )

    /**
     * The availability of remote features; status messages send each entry as its ordinal.
     */
    data class RemoteFunction(
        val videoRecord: FeatureStatus,
        val takePicture: FeatureStatus,
        val fileUpload: FeatureStatus,
        val sceneMode: RemoteFunctionSceneLevel,
        val brightness: RemoteFunctionBrightnessLevel,
        val gazeCorrection: FeatureStatus
    )

    /**
     * Pairs the two capability groups as the last get_status reply computed them.
     */
    data class ServerFunction(
        val function: Function,
        val remoteFunction: RemoteFunction
    )

    /**
     * Null until the first SystemStatus.response call, and replaced on every later one.
     */
    private var serverFunction: ServerFunction? = null

    /**
     * Builds the status data for get_status replies and for put_status broadcasts, reading the
     * saved token, the feature models and the camera controller each time it is called.
     */
    class SystemStatus {
        /**
         * version is supplied by the caller and copied into the reply unchanged.
         */
        fun response (id: String, version: Int): Map<String, Any> {
            val context = XacApplication.context
            // Reads the stored token with an empty default; user information is looked up only
            // when getString returns a non-null value, otherwise null is passed to the level
            // models.
            val token = EncryptedSharedManager.create(context)
                .getString("token", "")
            val userInformationDataSource = UserInformationDataSource()
            val userInformationResult = if (token != null) userInformationDataSource.userInformation(token) else null
            val function =  Function(
                    SuperZoomModel.getSmartControlLevel(),
                    SuperZoomModel.getSuperZoomLevel(),
                    RemotePointerModel.getRemotePointerLevel(userInformationResult),
                    RemoteControlModel.getRemoteControlLevel(userInformationResult)
                )
            // Recording, photo and upload are always reported as enabled and gaze correction
            // always as disabled, while scene and brightness come from RemoteFunctionModel.
            val remoteFunction = RemoteFunction(
                    FeatureStatus.ENABLED,
                    FeatureStatus.ENABLED,
                    FeatureStatus.ENABLED,
                    RemoteFunctionModel.getSceneFuncionLevel(),
                    RemoteFunctionModel.getBrightnessFunctionLevel(),
                    FeatureStatus.DISABLED
                )
              // Caches the computed capabilities in the object-level field as a side effect of
              // building the reply.
              serverFunction = ServerFunction(function, remoteFunction)

            // Levels are sent as ordinals, so the order of each level enum sets the numbers the
            // client sees; "connection" is always 1.
            val response =  mutableMapOf(
                "type" to "response",
                "data" to mapOf(
                    "command" to "get_status",
                    "function" to mapOf(
                        "smartControl" to function.smartControl.ordinal,
                        "superZoom" to function.superZoom.ordinal,
                        "remote_pointer" to function.remotePointer.ordinal,
                        "remote_control" to function.remoteControl.ordinal
                    ),
                    "remote_function" to mapOf(
                        "video_record" to remoteFunction.videoRecord.ordinal,
                        "take_picture" to remoteFunction.takePicture.ordinal,
                        "file_upload" to remoteFunction.fileUpload.ordinal,
                        "scene_mode" to remoteFunction.sceneMode.ordinal,
                        "brightness" to remoteFunction.brightness.ordinal,
                        "gaze_correction" to remoteFunction.gazeCorrection.ordinal
                    ),
                    "ptz" to mapOf(
                        "magnification" to  WebCommandCameraController.getInstance().getCurrentMagnification(),
                        "v_axis" to WebCommandCameraController.getInstance().getCurrentPosition().y,
                        "h_axis" to  WebCommandCameraController.getInstance().getCurrentPosition().x
                    ),
                    "mode" to videoMode.value,
                    "connection" to 1,
                    "version" to version
                ),
                "id" to id
            )
            return response.putAttendeeId()
        }

        /**
         * Builds an unsolicited broadcast rather than a reply, so it has no top-level id and uses
         * "broadcast" in place of "command".
         */
        fun putStatus (version: Int): Map<String, Any> {
            val context = XacApplication.context
            val token = EncryptedSharedManager.create(context)
                .getString("token", "")
            val userInformationDataSource = UserInformationDataSource()
            val userInformationResult = if (token != null) userInformationDataSource.userInformation(token) else null

            val settingManager = SettingManager(context)
            val videoRecord = if (settingManager.xbpAuthorityDate != "") FeatureStatus.ENABLED else FeatureStatus.DISABLED

            // Besides capabilities, this message adds the live remote_status block: recording and
            // upload status, scene, brightness, stored gaze values, mosaic settings from
            // SettingManager, and the current camera position.
            val response =  mutableMapOf(
                "type" to "broadcast",
                "data" to mapOf(
                    "broadcast" to "put_status",
                    "function" to mapOf(
                        "smartControl" to SuperZoomModel.getSmartControlLevel().ordinal,
                        "superZoom" to SuperZoomModel.getSuperZoomLevel().ordinal,
                        "remote_pointer" to RemotePointerModel.getRemotePointerLevel(userInformationResult).ordinal,
                        "remote_control" to RemoteControlModel.getRemoteControlLevel(userInformationResult).ordinal
                    ),
                    "remote_function" to mapOf(
                        "video_record" to FeatureStatus.ENABLED.ordinal,
                        "take_picture" to FeatureStatus.ENABLED.ordinal,
                        "file_upload" to FeatureStatus.ENABLED.ordinal,
                        "scene_mode" to RemoteFunctionModel.getSceneFuncionLevel().ordinal,
                        "brightness" to RemoteFunctionModel.getBrightnessFunctionLevel().ordinal,
                        "gaze_correction" to FeatureStatus.DISABLED.ordinal,
                        "mosaic" to FeatureStatus.DISABLED.ordinal
                    ),
                    "remote_status" to mapOf(
                        "record_status" to RemoteControlHelper.getInstance().recordStatus.status,
                        "file_upload" to RemoteControlHelper.getInstance().fileUploadStatus.status,
                        "scene_mode" to mapOf(
                            "param" to RemoteControlHelper.getInstance().sceneMode.mode
                        ),
                        "brightness" to mapOf(
                            "param" to RemoteControlHelper.getInstance().brightness.value
                        ),
                        "gaze_correction" to mapOf(
                            "pitch" to gazeCorrectionSetting.pitch,
                            "yaw" to gazeCorrectionSetting.yaw
                        ),
                        "mosaic" to mapOf(
                            "valid" to (if (settingManager.isPrivacyMask.value) { FeatureStatus.ENABLED } else { FeatureStatus.DISABLED }).ordinal,
                            "target" to settingManager.privacyMaskTarget.string,
                            "style" to settingManager.faceMaskStyle.string,
                            "size" to settingManager.faceMaskSize.string
                        ),
                        "ptz" to mapOf(
                            "magnification" to  WebCommandCameraController.getInstance().getCurrentMagnification(),
                            "v_axis" to WebCommandCameraController.getInstance().getCurrentPosition().y,
                            "h_axis" to WebCommandCameraController.getInstance().getCurrentPosition().x
                        ),
                        "smart_control" to videoMode.value
                    ),
                    "connection" to 1,
                    "version" to version
                )
            )
            return response.putAttendeeId()
        }
    }

    /**
     * Replies to a preset command; the result is always "OK", whatever the parsed PresetParam was.
     */
    class PresetStatus {
        fun response (id: String): Map<String, Any> {
            val response = mutableMapOf(
                "type" to "response",
                "data" to  mapOf(
                    "command" to "preset",
                    "result" to "OK",
                ),
                "id" to id
            )
            return response.putAttendeeId()
        }
    }

    /**
     * Shared builders created once with the object, which the parser passes out in GetStatus
     * requests.
     */
    private var systemStatus = SystemStatus()
    private var presetStatus = PresetStatus()

    /**
     * Public entry point for building a put_status broadcast with the given version.
     */
    fun getStatus(version: Int): Map<String, Any> {
        return systemStatus.putStatus(version)
    }
}
