/*
 * Adjusts and reads back a camera stabilizer's pitch and yaw offsets, sending them either through
 * the Xaccma client or through the UVC camera helper, depending on the isWiredMode flag. Every
 * public method launches a coroutine on the IO dispatcher and runs its body under one shared
 * mutex, so calls run one at a time in the order they take the lock. Offsets are kept in degree
 * units in mPitchOffset and mYawOffset. They are multiplied by LSB_VALUE before being sent and
 * divided by it after being read. Results are reported through ResultCallback from the IO
 * coroutine. Device reads and writes happen only when the smartphone input setting is XBP_CAMERA.
 */
package com.dordeza.UVCCameraXacti.ui.cameraGimbal

import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaArgument
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.utils.SettingManager
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A controller for managing camera stabilizer offset adjustments.
 *
 * This class allows setting and retrieving pitch and yaw offsets for camera
 * stabilization, either via Xaccma or a UVC camera. It supports
 * wired and wireless modes of operation and uses coroutines for asynchronous
 * tasks.
 *
 * Features:
 * - Adjust pitch and yaw offsets directionally.
 * - Set offsets directly with specified values.
 * - Retrieve current offsets from supported devices.
 * - Enforce offset limits and handle unsupported operations gracefully.
 *
 * A shared instance is available via [getInstance].
 */
class XStabilizerOffsetController {

    /**
     * Interface for handling callbacks related to the result of an operation.
     */
    interface ResultCallback {
        /**
         * Called when the operation is successfully completed.
         */
        fun onComplete() {}

        /**
         * Called when the operation is not supported by the current setup.
         */
        fun onNotSupported() {}
    }

    /**
     * Holds the shared instance of this controller and the setting mode flag.
     */
    companion object {
        private const val TAG: String = "XStabilizerOffsetController"
        private const val DEBUG = false

        /**
         * Step added or subtracted for each directional press, and the unit in which the limits
         * below are written.
         */
        private const val DEGREE_SCALE = 1 // 角度のスケール（度）
        /**
         * Factor between degree units and device units: an offset of 3 is sent as 300, and a
         * device reading of 300 becomes 3.
         */
        private const val LSB_VALUE = 100

        /**
         * Limits of ±10 in degree units bound the directional adjustments, so the device receives
         * at most ±1000 from setXStabilizerOffsetDirection.
         */
        private const val PITCH_UP_MAX = DEGREE_SCALE * 10 // +1000 = 10度 @DEGREE_SCALE = 1
        private const val PITCH_DOWN_MAX = -DEGREE_SCALE * 10 // -1000 = -10度 @DEGREE_SCALE = 1
        private const val YAW_RIGHT_MAX = DEGREE_SCALE * 10 // +1000 = 10度 @DEGREE_SCALE = 1
        private const val YAW_LEFT_MAX = -DEGREE_SCALE * 10 // -1000 = -10度 @DEGREE_SCALE = 1

        /**
         * Created on the first getInstance call and reused afterwards.
         */
        private var instance: XStabilizerOffsetController? = null
        /**
         * Public flag that callers can read and set; nothing in this class reads or changes it.
         */
        var isXStabilizerOffsetSettingMode = false

        /**
         * Gets the singleton instance of the XStabilizerOffsetController.
         * @return The singleton instance of XStabilizerOffsetController.
         */
        fun getInstance(): XStabilizerOffsetController {
            if (instance == null) {
                instance = XStabilizerOffsetController()
            }
            return instance!!
        }
    }

    /**
     * Cached offsets in degree units, replaced by getXStabilizerOffsetCurrentValue and after each directional send;
     * setXStabilizerOffsetDirection starts each step from these values.
     */
    var mPitchOffset: Int = 0
    var mYawOffset: Int = 0

    private val mXaccma = Xaccma(URL(Xaccma.xaccmaUrl))
    private val mCameraHelper = UVCCameraHelper.getInstance()

