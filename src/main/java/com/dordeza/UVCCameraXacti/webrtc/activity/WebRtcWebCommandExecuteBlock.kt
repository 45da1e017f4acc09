/*
 * Parses one incoming web command message and dispatches on the request kind. Each kind changes
 * the shared WebRtc instance, through video source format, bitrate, PTZ, remote pointer or
 * remote-control settings, and stores a JSON reply in responseJsonStr. The caller passes two Ref
 * holders. On success execute fills the response holder. On a refusal or a parse failure it
 * cancels the held Job and clears it instead. Set commands for mode and video are refused when
 * more than one peer is connected, and they answer ERROR in SFU mode. Unsupported requests get an
 * NG reply.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import android.content.Context
import android.graphics.Point

import com.google.gson.Gson
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.ui.webCommand.ServerRequestJsonParser
import com.dordeza.UVCCameraXacti.ui.webCommand.WebMovieQualityControl
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper
import com.dordeza.UVCCameraXacti.utils.SettingManager

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

/**
 * Runs one command. message is the raw JSON text, and attendeeId is the key for per-attendee
 * remote pointer state. job and responseJsonStr are mutable holders shared with the caller.
 * Results come back only through those holders, never as a return value.
 */
internal class WebRtcWebCommandExecuteBlock(
    private val message: String,
    private val webRtc: WebRtc,
    private val job: Ref.ObjectRef<Job?>,
    private val responseJsonStr: Ref.ObjectRef<String>,
    private val attendeeId: String
) {

    /**
     * Returns normally in every path, because all exceptions are caught at the end. After it
     * returns, either responseJsonStr.element holds a reply, or job.element has been cancelled and
     * set to null, or both keep their earlier values (the early returns below).
     */
    suspend fun execute() {
        // Starts as "OK" and only the SetMode and SetVideo branches change it, to "ERROR" in SFU
        // mode. Every other branch sends a literal status.
        var status = "OK"
        try {
            // Can throw UnsupportedRequest or InvalidJsonFormatException, which the catch blocks
            // at the end turn into an NG reply or a job cancel.
            val request = ServerRequestJsonParser.parseServerRequestJson(message)

            when (request) {
                is ServerRequestJsonParser.ServerRequest.Command.SetMode -> {
                    // With two or more connected peers the format change is refused by cancelling
                    // the job. No reply is written and onAppStateChange is not called, so
                    // responseJsonStr keeps whatever it held before.
                    if (webRtc.mPeerConnectionConnectedMap.size > 1) {
                        job.element?.cancel()
                        job.element = null
                        return
                    }
                    // In SFU mode nothing is applied, but the reply is still built (with "ERROR")
                    // and onAppStateChange still runs.
                    if (webRtc.isSfuMode) {
                        status = "ERROR"
                    } else {
                        // The named mode maps to one preset that carries resolution, fps, content
                        // hint, bitrate and image quality together.
                        val quality = WebMovieQualityControl.getWebMovieQuality(request.mode)
                        val resolution = quality.resolution
                        val maxFps = quality.fps

                        // If there is no video source, the format is not adapted, but the bitrate
                        // and the temp settings below are still updated.
                        webRtc.mVideoSource?.adaptOutputFormat(
                            resolution.width(),
                            resolution.height(),
                            maxFps.value()
                        )
                        // The hint enum is passed by its ordinal, so the order of that enum's
                        // constants must match what setContentHint expects.
                        webRtc.mLocalVideoTrack?.setContentHint(quality.hint.ordinal)
                        webRtc.maxBitRate = quality.bitrate
                        webRtc.setAdaptiveImageQuality(quality.imageQuality)

                        // Mirrors the applied values into the temp settings. bitRate is read from
                        // webRtc.maxBitRate, so that field must be assigned before this block.
                        webRtc.mTempVideoSettingInfo.run {
                            videoFormat.width = resolution.width()
                            videoFormat.height = resolution.height()
                            videoFormat.fps = maxFps.value()
                            bitRate = webRtc.maxBitRate
                        }
                    }
                    responseJsonStr.element =
                        Gson().toJson(
                            webRtc.responseJsonObject(
                                "set_mode",
                                status,
                                request.id
                            )
                        )

                    // Runs after the reply is set, in both the OK and ERROR cases.
                    webRtc.onAppStateChange()
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetMode -> {
                    // In SFU mode the reply is the bare string ERROR, not a JSON object.
                    responseJsonStr.element =
                        if (webRtc.isSfuMode) "ERROR" else Gson().toJson(request.mode.response(request.id))
                }

                is ServerRequestJsonParser.ServerRequest.Command.SetVideo -> {
                    // Same refusal as SetMode: more than one connected peer cancels the job and
                    // leaves the response unset.
                    if (webRtc.mPeerConnectionConnectedMap.size > 1) {
                        job.element?.cancel()
                        job.element = null
                        return
                    }
                    if (webRtc.isSfuMode) {
                        status = "ERROR"
                    } else {
                        // Both values pass through toAvailableValue before use, so the requested
                        // configuration is turned into those results rather than used raw.
                        val resolution =
                            request.configuration.resolution.toAvailableValue()
                        val maxFps = request.configuration.fps.toAvailableValue()

                        webRtc.mVideoSource?.adaptOutputFormat(
                            resolution.width(),
                            resolution.height(),
                            maxFps.value()
                        )
                        // A custom video request clears the content hint to None. Unlike SetMode,
                        // this branch does not call setContentHint on the local track.
                        webRtc.currentContentHint =
                            SettingManager.LiveStreamingContentHint.ContentHint_None

                        // When the requested bitrate yields null, the stored live-streaming
                        // bitrate setting is used instead.
                        webRtc.maxBitRate =
                            request.configuration.bitrate.toAvailableValue()
                                ?: webRtc.mSettingManager!!.liveStreamingVideoBitRate
                        // Unlike SetMode, this block also copies contentHint. Both maxBitRate and
                        // currentContentHint must already be assigned above.
                        webRtc.mTempVideoSettingInfo.run {
                            videoFormat.width = resolution.width()
                            videoFormat.height = resolution.height()
                            videoFormat.fps = maxFps.value()
                            bitRate = webRtc.maxBitRate
                            contentHint = webRtc.currentContentHint
                        }
                    }
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_video",
                            status,
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetVideo -> {
                    // As with GetMode, SFU mode answers with the plain string ERROR.
                    responseJsonStr.element = if (webRtc.isSfuMode) "ERROR" else
                        Gson().toJson(request.configuration.response(request.id))
                }
                is ServerRequestJsonParser.ServerRequest.Command.SetPtz -> {
                    // The listener is told about every PTZ request first, whatever the camera
                    // mode. It gets the magnification, then the horizontal axis, then the vertical
                    // axis.
                    webRtc.mStatusListener?.onReceiveSuperZoom(
                        request.setting.magnification,
                        request.setting.h_axis,
                        request.setting.v_axis
                    )
                    // The hardware controller is driven only outside phone camera mode, and wired
                    // and wireless models use separate calls. Both controller calls take the
                    // vertical axis before the horizontal one, the reverse of the listener call.
                    if (!webRtc.isPhoneCameraMode()) {
                        if (webRtc.isWiredMode()) {
                            WebRtc.cameraController.setPtz(
                                request.setting.magnification,
                                request.setting.v_axis,
                                request.setting.h_axis,
                                webRtc.mStatusListener
                            )
                        } else {
                            WebRtc.cameraController.setPtzForWirelessModel(
                                request.setting.magnification,
                                request.setting.v_axis,
                                request.setting.h_axis,
                                webRtc.mStatusListener
                            )
                        }
                    }
                    // Always replies OK, including in phone camera mode where only the listener
                    // was called.
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_ptz",
                            "OK",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetPtz -> {
                    responseJsonStr.element = Gson().toJson(request.setting.response(request.id))
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetStatus -> {
                    // The status reply carries the numeric value of the current cloud version.
                    responseJsonStr.element =
                        Gson().toJson(request.status.response(request.id, webRtc.mCloudVersion.value))
                    // Side effect of a status query: in SFU mode with any cloud version other than
                    // Version1, touch AE is switched off and the app state change is announced.
                    if (webRtc.isSfuMode && webRtc.mCloudVersion != WebRtc.CloudVersion.Version1) {
                        WebRtc.cameraController.setTouchAEState(false)
                        webRtc.onAppStateChange()
                    }
                }

                is ServerRequestJsonParser.ServerRequest.Command.StartRemotePointer -> {
                    // Only a real change from off to on notifies the listener. Repeating the
                    // command just replies OK.
                    if (!webRtc.mIsRemotePointerMode) {
                        webRtc.mIsRemotePointerMode = true
                        webRtc.mStatusListener?.onSetRemotePointerMode(true)
                    }
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "start_remote_pointer",
                            "OK",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.StopRemotePointer -> {
                    // Only a real change from on to off notifies the listener.
                    if (webRtc.mIsRemotePointerMode) {
                        webRtc.mIsRemotePointerMode = false
                        webRtc.mStatusListener?.onSetRemotePointerMode(false)
                    }
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "stop_remote_pointer",
                            "OK",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.SelectRemotePointer -> {
                    // The selected point is stored per attendee and only while pointer mode is on.
                    // The reply uses the name set_remote_pointer with status Processing.
                    if (webRtc.mIsRemotePointerMode) {
                        webRtc.mRemotePointerSelectMap[attendeeId] = request.point
                    }
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_remote_pointer",
                            "Processing",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.SetRemotePointer -> {
                    // Outside pointer mode the point is dropped, but a Processing reply is still
                    // sent.
                    if (webRtc.mIsRemotePointerMode) {
                        val sharedPreferences =
                            XacApplication.context.getSharedPreferences(
                                "CameraSettings",
                                Context.MODE_PRIVATE
                            )
                        // True only when the stored "resolution" value equals 2. A missing key
                        // reads as 0, so cropRes is false.
                        val cropRes =
                            sharedPreferences.getInt("resolution", 0) == 2
                        if (cropRes) {
                            // The vertical axis is rescaled by 480/360 and the horizontal one is
                            // kept. For example, v_axis 180 gives 480*180/360 = 240. Multiplying
                            // before the integer divide keeps small values from truncating to 0.
                            // The attendee's stored selection is passed along with the point.
                            webRtc.mStatusListener?.onSetRemotePointerModePoint(
                                Point(
                                    request.h_axis,
                                    480 * request.v_axis / 360
                                ),
                                webRtc.getRemotePointerSelect(attendeeId)
                            )
                        } else {
                            webRtc.mStatusListener?.onSetRemotePointerModePoint(
                                Point(
                                    request.h_axis,
                                    request.v_axis
                                ),
                                webRtc.getRemotePointerSelect(attendeeId)
                            )
                        }
                    }
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_remote_pointer",
                            "Processing",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.SetSceneMode -> {
                    // An unknown mode returns null and leaves the current scene mode unchanged.
                    // The listener is still notified with whatever scene mode is current.
                    val mode = RemoteControlHelper.SceneMode.fromMode(request.param)
                    if (mode != null) RemoteControlHelper.getInstance().sceneMode = mode
                    webRtc.mStatusListener?.onSetRemoteControlCommand(
                        RemoteControlHelper.RemoteControlCommand.SCENE_MODE,
                        RemoteControlHelper.getInstance().sceneMode
                    )
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_scene_mode",
                            "OK",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetSceneMode -> {
                    // The status field of the reply echoes request.param. The same echo pattern is
                    // used by the other get_* replies below.
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "get_scene_mode",
                            request.param,
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.SetBrightness -> {
                    // An unrecognised value skips the listener but still gets an OK reply.
                    val brightness =
                        RemoteControlHelper.Brightness.fromValue(request.param)
                    if (brightness != null) {
                        webRtc.mStatusListener?.onSetRemoteControlCommand(
                            RemoteControlHelper.RemoteControlCommand.BRIGHTNESS, brightness
                        )
                    }
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_brightness",
                            "OK",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetBrightness -> {
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "get_brightness",
                            request.param,
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.SetGazeCorrection -> {
                    // Pitch and yaw are stored first, so the listener below receives the updated
                    // gazeCorrection value.
                    RemoteControlHelper.getInstance().setGazeCorrection(
                        request.param.pitch,
                        request.param.yaw
                    )
                    webRtc.mStatusListener?.onSetRemoteControlCommand(
                        RemoteControlHelper.RemoteControlCommand.GAZE_CORRECTION,
                        RemoteControlHelper.getInstance().gazeCorrection
                    )
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_gaze_correction",
                            "OK",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetGazeCorrection -> {
                    responseJsonStr.element =
                        Gson().toJson(request.param.response(request.id))
                }

                is ServerRequestJsonParser.ServerRequest.Command.ReqExecution -> {
                    // Same pattern as scene mode: a null parse keeps the previous execution, and
                    // the listener is still called with the current one.
                    val execution = RemoteControlHelper.Execution.fromParam(request.param)
                    if (execution != null) RemoteControlHelper.getInstance().execution = execution
                    webRtc.mStatusListener?.onSetRemoteControlCommand(
                        RemoteControlHelper.RemoteControlCommand.EXECUTION,
                        RemoteControlHelper.getInstance().execution
                    )
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "req_execution",
                            "OK",
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetRecordStatus -> {
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "get_record_status",
                            request.param,
                            request.id
                        )
                    )
                }

                is ServerRequestJsonParser.ServerRequest.Command.GetFileUpload -> {
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "get_file_upload",
                            request.param,
                            request.id
                        )
                    )
                }
                is ServerRequestJsonParser.ServerRequest.Command.SetMosaic -> {
                    // The mosaic setting goes to the listener as is. After the reply,
                    // onAppStateChange runs, as it does for SetMode.
                    webRtc.mStatusListener?.onSetRemoteControlCommand(
                        RemoteControlHelper.RemoteControlCommand.MOSAIC,
                        request.setting
                    )
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "set_mosaic",
                            "OK",
                            request.id
                        )
                    )
                    webRtc.onAppStateChange()
                }

                is ServerRequestJsonParser.ServerRequest.Command.Preset -> {
                    // Only the Reset preset has an effect: it turns touch AE control off through
                    // the path for phone camera, wired or wireless models. Any other preset value
                    // just gets an OK reply.
                    if (request.param == ServerRequestJsonParser.PresetParam.Reset) {
                        if (webRtc.isPhoneCameraMode()) {
                            webRtc.mStatusListener?.onSetTouchAeControlPhoneCameraModel(false)
                        } else {
                            if (webRtc.isWiredMode()) {
                                WebRtc.cameraController.setTouchAeControl(false)
                            } else {
                                WebRtc.cameraController.setTouchAeControlWirelessModel(false)
                            }
                        }
                    }
                    responseJsonStr.element = Gson().toJson(
                        webRtc.responseJsonObject(
                            "preset",
                            "OK",
                            request.id
                        )
                    )
                }
                else -> throw ServerRequestJsonParser.InvalidJsonFormatException(
                    "Parse JSON response error"
                )
            }
        } catch (e: ServerRequestJsonParser.UnsupportedRequest) {
            // The reply always uses the name set_mode with status NG, whatever command was sent,
            // and takes its id from the exception.
            responseJsonStr.element = Gson().toJson(
                webRtc.responseJsonObject(
                    "set_mode",
                    "NG",
                    e.id
                )
            )
        } catch (_: ServerRequestJsonParser.InvalidJsonFormatException) {
            // Also reached through the else branch for request kinds not handled above. No reply
            // is written and the job is cancelled.
            job.element?.cancel()
            job.element = null
        } catch (_: Exception) {
            // Catches every other failure the same way, with no reply. Because kotlinx
            // CancellationException is an Exception, cancellation raised while this runs also ends
            // up here.
            job.element?.cancel()
            job.element = null
        }
    }
}
