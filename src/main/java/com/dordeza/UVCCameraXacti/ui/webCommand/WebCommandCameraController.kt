/*
 * Turns pan, tilt, zoom and touch-exposure requests from WebRTC into camera commands, sent through
 * the UVC helper for a wired camera or through an Xaccma client built on a fixed URL for a
 * wireless one. Each request first goes through calcPanTiltAxisFromWebCommand, which maps a tap on
 * a 640x360 view to clamped yaw/pitch degrees and a corrected view position. The setters then send
 * touch-AE on/off, zoom, pan/tilt and touch-AE coordinates in that order. The last position,
 * magnification and touch-AE flag live in the companion object, so all instances share them, and
 * one mutex keeps command sequences from interleaving.
 */
package com.dordeza.UVCCameraXacti.ui.webCommand

import android.graphics.Point
import android.graphics.PointF
import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtcWebCommandExecuteBlock
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlin.math.atan
import kotlin.math.tan
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WebCommandCameraController {
    private val TAG: String = javaClass.simpleName
    private val mXaccma: Xaccma = Xaccma(URL(Xaccma.xaccmaUrl))
    private val mCameraHelper = UVCCameraHelper.getInstance()
    /**
     * Held by both setPtz variants, both touch-AE control setters and setCameraImageQuality, so
     * their camera writes never overlap.
     */
    private val ptzMutex: Mutex = Mutex()

    companion object {
        /**
         *  UVC カメラが固定長に対応するためのバイト指定
         */
        private const val FIXED_BYTE: Byte = 0x02

        private const val TOUCH_AE_CTRL = 0x41000000
        private const val DIGITAL_MULTI = 0x80004000.toInt()

        private const val ANGLE_MODE = 0x40004000
        private const val REMOTE_IMAGE_QUALITY = 0x50000000

        // Starts false, so the first setPtz call switches touch AE off; every setPtz call then
        // sets it to true, so later calls with ratio >= 0 may turn it on.
        var enableTouchAe: Boolean = false

        private var ptzSetting = ServerRequestJsonParser.PtzSetting()

        private var instance: WebCommandCameraController? = null

        // Lazily creates one shared controller on first call; the check and assignment are not
        // under any lock.
        fun getInstance(): WebCommandCameraController {
            if (instance == null) instance = WebCommandCameraController()
            return instance!!
        }

        // Starts at the centre of the 640x360 view; only updated when a request carries a positive
        // ratio.
        var currentPosition: Point = Point(640 / 2, 360 / 2)
        var currentMagnification: Int = 1
    }

    /**
     * Wired path: returns false without touching state when no preview is running, otherwise true
     * after the lock is released. A negative ratio forces touch AE off, zero keeps the zoom and
     * position unchanged, and a positive ratio also zooms and pans.
     */
    suspend fun setPtz(ratio: Int, y: Int, x: Int, listener: WebRtc.StatusListener?): Boolean {
        var isTouchAeEnabled = false
        ptzMutex.withLock { // Atomic化
            // Touch AE is possible only for a non-negative ratio and only once an earlier call has
            // set enableTouchAe.
            val canTouchAe = (ratio >= 0) && enableTouchAe// WebRTCからのTouchAE・zoom指定は動くが、画角に湧き検来るときのみ可能とする
            val enableMovePosition = (ratio > 0)
            var isChangedSetting = false
            if (!mCameraHelper.isPreviewing) return false // false due to not previewing
            val oldPos = currentPosition
            val curZoom = currentMagnification
            val nextPos = Point(x, y)
            val nextZoom = ratio

            // Computed before the lock's later checks so the clamped degrees and position are
            // ready for the pan/tilt step.
            val panTiltResult = calcPanTiltAxisFromWebCommand(oldPos, curZoom, nextPos, nextZoom)
            LogUtil.d(
                TAG,
                "CPos(${oldPos}) ZOOM(${nextZoom}) NextPos(${nextPos})"
            )
            LogUtil.d(TAG, "Moved(${panTiltResult})")
            var changeTouchAePos = false

            // TouchAE
            if (canTouchAe) {
                // Zooming out turns touch AE off; the same zoom enables it and re-aims it at the
                // tap; zooming in enables it but re-aims only on the step from 0 to 1.
                if ((curZoom > nextZoom)) {
                    setTouchAeEnable(false)
                } else if ((curZoom == nextZoom)) {
                    changeTouchAePos = true
                    setTouchAeEnable(true)
                    isTouchAeEnabled = true
                } else {
                    // ズーム値0から1はタッチAE座標も設定する
                    changeTouchAePos = (curZoom == 0) && (nextZoom == 1)
                    setTouchAeEnable(true)
                    isTouchAeEnabled = true
                }
            } else {
                setTouchAeEnable(false)
            }

            // ズーム倍率指定時のみ方向変更処理を実施
            if (enableMovePosition) {
                // The zoom command is sent before pan/tilt so the pan limits, chosen by nextZoom,
                // match the zoom the camera is actually at.
                setDigitalMultiplication(nextZoom)
                if(currentMagnification != nextZoom) {
                    currentMagnification = nextZoom
                    isChangedSetting = true
                }
                // Waits 50 ms between commands, or none for models matched in sleepInsertByModel;
                // Thread.sleep blocks the coroutine's thread.
                Thread.sleep(sleepInsertByModel())
                // Degrees are scaled by 100 to integers, pitch first, e.g. a yaw of 22.5 becomes
                // 2250.
                setPanTilt((panTiltResult.degree.y * 100).toInt(), (panTiltResult.degree.x * 100).toInt())
                val newPos = Point(panTiltResult.postion.x, panTiltResult.postion.y)
                if(currentPosition != newPos) {
                    currentPosition = newPos
                    isChangedSetting = true
                }
            }

            // The tap coordinates are sent as-is, not the corrected position from the calculation.
            if (changeTouchAePos && canTouchAe) {
                Thread.sleep(sleepInsertByModel())
                setTouchAe(y, x)
            }

            // TouchAE 有効化状態をONにする
            if (!enableTouchAe) {
                enableTouchAe = true
            }

            // Listeners are only told of a state change when zoom or position actually changed,
            // not for touch-AE changes.
            if(isChangedSetting) {
                // タブレットに状態変更を通知
                WebRtc.getInstance().onAppStateChange()
            }
        }
        // Called outside the lock, so listener code cannot block other PTZ commands.
        listener?.onAutoAeSettingChanged(isTouchAeEnabled)
        return true
    }
    /**
     * Same sequence as setPtz but through the Xaccma client, and with no preview check, so it
     * always returns true.
     */
    suspend fun setPtzForWirelessModel(ratio: Int, y: Int, x: Int, listener: WebRtc.StatusListener?): Boolean {
        var isTouchAeEnabled = false
        ptzMutex.withLock { // Atomic化
            val canTouchAe = (ratio >= 0) && enableTouchAe// WebRTCからのTouchAE・zoom指定は動くが、画角に湧き検来るときのみ可能とする
            val enableMovePosition = (ratio > 0)
            var isChangedSetting = false
            val oldPos = currentPosition
            val curZoom = currentMagnification
            val nextPos = Point(x, y)
            val nextZoom = ratio

            val panTiltResult = calcPanTiltAxisFromWebCommand(oldPos, curZoom, nextPos, nextZoom)
            LogUtil.d(
                TAG,
                "CPos(${oldPos}) ZOOM(${nextZoom}) NextPos(${nextPos})"
            )
            LogUtil.d(TAG, "Moved(${panTiltResult})")
            var changeTouchAePos = false

            // TouchAE
            if (canTouchAe) {
                if ((curZoom > nextZoom)) {
                    mXaccma.setTouchAeControl(10000, SettingManager.CameraTouchAeControl.OFF)
                } else if ((curZoom == nextZoom)) {
                    changeTouchAePos = true
                    mXaccma.setTouchAeControl(10000, SettingManager.CameraTouchAeControl.ON)
                    isTouchAeEnabled = true
                } else {
                    // ズーム値0から1はタッチAE座標も設定する
                    changeTouchAePos = (curZoom == 0) && (nextZoom == 1)
                    mXaccma.setTouchAeControl(10000, SettingManager.CameraTouchAeControl.ON)
                    isTouchAeEnabled = true
                }
            } else {
                mXaccma.setTouchAeControl(10000, SettingManager.CameraTouchAeControl.OFF)
            }

            // ズーム倍率指定時のみ方向変更処理を実施
            if (enableMovePosition) {
                // The zoom setting is indexed from 0 while ratio starts at 1; if fromInt yields
                // null, no zoom command is sent, but currentMagnification is still updated.
                val digitalZoom = SettingManager.CameraDigitalZoom.fromInt(nextZoom-1)
                if (digitalZoom != null) {
                    val result = mXaccma.setDigitalZoomCtrl(10000, digitalZoom)
                }
                if(currentMagnification != nextZoom) {
                    currentMagnification = nextZoom
                    isChangedSetting = true
                }
                Thread.sleep(sleepInsertByModel())
                val tilt = (panTiltResult.degree.y * 100).toInt()
                val pan = (panTiltResult.degree.x * 100).toInt()
                // Tilt is passed before pan, in the same order setPtz uses.
                mXaccma.setPanTilt(10000, "AngleMode", tilt, pan)
                val newPos = Point(panTiltResult.postion.x, panTiltResult.postion.y)
                if(currentPosition != newPos) {
                    currentPosition = newPos
                    isChangedSetting = true
                }
            }

            if (changeTouchAePos && canTouchAe) {
                Thread.sleep(sleepInsertByModel())
                setTouchAeByXaCCMA(y, x)
            }

            // TouchAE 有効化状態をONにする
            if (!enableTouchAe) {
                enableTouchAe = true
            }

            if(isChangedSetting) {
                // タブレットに状態変更を通知
                WebRtc.getInstance().onAppStateChange()
            }
        }
        listener?.onAutoAeSettingChanged(isTouchAeEnabled)
        return true
    }

    /**
     * Picks the pause between camera commands: 0 ms when the first camera's model string contains
     * the checked name, else 50 ms, including when no camera info is available.
     */
    private fun sleepInsertByModel(): Long {
        var isWL100 = false
        CameraInformation.getInstance().getCameraInfo(0)?.let{ cameraInfo ->
            if(cameraInfo.model?.contains("WL-100") == true) {
                isWL100 = true
            }
        }
        if(isWL100) {
            // WL-100の場合はsleep不要
            return 0
        }
        return 50
    }

    /**
     * タッチAEの有効可否を設定する
     */
    private fun setTouchAeEnable(enable: Boolean) {
        // The helper takes 1 for on and 0 for off under this control code.
        mCameraHelper.setModelValue(TOUCH_AE_CTRL, if (enable) 1 else 0)
    }

    /**
     * タッチAEの座標を設定する
     */
    private fun setTouchAe(y: Int, x: Int) {
        // Parameters arrive as (y, x) but the helper is called with x first.
        mCameraHelper.setTouchAeValue(x, y)
    }

    /**
     * Sends the coordinates in (y, x) order and always returns true, whatever the client does.
     */
    suspend fun setTouchAeByXaCCMA(y: Int, x: Int): Boolean {
        mXaccma.setTouchAePosition(10000, "CoordinateMode", y, x)
        return true
    }

    /**
     * Public entry for toggling touch AE outside setPtz; takes the mutex so it cannot split a PTZ
     * sequence.
     */
    suspend fun setTouchAeControl(enable: Boolean) {
        ptzMutex.withLock {
            mCameraHelper.setModelValue(TOUCH_AE_CTRL, if (enable) 1 else 0)
        }
    }
    suspend fun setTouchAeControlWirelessModel(enable: Boolean) {
        ptzMutex.withLock {
            mXaccma.setTouchAeControl(10000, if (enable) SettingManager.CameraTouchAeControl.ON else SettingManager.CameraTouchAeControl.OFF)
        }
    }

    /**
     * デジタルズーム倍率を変更する
     */
    private fun setDigitalMultiplication(ratio: Int) {
        mCameraHelper.setModelValue(DIGITAL_MULTI, ratio)
    }

    /**
     * Pan/Tiltを変更する
     * YAWは左プラス右マイナス,PITCHは上プラス下マイナス
     */
    private fun setPanTilt(y: Int, x: Int) {
        // Callers pass pitch as y and yaw as x; the helper receives yaw first.
        mCameraHelper.setPanTiltValue(x, y)
    }

    private fun setAnglePTZMode() {
        mCameraHelper.setModelValue(ANGLE_MODE,0x04)
    }
    /**
     * Does nothing unless the saved input setting is XBP_CAMERA; a wired camera gets the mode's
     * camera argument, a wireless one gets the mode itself.
     */
    suspend fun setCameraImageQuality(isWired: Boolean, mode: SettingManager.CameraImageQuality) {
        ptzMutex.withLock {
            val settings = SettingManager(XacApplication.context)
            if(settings.smartPhoneInput == SettingManager.SmartPhoneInput.XBP_CAMERA) {
                if(isWired) {
                    mCameraHelper.setModelValue(REMOTE_IMAGE_QUALITY, mode.toCameraArgs())
                } else {
                    mXaccma.setCameraImageQuality(10000, mode)
                }
            }
        }
    }
    /**
     * degree holds yaw in x and pitch in y; postion is the corrected point in 640x360 view pixels.
     */
    data class PtzResult(val degree: PointF, val postion: Point)
    /**
     * Web操作情報から、カメラの表示範囲に合うPan/Tilt値・タッチ座標の算出を行う
     * @return PtzResult カメラからの指摘するのに整合性のある値
     */
    fun calcPanTiltAxisFromWebCommand(currentPosition: Point, curZoom: Int, next: Point, nextZoom: Int): PtzResult {
        /**
         * Zoom倍率ごとの最大可動域[deg](PITCH)
         */
        fun getLimitPitchDegByZoom(zoom: Int): Float {
            // Zoom values outside 2..8, including 1, give 0 degrees, so any pan is clamped back to
            // the centre.
            return when(zoom){
                2 -> 14.18F
                3 -> 18.90F
                4 -> 21.26F
                5 -> 22.68F
                6 -> 23.50F
                7 -> 24.30F
                8 -> 24.81F
                else -> 0F
            }
        }

        /**
         * Zoom倍率ごとの最大可動域[deg](YAW)
         */
        fun getLimitYawDegByZoom(zoom: Int): Float {
            return when(zoom){
                2 -> 22.50F
                3 -> 30.00F
                4 -> 33.75F
                5 -> 36.00F
                6 -> 37.50F
                7 -> 38.57F
                8 -> 39.38F
                else -> 0F
            }
        }

        /**
         * Limits come from the target zoom, not the current one.
         */
        val limYaw = getLimitYawDegByZoom(nextZoom)
        val limPitch = getLimitPitchDegByZoom(nextZoom)
        /**
         * Both axes are turned into angles by dividing by center.x (320), as the view is treated
         * as 90 degrees wide at 1x.
         */
        val center = PointF(640F / 2F, 360F / 2F)

        LogUtil.d(TAG, "limYaw:${limYaw} limPitch:${limPitch}")

        // 100%時を0(原点中心)に計算
        // ディスプレイの中心からの位置を算出([][]の順番がおかしい),Y軸は反転し上が＋になるようにする
        // 　 640 * 360 のディスプレイ時0
        var normalPosX = ((currentPosition.x - center.x) + ((next.x - center.x) / curZoom) )
        /**
         * The tap's offset from centre is shrunk by the current zoom and added to the current
         * offset; y is negated so up is positive. Example: current (320,180), curZoom 1, tap
         * (480,180) gives normalPosX 160, normalPosY 0.
         */
        var normalPosY = (-1) * ((currentPosition.y - center.y) + ((next.y - center.y) / curZoom))

        // NormalPosの角度[deg]の算出 (ラジアン⇒度に変換)
        var degX = atan(normalPosX / center.x) * 180F / Math.PI
        /**
         * Continuing: degX = atan(160/320) ≈ 26.57, degY = 0.
         */
        var degY = atan(normalPosY / center.x) * 180F / Math.PI

        // 一定範囲以上のdeg指定がされた場合は上限を制限
        if (degX < (-limYaw)) {
            // With nextZoom 2 the yaw limit is 22.5, so degX becomes 22.5.
            degX = (-limYaw).toDouble()
        } else if (degX > limYaw) {
            degX = limYaw.toDouble()
        }
        if (degY < (-limPitch)) {
            degY = (-limPitch).toDouble()
        } else if (degY > limPitch) {
            degY = limPitch.toDouble()
        }
        // 制限update後のnormalPos算出(degX-> normalPosX, degY-> normalPosY)
        // Y軸の符号反転を戻して算出
        val lasPosX = (1 + tan((degX * Math.PI) / 180)) * center.x
        /**
         * Inverse of the angle step: (1 + tan 22.5°) * 320 ≈ 452.5 and 180 - 0 = 180, so the
         * example returns degrees (22.5, 0) and position (452, 180), truncated toward zero.
         */
        val lasPosY = center.y - tan((degY * Math.PI)/180) * center.x

        LogUtil.d(TAG, "degX:${degX} degY:${degY} lasPX:${lasPosX} lasPY:${lasPosY}")
        return PtzResult(PointF(degX.toFloat(), degY.toFloat()), Point(lasPosX.toInt(), lasPosY.toInt()))
    }

    /**
     * Reads the companion value shared by every instance.
     */
    fun getCurrentMagnification(): Int {
        return currentMagnification
    }

    fun getCurrentPosition(): Point {
        return currentPosition
    }

    /**
     * Runs one console command (JSON text) from attendeeId through WebRtcWebCommandExecuteBlock and
     * returns its JSON reply, or an empty string when the command is refused or not a request.
     */
    suspend fun execute(request: String, attendeeId: String): String {
        val response = Ref.ObjectRef<String>().apply { element = "" }
        WebRtcWebCommandExecuteBlock(request, WebRtc.getInstance(), Ref.ObjectRef(), response, attendeeId).execute()
        return response.element
    }

    /**
     * Lets callers reset the flag, e.g. to false so that the next setPtz switches touch AE off.
     */
    fun setTouchAEState(state: Boolean) {
        enableTouchAe = state
    }
}