    /**
     * Shared by all three public methods, so a read from the device and a following write cannot
     * interleave with another call.
     */
    private val mutex = Mutex()
    /**
     * Launches return at once and the work runs on IO threads, so callbacks arrive off the main
     * thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.IO)
    val mSettingManager = SettingManager(XacApplication.context)

    /**
     * Adjusts the stabilizer offset in the specified direction.
     * 指定方向に応じて、スタビライザーオフセットを調整します。
     *
     * This function modifies the pitch and yaw offset values of the camera's stabilizer
     * based on the specified direction. It supports both wired and wireless modes.
     *
     * @param direction The directional input for the offset adjustment. (方向)
     * @param isWiredMode If true, the function operates in wired mode; otherwise, in wireless mode.
     * @param callback A callback to handle the completion of the operation or unsupported scenarios.
     */
    fun setXStabilizerOffsetDirection(direction: OffsetDirection, isWiredMode: Boolean, callback: ResultCallback?) {
        scope.launch {
            mutex.withLock {
                // In wired mode without an active preview, the coroutine ends with no callback at
                // all.
                if (isWiredMode && !mCameraHelper.isPreviewing) {
                    // 有線接続でプレビュー中でない場合は、何もしない
                    return@launch
                }

                // Works on local copies; the cached fields take the new value once it has been
                // sent to the device.
                var pitchOffset = mPitchOffset
                var yawOffset = mYawOffset
                when (direction) {
                    OffsetDirection.UP -> {
                        // A press at the limit ends without a callback; for example, pitch 10 with
                        // UP returns, while pitch 9 becomes 10.
                        if (pitchOffset >= PITCH_UP_MAX) {
                            return@launch // 最大値に達している場合は、何もしない
                        }
                        // The coercion keeps the result inside the range even if the cached value
                        // was set from outside it.
                        pitchOffset = (pitchOffset + DEGREE_SCALE).coerceAtMost(PITCH_UP_MAX)
                    }
                    OffsetDirection.DOWN -> {
                        if (pitchOffset <= PITCH_DOWN_MAX) {
                            return@launch // 最小値に達している場合は、何もしない
                        }
                        pitchOffset = (pitchOffset - DEGREE_SCALE).coerceAtLeast(PITCH_DOWN_MAX)
                    }
                    OffsetDirection.RIGHT -> {
                        if (yawOffset >= YAW_RIGHT_MAX) {
                            return@launch // 最大値に達している場合は、何もしない
                        }
                        yawOffset = (yawOffset + DEGREE_SCALE).coerceAtMost(YAW_RIGHT_MAX)
                    }
                    OffsetDirection.LEFT -> {
                        if (yawOffset <= YAW_LEFT_MAX) {
                            return@launch // 最小値に達している場合は、何もしない
                        }
                        yawOffset = (yawOffset - DEGREE_SCALE).coerceAtLeast(YAW_LEFT_MAX)
                    }
                }
                // For any other input nothing is sent, but onComplete is still called below.
                if (mSettingManager.smartPhoneInput == SettingManager.SmartPhoneInput.XBP_CAMERA) {
                    // Both paths receive the offsets already multiplied by LSB_VALUE; pitch 4 and
                    // yaw -2 are sent as 400 and -200.
                    if (!isWiredMode) {
                        // USB 接続(XBP カメラ制御時のみ)
                        mXaccma.setXstabilizerOffsetCtrl(timeout = 10000L, pitchOffset * LSB_VALUE, yawOffset * LSB_VALUE)
                    } else {
                        // 有線接続
                        setXStabilizerOffsetToUvcCamera(pitchOffset * LSB_VALUE, yawOffset * LSB_VALUE)
                    }
                    mPitchOffset = pitchOffset
                    mYawOffset = yawOffset
                }
                // Called after the send call returns, without looking at its outcome.
                callback?.onComplete()
            }
        }
    }

    /**
     * Retrieves the current stabilizer offset value.
     * 現時点スタビライザーオフセット値を取得
     *
     * @param isWiredMode If true, function operates in wired mode; otherwise, wireless mode.
     * @param callback To handle completion or unsupported scenarios.
     */
    fun getXStabilizerOffsetCurrentValue(isWiredMode: Boolean, callback: ResultCallback?) {
        scope.launch {
            mutex.withLock {
                // For other inputs this reports completion and leaves the cached offsets as they
                // were.
                if (mSettingManager.smartPhoneInput != SettingManager.SmartPhoneInput.XBP_CAMERA) {
                    // XBP カメラ制御時のみ対応
                    callback?.onComplete()
                    return@launch
                }
                if (!isWiredMode) {
                    // USB 接続(XBP カメラ制御時のみ)
                    val result = mXaccma.getXstabilizerOffsetCtrl(timeout = 1000L)
                    // Reads use a 1000 ms timeout, while writes elsewhere use 10000 ms.
                    if (result.result == XaccmaResult.Success) {
                        // A successful result with a null response still reaches onComplete and
                        // leaves both fields unchanged.
                        result.response?.let {
                            for (resultItem in it) {
                                when (resultItem.argument) {
                                    // Integer division truncates toward zero: a device value of
                                    // 350 gives 3, and -150 gives -1.
                                    XaccmaArgument.PitchOffset -> mPitchOffset = resultItem.value.toInt() / LSB_VALUE
                                    XaccmaArgument.YawOffset -> mYawOffset = resultItem.value.toInt() / LSB_VALUE
                                    else -> {}
                                }
                            }
                        }
                        callback?.onComplete()
                    } else {
                        callback?.onNotSupported()
                    }
                } else {
                    // 有線接続
                    val offsets = getXStabilizerOffsetFromUvcCamera()
                    // When the helper returns no data, onNotSupported is called and the cached
                    // offsets stay untouched.
                    if (offsets != null) {
                        mPitchOffset = offsets.first
                        mYawOffset = offsets.second
                        callback?.onComplete()
                    } else {
                        callback?.onNotSupported()
                    }
                }
            }
        }
    }

