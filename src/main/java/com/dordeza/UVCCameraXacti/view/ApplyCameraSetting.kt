/*
 * Applies one camera setting picked in the settings menu and reports the outcome on the UI thread.
 * The activity's selected menu decides which setting is sent. Each branch turns the menu position
 * into a typed parameter. When not in wire mode it sends that parameter through the shared xaccma
 * client; when wired it writes a model value through mCameraHelper. Wireless calls leave an
 * XaccmaResult and wired calls leave a Boolean in one shared variable, and the closing UI block
 * reads it to choose between a disconnect and a refreshed menu.
 */
package com.dordeza.UVCCameraXacti.view

import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.data.SuperZoomModel
import com.dordeza.UVCCameraXacti.utils.SettingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.Charsets

/**
 * menuPosition is the chosen row and is mapped separately by each branch. menuList is only handed
 * on to the adapter refresh and the UAC dialog, and previousPosition is used only by that dialog.
 * The CoroutineScope receiver exists so the resolution branch can launch a child coroutine.
 */
suspend fun CoroutineScope.applyCameraSetting(
    activity: CameraSettingMenuActivity,
    menuPosition: Int,
    menuList: List<CameraSettingMenuActivity.CamSettingMenu>,
    previousPosition: Int
) {

    // Runs before any setting is written, and only for wired cameras that support standby;
    // wireless and unsupported cameras skip straight to the setting.
    if (activity.isWireMode() && activity.isStandbyModeSupported) {

        // put the camera into standby mode
        activity.mCameraHelper.setModelValue(
            1073741828,
            1
        )
    }

    // Holds an XaccmaResult after a wireless call, a Boolean after a wired one, or stays null when
    // no branch sets it.
    var xaccmaResult: Any? = null

    // The branch is chosen from activity.selectedMenu, not from menuList. A menu with no branch
    // here leaves the result null, which the UI block treats as a failure.
    when (activity.selectedMenu) {

        CameraSettingMenuActivity.CamSettingMenu.MIRROR -> {

            val videoMirroringParam = SettingManager.CameraVideoMirroring.fromInt(menuPosition)

            // If fromInt finds no value for the position, the whole branch is skipped and the
            // result stays null. The same pattern holds for every menu below.
            videoMirroringParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setVideoMirroring(
                        10000L,
                        videoMirroringParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073741832,
                        menuPosition
                    )

                    // Wired success means a non-negative return from setModelValue, so a return of
                    // -1 becomes false and leads to cameraDisconnected.
                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.STABILIZER -> {

            // Unlike the other menus, the wired path sends the mapped parameter's value rather
            // than the raw menu position.
            val xstabilizerParam = SettingManager.CameraXstabilizer.fromMenuPosition(menuPosition)

            xstabilizerParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setXstabilizerCtrl(
                        10000L,
                        xstabilizerParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073741825,
                        xstabilizerParam.value
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.ZOOM -> {

            val digitalZoomParam = SettingManager.CameraDigitalZoom.fromInt(menuPosition)

            digitalZoomParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setDigitalZoomCtrl(
                        10000L,
                        digitalZoomParam
                    ).result

                } else { // wired setting

                    // the wired zoom value is the menu position plus one
                    val result = activity.mCameraHelper.setModelValue(
                        -2147467264,
                        menuPosition + 1
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.WB -> {

            val whitebalanceParam = SettingManager.CameraWhiteBalance.fromInt(menuPosition)

            whitebalanceParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setWhitebalanceCtrl(
                        10000L,
                        whitebalanceParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073741826,
                        menuPosition
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.ISO -> {

            val isoParam = SettingManager.CameraIsoParam.fromInt(menuPosition)

            isoParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setIsoParamCtrl(
                        10000L,
                        isoParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073741952,
                        menuPosition
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.DR -> {

            val hdrModeParam = SettingManager.CameraDynamicMode.fromInt(menuPosition)

            hdrModeParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setHdrMode(
                        10000L,
                        hdrModeParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073742336,
                        menuPosition
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.UAC -> {

            val uacParam = SettingManager.CameraUacMode.fromInt(menuPosition)

            uacParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setUacCtrl(
                        10000L,
                        uacParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073750016,
                        menuPosition
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.Angle -> {

            val angleModeParam = SettingManager.CameraAngleMode.fromInt(menuPosition)

            angleModeParam?.let {

                // update the angle mode in currentCameraAngleInfo
                SuperZoomModel.currentCameraAngleInfo.currentAngleMode =
                    SettingManager.CameraAngleMode.fromInt(menuPosition)

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setAngleModeCtrl(
                        10000L,
                        angleModeParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073758208,
                        menuPosition
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.Brightness -> {

            val brightnessParam = SettingManager.CameraBrightness.fromInt(menuPosition)

            brightnessParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setExpCompCtrl(
                        10000L,
                        brightnessParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1073807360,
                        menuPosition
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.SCENE -> {

            val sceneModeParam = SettingManager.CameraSceneMode.fromInt(menuPosition)

            sceneModeParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setSceneModeCtrl(
                        10000L,
                        sceneModeParam
                    ).result

                } else { // wired setting

                    // The scene menu position is converted with toUvcArgs before sending, while
                    // most other wired branches send the position unchanged.
                    val result = activity.mCameraHelper.setModelValue(
                        1073774592,
                        SettingManager.CameraSceneMode.toUvcArgs(menuPosition)
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.CONNECTION_MODE -> {

            val connectionModeParam = SettingManager.CameraConnectionMode.fromInt(menuPosition)

            connectionModeParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setConnectionMode(
                        10000L,
                        connectionModeParam
                    ).result

                } else { // wired setting

                    val result = activity.mCameraHelper.setModelValue(
                        1074266112,
                        menuPosition
                    )

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.AP_WIRELESS_BAND -> {

            val apWirelessBandParam = SettingManager.CameraApWirelessBand.fromInt(menuPosition)

            apWirelessBandParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setApWirelessBand(
                        10000L,
                        apWirelessBandParam
                    ).result

                } else { // wired setting

                    // The band's setting string is sent as UTF-8 bytes, and the bytes the call
                    // returns are kept for the check below.
                    val currentAPWirelessBandSetting = activity.mCameraHelper.setModelBytesValue(
                        1074790400,
                        apWirelessBandParam.settingString.toByteArray(Charsets.UTF_8)
                    )

                    // The returned bytes are turned back into a string and parsed into a band.
                    // Success is judged by that parsed band's value, not by a status code.
                    val currentAPWirelessBand =
                        SettingManager.CameraApWirelessBand.fromString(
                            activity.byteArrayToString(
                                currentAPWirelessBandSetting
                            )
                        )

                    val result = currentAPWirelessBand?.value ?: -1

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.RESOLUTION -> {

            // resolutionResult runs in a child coroutine, so it proceeds alongside the setting
            // call below and is not awaited before the UI block.
            launch {

                activity.resolutionResult(menuPosition)

            }

            val resolutionParam = SettingManager.CameraResolution.fromInt(menuPosition)

            resolutionParam?.let {

                if (!activity.isWireMode()) { // wireless setting

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setVideoResolution(
                        10000L,
                        resolutionParam
                    ).result

                } else { // wired setting

                    // The wired resolution change goes through the activity's updateResolution,
                    // and a non-negative return counts as success.
                    val result = activity.updateResolution(menuPosition)

                    xaccmaResult = result >= 0
                }
            }
        }

        CameraSettingMenuActivity.CamSettingMenu.FPS -> {

            if (!activity.isWireMode()) { // wireless setting

                // FPS first converts the position into a frame-rate value with positionToFPSValue
                // and only then maps it, unlike menus that map the position directly.
                val frameRateParam =
                    SettingManager.CameraFrameRate.fromInt(activity.positionToFPSValue(menuPosition))

                frameRateParam?.let {

                    xaccmaResult = CameraSettingMenuActivity.xaccma.setVideoFramerate(
                        10000L,
                        frameRateParam
                    ).result
                }

            } else { // wired setting

                // updateFramerate's return is stored unchanged, so only a Boolean true counts as
                // wired success in the check below.
                xaccmaResult = activity.updateFramerate(menuPosition)
            }

        }
    }

    // Copies the var into a val so the UI-thread lambda reads one fixed result.
    val result = xaccmaResult

    activity.runOnUiThread {

        // The alert dialog is hidden first, whatever the outcome.
        activity.invisibleAlertDialog()

        // Anything other than Success or true fails here, including null. For example, a position
        // that fromInt cannot map ends in cameraDisconnected.
        if (result != XaccmaResult.Success && result != true) {

            activity.cameraDisconnected()

        } else {

            // Only a wireless success re-reads settings through setCameraSettingWithXaccma; a
            // wired true skips straight to the list refresh.
            if (result == XaccmaResult.Success) {

                activity.setCameraSettingWithXaccma()
            }

            activity.updatePopupListAdapter(activity.selectedMenu, menuList)

            // after a successful wired UAC change, ask for confirmation
            if (result == true && activity.selectedMenu == CameraSettingMenuActivity.CamSettingMenu.UAC) {

                activity.showConfirmUacDialog(previousPosition, menuList)
            }
        }
    }
}
