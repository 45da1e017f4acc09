/*
 * Drives a camera's HTTP command interface over Wi-Fi: each operation becomes a GET with a cmd
 * query, and the XML reply is parsed into an XaccmaResultData. Every command goes through
 * startXaccmaCommandRetry, which repeats startXaccmaCommand on network errors until a timeout.
 * startXaccmaCommand calls downloadUrl, which binds an OkHttp client to the first Wi-Fi network.
 * Setters send a value and then re-read the camera status, so mCameraSettingData tracks what the
 * camera reports. Callback wrappers run the suspend versions on Dispatchers.IO, and a separate
 * path uploads firmware with progress callbacks.
 */
package com.dordeza.UVCCameraXacti.Xaccma

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.data.CameraSettingData
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.ProgressRequestBody
import com.dordeza.UVCCameraXacti.utils.SettingManager
import io.realm.Realm
import java.io.IOException
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class Xaccma(xaccmaURL: URL) {
    private val mXaccmaUrl: URL = xaccmaURL

    /**
     * Holds the most recent retry loop; each new retry cancels it first, so one instance has at
     * most one active retry loop at a time.
     */
    private var commandRetryJob: Job? = null

    /**
     * Cached model information, replaced only when getCameraModelInfo receives a model name,
     * version and serial number that are all non-empty.
     */
    var mCameraInformationData: CameraInformationData? = null
    /**
     * Cached settings, replaced after every successful getCameraStatus; individual fields stay
     * null when the camera omits that argument.
     */
    var mCameraSettingData: CameraSettingData? = null

    companion object {
        private const val TAG = "Xaccma"
        private const val DEBUG = false

        /**
         * Pause in milliseconds between retry attempts after a network error.
         */
        private const val DELAY_TIME = 500L;

        /**
         * The camera's address: its command URL and its RTSP stream URL, read by every place that
         * talks to the camera. The system properties camera.xaccma.url and camera.rtsp.url set
         * them (runs and tests point them at 127.0.0.1); otherwise they are the camera's own.
         */
        @JvmStatic
        val xaccmaUrl: String
            get() = System.getProperty("camera.xaccma.url") ?: "http://192.168.1.1:50300/xaccma.cgi"

        @JvmStatic
        val rtspUrl: String
            get() = System.getProperty("camera.rtsp.url") ?: "rtsp://192.168.1.1:8554/unicast"
    }

    /**
     * Cancelling makes the pending startXaccmaCommandRetry return whatever result its last
     * finished attempt produced, which is NetworkError if none finished.
     */
    fun cancelCommandRetryJob() {
        commandRetryJob?.cancel()
    }

    /**
     * Runs open, then model info, then status in that order, stopping at the first failure; the
     * callback receives that failure, or the status result if all succeed. The callback runs on an
     * IO thread, not the main thread.
     */
    fun openSetCameraData(timeout: Long, callback: ResultCallback) {
        if (DEBUG) {
            LogUtil.i(TAG, "openSetCameraData")
        }
        // A fresh scope is created per call and is not kept, so this work cannot be cancelled
        // through the instance except via cancelCommandRetryJob.
        val scope = CoroutineScope(Job() + Dispatchers.IO)

        scope.launch {
            val ret = startXaccmaCommandRetry(timeout, Command.Open)
            if (ret.result != XaccmaResult.Success) {
                callback.onResult(ret.result)
                return@launch
            }
            // Model info is fetched before the status; if it fails, the status request is skipped
            // and the model-info error is reported.
            var result = getCameraModelInfo(timeout)
            if (result.result == XaccmaResult.Success) {
                result = getCameraStatus(timeout)
            }
            callback.onResult(result.result)
        }
    }

    /**
     * Maps the Boolean to the ON or OFF setting, sends it, and reports the result of the follow-up
     * status read (or the send error) on an IO thread.
     */
    fun touchAeControl(timeout: Long, value: Boolean, callback: ResultCallback) {
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        scope.launch {

            val touch = if (value) SettingManager.CameraTouchAeControl.ON else SettingManager.CameraTouchAeControl.OFF

            val ret = setTouchAeControl(timeout, touch)
            callback.onResult(ret.result)
        }

    }

    /**
     * Suspend variant of opening the session; it returns the raw retry result and does not fetch
     * model info or status.
     */
    suspend fun open(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "open")
        }
        return startXaccmaCommandRetry(timeout, Command.Open)
    }

    /**
     * Callback variant of close; the result is delivered from an IO thread once the retry loop
     * ends.
     */
    fun close(timeout: Long, callback: ResultCallback) {
        if (DEBUG) {
            LogUtil.d(TAG, "close 1")
        }
        val scope = CoroutineScope(Job() + Dispatchers.IO)

        scope.launch {
            val ret = startXaccmaCommandRetry(timeout, Command.Close)
            callback.onResult(ret.result)
        }

        return
    }

    suspend fun close(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "close 2")
        }
        return startXaccmaCommandRetry(timeout, Command.Close)
    }

    /**
     * Sends the model-info command and, on success, collects the model name, version, serial
     * number and display version from the parsed arguments. A success reply that lacks any of the
     * three required values is turned into XmlParseError.
     */
    suspend fun getCameraModelInfo(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "getCameraModelInfo")
        }
        val result = startXaccmaCommandRetry(timeout, Command.CameraModelInfo)
        if (result.result == XaccmaResult.Success) {
            // Empty strings mark missing fields; later duplicates of the same argument overwrite
            // earlier ones.
            var modelName = ""
            var version = ""
            var serialNumber = ""
            var displayVersion = ""

            result.response?.forEach {
                when (it.argument) {
                    XaccmaArgument.ModelName -> {
                        modelName = it.value
                    }

                    XaccmaArgument.Version -> {
                        version = it.value
                    }

                    XaccmaArgument.SerialNumber -> {
                        serialNumber = it.value
                    }

                    XaccmaArgument.DisplayVersion -> {
                        displayVersion = it.value
                    }
                    else -> {
                        // Arguments this method does not use are only logged, so extra fields in
                        // the reply do not cause a failure.
                        LogUtil.i(TAG, "Xml Unexpected result ")
                    }
                }
            }

            // Prefer the display version when the camera reports one.
            if (displayVersion.isNotEmpty()) {
                version = displayVersion
            }

            // Example: a reply with model and serial but no Version or DisplayVersion leaves
            // version empty, so the result becomes XmlParseError and nothing is cached.
            if ((modelName.isNotEmpty()) && (version.isNotEmpty()) && (serialNumber.isNotEmpty())) {
                val retData = CameraInformationData(modelName, version, serialNumber)

                mCameraInformationData = retData

                // Also stores the data at index 0 of the shared CameraInformation singleton, so
                // other code reading that slot sees the same values.
                CameraInformation.getInstance().setCameraInfo(0, retData)
            } else {
                return XaccmaResultData(XaccmaResult.XmlParseError, null)
            }
        }

        return result
    }

    /**
     * Sends the status command and, on success, converts each known argument into its
     * SettingManager type and caches the whole set in mCameraSettingData. A numeric field whose
     * text is not an integer makes toInt throw, and the exception propagates out of this call.
     */
    suspend fun getCameraStatus(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "getCameraStatus")
        }
        val result = startXaccmaCommandRetry(timeout, Command.CameraStatus)

        if (result.result == XaccmaResult.Success) {
            // Every field starts null so that arguments missing from the reply remain null in
            // CameraSettingData instead of receiving a default.
            var resolution: SettingManager.CameraResolution? = null
            var frameRate: SettingManager.CameraFrameRate? = null
            var videoMirroring: SettingManager.CameraVideoMirroring? = null
            var xstabilizer: SettingManager.CameraXstabilizer? = null
            var whiteBalance: SettingManager.CameraWhiteBalance? = null
            var uacMode: SettingManager.CameraUacMode? = null
            var isoParam: SettingManager.CameraIsoParam? = null
            var digitalZoom: SettingManager.CameraDigitalZoom? = null
            var dynamicMode: SettingManager.CameraDynamicMode? = null
            var angleMode: SettingManager.CameraAngleMode? = null
            var brightness: SettingManager.CameraBrightness? = null
            var sceneMode: SettingManager.CameraSceneMode? = null
            var connectionMode: SettingManager.CameraConnectionMode? = null
            var apWirelessBand: SettingManager.CameraApWirelessBand? = null
            var wlanCountryCode: SettingManager.CameraWLANCountryCode? = null
            var touchAeControl: SettingManager.CameraTouchAeControl? = null
            var imageQuality: SettingManager.CameraImageQuality? = null


            // A null response list on success produces a CameraSettingData with every field null,
            // which still replaces the cache.
            result.response?.forEach {
                when (it.argument) {
                    XaccmaArgument.VideoResolution -> {
                        resolution = SettingManager.CameraResolution.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.VideoFramerate -> {
                        frameRate = SettingManager.CameraFrameRate.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.HDR -> {
                        dynamicMode = SettingManager.CameraDynamicMode.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.DigitalZoomCtrl -> {
                        // The camera counts zoom steps from 1 while CameraDigitalZoom counts from
                        // 0; for example a reported value of 3 becomes fromInt(2).
                        // setDigitalZoomCtrl applies the opposite shift.
                        digitalZoom = SettingManager.CameraDigitalZoom.fromInt(it.value.toInt() - 1)
                    }
                    XaccmaArgument.VideoMirroring -> {
                        videoMirroring =
                            SettingManager.CameraVideoMirroring.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.XstabilizerCtrl -> {
                        xstabilizer = SettingManager.CameraXstabilizer.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.WhitebalanceCtrl -> {
                        whiteBalance =
                            SettingManager.CameraWhiteBalance.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.AngleModeCtrl -> {
                        // Angle mode, exposure compensation, connection mode, band, country code,
                        // scene mode and image quality are matched by their text, while the other
                        // settings are parsed as integers.
                        angleMode = SettingManager.CameraAngleMode.fromString(it.value)
                    }
                    XaccmaArgument.UACCtrl -> {
                        uacMode = SettingManager.CameraUacMode.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.IsoParamCtrl -> {
                        isoParam = SettingManager.CameraIsoParam.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.ExpCompCtrl -> {
                        brightness = SettingManager.CameraBrightness.fromString(it.value)
                    }
                    XaccmaArgument.ConnectionMode -> {
                        connectionMode = SettingManager.CameraConnectionMode.fromString(it.value)
                    }
                    XaccmaArgument.ApWirelessBand -> {
                        apWirelessBand = SettingManager.CameraApWirelessBand.fromString(it.value)
                    }
                    XaccmaArgument.WLANCountryCode -> {
                        wlanCountryCode = SettingManager.CameraWLANCountryCode.fromString(it.value)
                    }
                    XaccmaArgument.TouchAeControl -> {
                        touchAeControl = SettingManager.CameraTouchAeControl.fromInt(it.value.toInt())
                    }
                    XaccmaArgument.SceneModeCtrl -> {
                        sceneMode = SettingManager.CameraSceneMode.fromString(it.value)
                    }
                    XaccmaArgument.RemoteImageQualityMode -> {
                        imageQuality = SettingManager.CameraImageQuality.fromString(it.value)
                    }

                    else -> {
                        LogUtil.i(TAG, "Xml Unexpected result ")
                    }
                }
            }


            var retData = CameraSettingData(
                resolution,
                frameRate,
                videoMirroring,
                xstabilizer,
                whiteBalance,
                uacMode,
                isoParam,
                digitalZoom,
                dynamicMode,
                angleMode,
                brightness,
                sceneMode,
                connectionMode,
                apWirelessBand,
                wlanCountryCode,
                touchAeControl,
                imageQuality
            )

            // Only reached on success, so a failed status read leaves the previous cache
            // untouched.
            mCameraSettingData = retData
        }

        return result
    }

    suspend fun saveCameraSetting(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "saveCameraSetting")
        }
        return startXaccmaCommandRetry(timeout, Command.SaveSetting)
    }

    /**
     * Turns the dynamic mode off first, then issues the initial-setting command, then re-reads the
     * status so the cache reflects the reset values.
     */
    suspend fun initialCameraSetting(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "initialCameraSetting")
        }
        // If switching the dynamic mode off fails, the initial-setting command is never sent.
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetDynamicMode,
            SettingManager.CameraDynamicMode.OFF.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }

        LogUtil.d(TAG, "initialCameraSetting 2")
        val result2 = startXaccmaCommandRetry(timeout, Command.InitialSetting)
        if (result2.result != XaccmaResult.Success) {
            if (DEBUG) {
                LogUtil.e("XACCMA", "Initial Not Success")
            }
            return result2
        } else {
            if (DEBUG) {
                LogUtil.d("XACCMA", "Initial Success")
            }
        }
        // Status is read only after both commands succeed, and its result becomes the return
        // value.
        return getCameraStatus(timeout)
    }

    /**
     * Returns the raw parsed reply; battery values are not cached by this class.
     */
    suspend fun getCameraBatteryStatus(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "getCameraBatteryStatus")
        }
        return startXaccmaCommandRetry(timeout, Command.Battery)
    }

    suspend fun getSupportCommandList(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "getSupportCommandList")
        }
        return startXaccmaCommandRetry(timeout, Command.SupportCommandList)
    }

    suspend fun getXstabilizerOffsetCtrl(timeout: Long): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "getXstabilizerOffsetCtrl")
        }
        val result = startXaccmaCommandRetry(timeout, Command.GetXstabilizerOffsetCtrl)

        return result
    }

    /**
     * Like the other setters, this one sends the value and, on success, returns the result of a
     * fresh getCameraStatus rather than the result of the set command itself.
     */
    suspend fun setHdrMode(
        timeout: Long,
        mode: SettingManager.CameraDynamicMode
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setHdrMode")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetDynamicMode,
            mode.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        // A status-read failure here is returned even though the set command itself succeeded.
        return getCameraStatus(timeout)
    }

    suspend fun setIsoParamCtrl(
        timeout: Long,
        mode: SettingManager.CameraIsoParam
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setIsoParamCtrl")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetIsoParamCtrl,
            mode.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setExpCompCtrl(
        timeout: Long,
        mode: SettingManager.CameraBrightness
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setExpCompCtrl")
        }
        // CameraBrightness is sent by its string form, matching how getCameraStatus parses
        // ExpCompCtrl with fromString.
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetExpCompCtrl,
            mode.string
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    /**
     * Takes the raw argument string rather than a CameraBrightness, so the caller is responsible
     * for sending a value the camera accepts; the result arrives on an IO thread.
     */
    fun setExpCompCtrl(timeout: Long, mode: String, callback: ResultCallback) {
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        scope.launch {
            if (DEBUG) {
                LogUtil.d(TAG, "setExpCompCtrl")
            }
            val result = startXaccmaCommandRetry(
                timeout,
                Command.SetExpCompCtrl,
                mode
            )
            var ret = result
            if (result.result == XaccmaResult.Success) {
                ret = getCameraStatus(timeout)
            }
            callback.onResult(ret.result)
        }
        return
    }

    suspend fun setSceneModeCtrl(
        timeout: Long,
        mode: SettingManager.CameraSceneMode
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setSceneModeCtrl")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetSceneModeCtrl,
            mode.string
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    /**
     * Raw-string callback variant of setSceneModeCtrl; behaves the same, reporting either the send
     * error or the status result on an IO thread.
     */
    fun setSceneModeCtrl(timeout: Long, mode: String, callback: ResultCallback) {
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        scope.launch {
            if (DEBUG) {
                LogUtil.d(TAG, "setSceneModeCtrl")
            }
            val result = startXaccmaCommandRetry(
                timeout,
                Command.SetSceneModeCtrl,
                mode
            )
            var ret = result
            if (result.result == XaccmaResult.Success) {
                ret = getCameraStatus(timeout)
            }
            callback.onResult(ret.result)
        }
        return
    }

    suspend fun setAngleModeCtrl(
        timeout: Long,
        mode: SettingManager.CameraAngleMode
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setAngleModeCtrl")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetAngleModeCtrl,
            mode.string
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setXstabilizerCtrl(
        timeout: Long,
        mode: SettingManager.CameraXstabilizer
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setXstabilizerCtrl")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetXstabilizerCtrl,
            mode.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setWhitebalanceCtrl(
        timeout: Long,
        mode: SettingManager.CameraWhiteBalance
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setWhitebalanceCtrl")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetWhitebalanceCtrl,
            mode.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setConnectionMode(
        timeout: Long,
        mode: SettingManager.CameraConnectionMode
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setConnectionMode")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetConnectionMode,
            mode.string
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setApWirelessBand(
        timeout: Long,
        mode: SettingManager.CameraApWirelessBand
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setApWirelessBand")
        }
        // The band and country-code setters send settingString, while getCameraStatus parses these
        // arguments with fromString.
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetApWirelessBand,
            mode.settingString
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setWLANCountryCode(
        timeout: Long,
        mode: SettingManager.CameraWLANCountryCode
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setWLANCountryCode")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetWLANCountryCode,
            mode.settingString
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setUacCtrl(
        timeout: Long,
        mode: SettingManager.CameraUacMode
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setUacCtrl")
        }
        // Uses the SeUacCtrl command name as it stands in Command.
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SeUacCtrl,
            mode.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    suspend fun setTouchAeControl(
        timeout: Long,
        mode: SettingManager.CameraTouchAeControl
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setTouchAeControl")
        }
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetTouchAeCtrl,
            mode.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    /**
     * Callback variant with the same steps as the suspend setTouchAeControl above; the callback
     * runs on an IO thread.
     */
    fun setTouchAeControl(
        timeout: Long,
        mode: SettingManager.CameraTouchAeControl,
        callback: ResultCallback
    ) {
        if (DEBUG) {
            LogUtil.d(TAG, "setTouchAeControl")
        }

        val scope = CoroutineScope(Job() + Dispatchers.IO)
        scope.launch {
            val result = startXaccmaCommandRetry(
                timeout,
                Command.SetTouchAeCtrl,
                mode.value.toString()
            )
            var ret = result
            if (result.result == XaccmaResult.Success) {
                ret = getCameraStatus(timeout)
            }
            callback.onResult(ret.result)
        }
        return
    }

    suspend fun setCameraImageQuality(
        timeout: Long,
        mode: SettingManager.CameraImageQuality
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setCameraImageQuality")
        }
        // Image quality is sent as toCameraArgs() converted to text rather than by its string
        // value.
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetRemoteImageQualityMode,
            mode.toCameraArgs().toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    /**
     * Sends the zoom step shifted by one, re-reads status, then copies the re-read zoom into the
     * first entry of the shared CameraSetting list.
     */
    suspend fun setDigitalZoomCtrl(
        timeout: Long,
        mode: SettingManager.CameraDigitalZoom
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setDigitalZoomCtrl")
        }
        // Example: CameraDigitalZoom with value 0 is sent as "1", matching the minus-one shift
        // used when reading status.
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetDigitalZoomCtrl,
            (mode.value + 1).toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        // Its result is returned as is; the shared list is updated either way.
        val result2 = getCameraStatus(timeout)

        // If the status read failed, mCameraSettingData keeps its earlier value, so the earlier
        // zoom is copied; if the cache is null, null is written.
        val target = CameraSetting.getInstance().cameraSettingList[0]
        target?.digitalZoom = mCameraSettingData?.digitalZoom
        return result2

    }

    /**
     * Expression form of the same send-then-refresh pattern; the let returns the send error or the
     * status result.
     */
    suspend fun setVideoResolution(timeout: Long, mode: SettingManager.CameraResolution): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setVideoResolution")
        }
        return startXaccmaCommandRetry(timeout, Command.SetVideoResolution, mode.value.toString())
            .let {
                if (it.result != XaccmaResult.Success) {
                    it
                } else {
                    getCameraStatus(timeout)
                }
            }
    }

    /**
     * Callback wrapper around the suspend setVideoResolution; the result is delivered on an IO
     * thread.
     */
    fun setVideoResolution(
        timeout: Long,
        mode: SettingManager.CameraResolution,
        callback: ResultCallback
    ) {
        if (DEBUG) {
            LogUtil.d(TAG, "setVideoResolution")
        }

        val scope = CoroutineScope(Job() + Dispatchers.IO)
        scope.launch {

            val ret = setVideoResolution(timeout, mode)
            callback.onResult(ret.result)
        }
        return
    }

    suspend fun setVideoFramerate(timeout: Long, mode: SettingManager.CameraFrameRate): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setVideoFramerate")
        }
        return startXaccmaCommandRetry(timeout, Command.SetVideoFramerate, mode.value.toString())
        .let {
            if (it.result != XaccmaResult.Success) {
                it
            } else {
                getCameraStatus(timeout)
            }
        }
    }

    /**
     * Callback wrapper around the suspend setVideoFramerate; the result is delivered on an IO
     * thread.
     */
    fun setVideoFrameRate(
        timeout: Long,
        mode: SettingManager.CameraFrameRate,
        callback: ResultCallback
    ) {
        if (DEBUG) {
            LogUtil.d(TAG, "setVideoFrameRate")
        }

        val scope = CoroutineScope(Job() + Dispatchers.IO)
        scope.launch {

            val ret = setVideoFramerate(timeout, mode)
            callback.onResult(ret.result)
        }
        return
    }

    suspend fun setVideoMirroring(
        timeout: Long,
        mode: SettingManager.CameraVideoMirroring
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setVideoMirroring")
        }
        // Uses the SetVideoMirroing command name as it stands in Command.
        val result = startXaccmaCommandRetry(
            timeout,
            Command.SetVideoMirroing,
            mode.value.toString()
        )
        if (result.result != XaccmaResult.Success) {
            return result
        }
        return getCameraStatus(timeout)
    }

    /**
     * Sends a pan/tilt request whose values are placed directly in the query instead of in an arg
     * parameter, then refreshes the status on success.
     */
    suspend fun setPanTilt(
        timeout: Long,
        cmdType: String,
        pitch: Int,
        yaw: Int
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setPanTilt")
        }

        // Example: cmdType "abs", pitch 10, yaw -5 gives "&cmdType=abs&pitchValue=10&yawValue=-5";
        // startXaccmaCommand appends this text unchanged because of the command check there.
        val arg = "&cmdType=$cmdType&pitchValue=$pitch&yawValue=$yaw"

        startXaccmaCommandRetry(
            timeout,
            Command.SetDigitalPanTilt,
            arg
        ).let {
            return if (it.result == XaccmaResult.Success) {
                getCameraStatus(timeout)
            } else {
                it
            }
        }
    }

    /**
     * Sends pitch and yaw offsets as separate query parameters and refreshes the status on
     * success; getXstabilizerOffsetCtrl reads them back without refreshing.
     */
    suspend fun setXstabilizerOffsetCtrl(
        timeout: Long,
        pitchOffset: Int,
        yawOffset: Int
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setXstabilizerOffsetCtrl")
        }

        // Starts with "&" because startXaccmaCommand appends it directly after the cmd parameter
        // for this command.
        val arg = "&pitchOffset=${pitchOffset}&yawOffset=${yawOffset}"

        startXaccmaCommandRetry(
            timeout,
            Command.SetXstabilizerOffsetCtrl,
            arg
        ).let {
            return if (it.result == XaccmaResult.Success) {
                getCameraStatus(timeout)
            } else {
                it
            }
        }
    }

    /**
     * Sends the same SetDigitalPanTilt command as setPanTilt, with y placed in pitchValue and x in
     * yawValue.
     */
    suspend fun setTouchAePosition(
            timeout: Long,
            cmdType: String,
            y: Int,
            x: Int
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "setTouchAePosition")
        }

        val arg = "&cmdType=$cmdType&pitchValue=$y&yawValue=$x"

        startXaccmaCommandRetry(
            timeout,
            Command.SetDigitalPanTilt,
            arg
        ).let {
            return if (it.result == XaccmaResult.Success) {
                getCameraStatus(timeout)
            } else {
                it
            }
        }
    }

    /**
     * Performs one request with no retry: it builds the query URL, downloads the reply and parses
     * it; a null stream becomes NetworkError, which is the signal the retry loop repeats on.
     */
    internal suspend fun startXaccmaCommand(
        command: Command,
        setParam: String? = null
    ): XaccmaResultData {

        if (DEBUG) {
            LogUtil.d(TAG, "startXaccmaCommand")
        }

        val commandString = command.commandString()

        // The base URL is used as given and the command string is appended without encoding; for
        // example, commandString "abc" produces base + "?cmd=abc".
        var stringUrl: String = mXaccmaUrl.toString() + "?cmd=$commandString"

        // Pan/tilt and offset parameters are already formatted query fragments.
        setParam?.let {
            // Every other command with a parameter gets "&arg=" plus the parameter, also
            // unencoded; with a null parameter only cmd is sent.
            stringUrl += when (command == Command.SetDigitalPanTilt || command == Command.SetXstabilizerOffsetCtrl) {
                true -> setParam
                else -> "&arg=$setParam"
            }
        }

        // Parsing reads the stream directly, so the stream is consumed exactly once, by
        // XmlParse.parseResult.
        val stream = downloadUrl(stringUrl)
        return stream?.let {
            XmlParse.parseResult(stream, command)
        } ?: XaccmaResultData(XaccmaResult.NetworkError, null)
    }

    /**
     * Repeats startXaccmaCommand until the outcome is anything but NetworkError or the timeout
     * expires, then returns the last outcome. Parse and camera errors end the loop at once. With
     * instant failures and a 3000 ms timeout there are about six attempts, spaced DELAY_TIME
     * apart.
     */
    private suspend fun startXaccmaCommandRetry(
        timeout: Long,
        command: Command,
        setParam: String? = null
    ): XaccmaResultData {
        if (DEBUG) {
            LogUtil.d(TAG, "startXaccmaCommandRetry")
        }

        // The loop runs in its own scope so that it can be stored in commandRetryJob and cancelled
        // from outside while the caller waits on join.
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        // Starting a command aborts any retry loop still running for an earlier command on this
        // instance.
        cancelCommandRetryJob()

        // Starts as NetworkError so that a timeout or cancellation before the first attempt
        // finishes still returns a failure.
        var retData = XaccmaResultData(XaccmaResult.NetworkError, null)
        scope.launch {
            // Retry on network errors until the timeout expires.
            withTimeoutOrNull(timeout) {
                while (true) {
                    // Each attempt overwrites retData, so on timeout the caller sees the outcome
                    // of the last finished attempt.
                    retData = startXaccmaCommand(command, setParam)
                    if (retData.result != XaccmaResult.NetworkError) {
                        break
                    }
                    delay(DELAY_TIME)
                }
            }
        }.also { commandRetryJob = it }.join()

        // Reached only after join, so the loop has either finished, timed out or been cancelled.
        return retData
    }

    /**
     * Returns the body stream of a successful HTTP reply, or null when no Wi-Fi network exists,
     * the request throws IOException, the status is not 2xx, or there is no body.
     */
    private suspend fun downloadUrl(urlString: String): InputStream? {
        if (DEBUG) {
            LogUtil.d(TAG, "downloadUrl: $urlString")
        }

        // The lookup runs on every request, so a Wi-Fi network that appears later is picked up by
        // the next retry.
        val network = getXaccmaNetwork()
        if (network == null) {
            LogUtil.i(TAG, "Xaccma network not found")
            return null
        }

        // A new client is built per request, bound to the chosen network.
        val client = getOkHttpClient(network)

        val request = Request.Builder()
            .url(urlString)
            .build()

        try {
            val response = withContext(Dispatchers.IO) {
                client.newCall(request).execute()
            }
            // Non-2xx replies fall through to the shared null return and count as network errors,
            // so they are retried too.
            if (response.isSuccessful) {
                response.body?.let {
                    return it.byteStream()
                }
            }
            response.close()
        } catch (e: IOException) {
            LogUtil.e(TAG, "NetworkCheckError: ${e.message}")
        }

        LogUtil.i(TAG, "Xaccma network not found")
        return null
    }

    /**
     * Using the network's socket factory routes the client's connections over that Wi-Fi network
     * even when another network is the default.
     */
    private fun getOkHttpClient(network: Network): OkHttpClient {
        return network.socketFactory.let {
            OkHttpClient.Builder()
                .socketFactory(it)
                .build()
        }
    }

    /**
     * Scans every network the ConnectivityManager reports and returns the first with Wi-Fi
     * transport, or null when none has it; the context comes from Realm.getApplicationContext().
     */
    private fun getXaccmaNetwork(): Network? {
        return (Realm.getApplicationContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .let {
                for (nw in it.allNetworks) {
                    it.getNetworkCapabilities(nw)?.let { network ->
                        if (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return nw
                        }
                    }
                }
                return null
            }
    }

    /**
     * Long-lived scope shared by firmware uploads and their progress posts; it is never cancelled
     * here.
     */
    private val fwUpdateScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Uploads the firmware bytes as a POST to a path derived from the command URL and reports
     * progress, success or failure on the main thread. When no Wi-Fi network is found, nothing is
     * sent and onFailure is called.
     */
    fun cameraFirmwareUpdate(firmwareData: ByteArray, callback: FirmwareUploadCallback) {
        val network = getXaccmaNetwork()

        network?.let {
            val client = getOkHttpClient(network)
            var urlString = mXaccmaUrl.toString()
            // Removes the "xaccma.cgi" text from the command URL and appends "file/firmware.bin",
            // so the upload goes to a sibling path on the same host.
            urlString = urlString.replace("xaccma.cgi", "") + "file/firmware.bin"
            LogUtil.d(TAG, "Constructed URL: $urlString")

            val requestBody = ProgressRequestBody(
                firmwareData.toRequestBody("application/octet-stream".toMediaType())
            ) { writtenBytes, totalBytes ->
                // Upload progress is reported in the range 0..49.
                val progress = (writtenBytes * 49 / totalBytes).toInt()
                // Example: after 500 of 1000 bytes, 500 * 49 / 1000 = 24 in Long arithmetic; each
                // progress value is posted to the main thread as its own coroutine.
                fwUpdateScope.launch(Dispatchers.Main) {
                    callback.onProgress(progress)
                }
            }

            val request = Request.Builder()
                .url(urlString)
                .post(requestBody)
                .build()

            // The blocking execute runs on the IO dispatcher, and use closes the response after
            // handleResponse has read it.
            fwUpdateScope.launch {
                try {
                    client.newCall(request).execute().use { response ->
                        handleResponse(response, callback)
                    }
                } catch (e: IOException) {
                    // Only IOException is caught; the failure message falls back to "Unknown
                    // error" when the exception has none.
                    withContext(Dispatchers.Main) {
                        callback.onFailure(e.message ?: "Unknown error")
                    }
                }
            }
        } ?: fwUpdateScope.launch(Dispatchers.Main) {
            callback.onFailure("No Wi-Fi network")
        }
    }

    /**
     * onResult has an empty default body, so implementers override only what they need; this class
     * invokes it from IO threads.
     */
    interface ResultCallback {
        fun onResult(result:XaccmaResult) {}
    }

    /**
     * Turns the upload reply into exactly one main-thread callback: onSuccess with the body text
     * for a 2xx status, onFailure with code and message otherwise.
     */
    internal suspend fun handleResponse(response: Response, callback: FirmwareUploadCallback) {
        if (response.isSuccessful) {
            // Reading the body as a string happens before switching to the main thread; a null
            // body is reported as "Empty Response".
            val responseBody = response.body?.string() ?: "Empty Response"

            withContext(Dispatchers.Main) {
                callback.onSuccess(responseBody)
            }
        } else {
            withContext(Dispatchers.Main) {
                callback.onFailure("${response.code} ${response.message}")
            }
        }
    }

    /**
     * Progress values come from the upload-only calculation, so they stay in 0..49; onSuccess and
     * onFailure are called on the main thread.
     */
    interface FirmwareUploadCallback {
        fun onProgress(progress: Int)
        fun onSuccess(response: String)
        fun onFailure(errorMessage: String)
    }


}