    /**
     * Sets the stabilizer offsets by specified pitch and yaw values.
     * 指定された値に従って、スタビライザーオフセットの各値を設定します。
     *
     * @param pitch The pitch value to be set.
     * @param yaw The yaw value to be set.
     * @param isWiredMode If true, function operates in wired mode; otherwise, wireless mode.
     * @param callback To handle completion or unsupported scenarios.
     */
    fun setXStabilizerOffsetByValue(pitch: Int, yaw: Int, isWiredMode: Boolean, callback: ResultCallback) {
        scope.launch {
            mutex.withLock {
                // These stay 0 when the Xaccma response lacks one of the arguments, so the
                // comparison below treats the missing axis as 0.
                var currentPitch = 0
                var currentYaw = 0
                if (mSettingManager.smartPhoneInput == SettingManager.SmartPhoneInput.XBP_CAMERA) {
                    // XBP カメラ制御時のみ対応
                    if (!isWiredMode) {
                        // USB 接続(XBP カメラ制御時のみ)
                        val result = mXaccma.getXstabilizerOffsetCtrl(timeout = 1000L)
                        if (result.result == XaccmaResult.Success) {
                            result.response?.let {
                                for (resultItem in it) {
                                    when (resultItem.argument) {
                                        // Same conversion as in getXStabilizerOffsetCurrentValue;
                                        // the values are used only for the comparison and are not
                                        // stored in the cached fields.
                                        XaccmaArgument.PitchOffset -> currentPitch = resultItem.value.toInt() / LSB_VALUE
                                        XaccmaArgument.YawOffset -> currentYaw = resultItem.value.toInt() / LSB_VALUE
                                        else -> {}
                                    }
                                }
                            }
                        } else {
                            // A failed read stops the write, so the device is never set without a
                            // current value to compare against.
                            callback.onNotSupported()
                            return@launch
                        }
                    } else {
                        // 有線接続
                        val offsets = getXStabilizerOffsetFromUvcCamera()
                        if (offsets != null) {
                            currentPitch = offsets.first
                            currentYaw = offsets.second
                        } else {
                            callback.onNotSupported()
                            return@launch
                        }
                    }
                    // if the pitch or yaw is different, set the new value
                    if (pitch != currentPitch || yaw != currentYaw) {
                        if (!isWiredMode) {
                            // USB 接続(XBP カメラ制御時のみ)
                            mXaccma.setXstabilizerOffsetCtrl(timeout = 10000L, pitch * LSB_VALUE, yaw * LSB_VALUE)
                        } else {
                            // 有線接続
                            setXStabilizerOffsetToUvcCamera(pitch * LSB_VALUE, yaw * LSB_VALUE)
                        }
                    }
                }
                // Reached both after a write or skipped write and for non-XBP inputs, where
                // nothing was read or sent.
                callback.onComplete()
            }
        }
    }

    /**
     * Sets the stabilizer offset values for a UVC camera in wired mode.
     *
     * This function updates the pitch and yaw offset values for the camera's stabilizer
     * by using the helper function of the UVC camera interface.
     *
     * @param pitchOffset The new pitch offset value to be applied.
     * @param yawOffset The new yaw offset value to be applied.
     */
    private fun setXStabilizerOffsetToUvcCamera(pitchOffset: Int, yawOffset: Int) {
        // The values arrive already scaled by LSB_VALUE; this adds no conversion of its own.
        mCameraHelper.setXstabilizerOffsetValue(pitchOffset, yawOffset)
    }

    /**
     * Retrieves the current stabilizer offset from a UVC camera in wired mode and decodes it.
     * 現在のカメラの姿勢安定化オフセット値を取得し、取得された整数のバイト配列をリトルエンディアンでデコードします。
     *
     * @return A [Pair] of integers representing the pitch and yaw offset values, respectively,
     *         or null if the data is unavailable.
     */
    private fun getXStabilizerOffsetFromUvcCamera(): Pair<Int, Int>? {
        // Expected to be a 6-byte array when data is available, or null otherwise.
        val result = mCameraHelper.xstabilizerOffsetValue

        // A null return makes both callers report onNotSupported. Any length other than 6 fails
        // the require below and throws IllegalArgumentException inside the calling coroutine.
        if (result == null) {
            return null
        }

        // Ensure the byte array has exactly the expected length for decoding
        require(result.size == 6) { "Invalid data length" }

        // Extract pitch and yaw offsets using little-endian format
        val pitchRaw = (result[3].toInt() shl 8) or (result[2].toInt() and 0xFF) // Combine little-endian bytes
        // Each value is a signed 16-bit little-endian pair: the low byte is masked to 0..255,
        // while the high byte keeps its sign when widened. Bytes 2 and 3 hold pitch, and bytes 4
        // and 5 hold yaw. For example, 0x18 and 0xFC give -1000.
        val yawRaw = (result[5].toInt() shl 8) or (result[4].toInt() and 0xFF)   // Combine little-endian bytes

        // Return the pitch and yaw as integer values (scaled down by LSB_VALUE)
        val pitch = pitchRaw / LSB_VALUE
        // Truncating division: -1000 gives -10, and 250 gives 2.
        val yaw = yawRaw / LSB_VALUE

        // First is pitch and second is yaw, both in degree units, matching how the callers unpack
        // the pair.
        return Pair(pitch, yaw)
    }

}
