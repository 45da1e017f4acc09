/*
 * Runs the live view screen for a camera reached either over USB (wired, through UVCCameraHelper)
 * or over the network (wireless, through xaccma and an RTSP view), and reacts to app lifecycle,
 * privacy-mask and device thermal changes. Lifecycle callbacks drive savePowerControl for wired
 * standby and, on return to the foreground, a thermal check that may lower resolution and frame
 * rate (safe mode) or restore them. Entering safe mode saves the prior settings under restore_*
 * keys in camsettings, and leaving it reads them back and removes them, with wired and wireless
 * keys kept apart. Shared flags such as isWiredMode, isRecording and isPreview steer every path,
 * and view changes are posted with runOnUiThread so views are touched only on the UI thread,
 * whichever thread calls these methods.
 */
package com.dordeza.UVCCameraXacti.view;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.ThermalStatusHelper;
import com.dordeza.UVCCameraXacti.utils.UVCCommandHelper;

public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver,
        AuthLoginStateHelper.OnTimerCompleteListener {
    /*
    FPS30, FPS25, FPS10, FPS5
     */
    private final static int[] frameRate = {30, 25, 10, 5};
    /**
     * Static, so the value outlives this activity instance. The wired severe-thermal path first
     * saves it as the value to restore, and then updateCameraSettings overwrites it with the
     * reduced value.
     */
    public static int previousResolution = SettingManager.CameraResolution.FULL_HD.getValue();
    public static int previousFrameRate = SettingManager.CameraFrameRate.FPS30.getValue();
    LiveViewActivityBinding binding;
    private boolean isPreview;
    UVCCameraHelper mCameraHelper;
    private CameraSettingData mCameraSetting;
    private String mFW_version;
    private GestureLayer mGestureLayer;
    private String mModelName;
    private CameraViewInterface mUVCCameraView;
    private boolean requestedEndTracking;
    boolean isDisconnectOnRecording;
    SafeModeState safeModeState;
    boolean isRecording;
    long btnCtrl;
    private SharedPreferences appsettings;
    private SettingManager mSettingManager;
    private CameraConfigManager mCameraConfigManager;
    private PrivacySettingsStatus privacySettingsStatus;
    private boolean isAIViewProhibited;
    private SharedPreferences camsettings;
    boolean isWebRtcConnect;
    private boolean isLiveAndVodConnect;
    private boolean exitLiveView;
    private boolean isNeedRecheckSafeMode;
    private boolean isSafeModeEnabled;
    private boolean isAutoRec;
    private Xaccma xaccma;
    private boolean isWiredMode;
    private boolean isActive;
    private boolean isTabChg;
    private int savePowerCommandresult;
    boolean isSmaphoCameraMode;
    /**
     * Non-null only while the prohibition dialog is showing. checkPrivacyMaskAvailable tests it to
     * avoid stacking a second copy, and the dialog's click handler resets it.
     */
    ConfirmDialog privacyMaskNotAvailableDialog;

    enum SafeModeState {
        NONE, IN, OUT
    }
    private enum PrivacySettingsStatus {
        OFF, FACE, BACKGROUND
    }

    /**
     * Clears the stored InitialString, then shows a dialog that cannot be cancelled. Its button
     * starts the wireless access-point connection and, from that callback, WirelessCameraConnect
     * with 20000, and then dismisses the dialog.
     */
    private void doFirstConnectionChallenge() {
        LogUtil.i("LiveViewActivity", "doFirstConnectionChallenge start!");
        appsettings.edit().putString("InitialString", "").apply();
        ConfirmDialog _dialog = ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_wait_expired)
                , getString(R.string.liveview_dialog_closing), null, null, null,
                ConfirmDialog.DialogType.ONE_OPTION_WITH_TITLE, -1L, "", getString(R.string.liveview_dialog_title_wait_mode_change));
        _dialog.setCancelable(false);
        _dialog.setClickListener(result -> {
            wirelessAPConnect(resultWAPConnect -> {
                    WirelessCameraConnect(20000);
            });
            _dialog.dismiss();
        });
        _dialog.show(getSupportFragmentManager(), "challengeDialog");
    }

    /**
     * Sets isAIViewProhibited by testing whether the current privacy mask mode can run with the
     * camera's stabilizer and mirroring settings. When it cannot, offers a dialog to open camera
     * settings or switch the mask off. If settings or the model name are not loaded yet, or the
     * model has no stabilizer setting, only the mask view is refreshed.
     */
    private void checkPrivacyMaskAvailable() {
        LogUtil.i("LiveViewActivity", "checkPrivacyMaskAvailable! ");
        LogUtil.d("LiveViewActivity", "privacyMaskNotAvailableDialog=" + privacyMaskNotAvailableDialog);

        //Disable the pinch event when Privacy Mask is ON.
        mGestureLayer.setPinchState(privacySettingsStatus == PrivacySettingsStatus.OFF);
        if (mCameraSetting != null && mModelName != null && !CameraConfigManager.hasNotXStabilizerSetting(mModelName)) {
            int _msgResId = 0;
            // Example: BACKGROUND with the stabilizer ON but mirroring ON gets the background
            // message. FACE with the stabilizer ON leaves _msgResId at 0, which means allowed. OFF
            // is never prohibited.
            switch (privacySettingsStatus){
                case OFF:
                    break;
                case FACE:
                    //IF XSTABLIZER OFF -> prohibition dialog FOR FACE
                    if (mCameraSetting.getStabilizer() == SettingManager.CameraXstabilizer.STABILIZER_OFF){
                        _msgResId = R.string.liveview_dialog_msg_live_mosaic_exclusion_face;
                    }
                    break;
                case BACKGROUND:
                    //Unless XSTABLIZER ON + VIDEO MIRRORING OFF -> prohibition dialog FOR BACKGROUND
                    if (mCameraSetting.getStabilizer() == SettingManager.CameraXstabilizer.STABILIZER_OFF
                        || mCameraSetting.getVideoMirroring() != SettingManager.CameraVideoMirroring.OFF){
                        _msgResId = R.string.liveview_dialog_msg_live_mosaic_exclusion_background;
                    }
                    break;
            }
            // Runs before the early return, so face overlays are cleared whether or not the mode
            // is prohibited.
            setPrivacyMaskView();

            if (_msgResId == 0) {
                isAIViewProhibited = false;
                return;
            }

            isAIViewProhibited = true;

            LogUtil.d("LiveViewActivity", "Exclusive message display for AI mosaic");
            int finalMsgResId = _msgResId;
            runOnUiThread(() -> {
                // The null check prevents a duplicate dialog when this method runs again before
                // the user answers. isActive keeps the dialog from being shown while the activity
                // is not active.
                if (privacyMaskNotAvailableDialog == null && isActive) {
                    privacyMaskNotAvailableDialog = ConfirmDialog.Companion.create(
                            getString(finalMsgResId),
                            getString(R.string.liveview_dialog_msg_live_mosaic_exclusion_to_camera_settings),
                            getString(R.string.liveview_dialog_msg_live_mosaic_exclusion_off));
                    privacyMaskNotAvailableDialog.setCancelable(false);
                    privacyMaskNotAvailableDialog.setClickListener(result -> {
                        //TO CAMERA SETTINGS
                        if (result == ConfirmDialog.ConfirmStatus.OK) {
                            isTabChg = true;

                            handleBackgroundPrivacySettings();

                            // Only a previewing wireless stream is torn down first: the RTSP view
                            // is stopped and the xaccma session is closed with a 1500 ms timeout.
                            // Navigation waits for the close callback but ignores its result.
                            if (!isWiredMode && !isSmaphoCameraMode && isPreview) {

                                exitLiveView = true;

                                binding.rtspView.stop();
                                if (!requestedEndTracking) {
                                    requestedEndTracking = true;
                                }

                                xaccma.close(1500L, new Xaccma.ResultCallback() {
                                    @Override
                                    public void onResult(@NonNull XaccmaResult xaccmaStatus) {
                                        runOnUiThread(() -> {
                                            //Always go to first menu
                                            navigateToSettingMenu(CameraSettingMenuActivity.class, false);
                                        });

                                    }
                                });
                            } else {
                                //Wired or Wireless Standby - go to first menu
                                navigateToSettingMenu(CameraSettingMenuActivity.class, true);
                            }
                        } else {
                            // The other button switches the mask off and stores that setting, so
                            // the prohibition is lifted and pinch zoom comes back.
                            mSettingManager.setPrivacyMask(SettingManager.IsPrivacyMask.OFF);
                            updatePrivacyMaskStatus(mSettingManager);
                            if (!isWiredMode) {
                                binding.rtspView.setProcessedView(isProcessedViewEnable());
                            }

                            isAIViewProhibited = false;
                            mGestureLayer.setPinchState(true);

                            // Auto-recording resumes only if it is enabled, no disconnect happened
                            // during recording, preview is on and btnCtrl is 0. Wired mode also
                            // requires the camera to be opened and previewing.
                            if (isAutoRec && !isDisconnectOnRecording && ((isWiredMode && isPreview && mCameraHelper.isCameraOpened() && mCameraHelper.isPreviewing())
                                    || (!isWiredMode && isPreview))) {
                                //Automatically starts recording when privacy is checked.
                                if (btnCtrl == 0) {
                                    LogUtil.i("LiveViewActivity", "Automatically starts recording when privacy is checked.");
                                    isRecording = false;
                                    movieRecording();
                                }
                            }
                        }
                        // Cleared after either choice, so a later check can show the dialog again.
                        privacyMaskNotAvailableDialog = null;
                    });

                    privacyMaskNotAvailableDialog.show(getSupportFragmentManager(),
                            "PrivacyMaskUnavailableDialog");
                }
            });
            return;
        }
        setPrivacyMaskView();
    }

    /**
     * OFF and BACKGROUND clear face boxes from a visible overlay, while FACE leaves the overlay
     * untouched.
     */
    private void setPrivacyMaskView() {
        switch (privacySettingsStatus){
            case OFF:
            case BACKGROUND:
                //Clear Face information
                runOnUiThread(() ->{
                    if (binding.overlayView.getVisibility() == View.VISIBLE) {
                        binding.overlayView.clearFaceInfoS();
                    }
                });
                break;
            case FACE:
                break;
        }
    }

    /**
     * Power-save handling for a wired camera that supports standby. Going to the background stops
     * the preview. Coming back reloads stored settings, restarts the preview if needed and
     * re-sends the standby command. Nothing happens once a standby command has returned -1.
     */
    private void savePowerControl(boolean inForeground) {
        if (isPowerSave()  && savePowerCommandresult != -1) {
            if(mCameraHelper != null && mCameraHelper.isCameraOpened() && mUVCCameraView != null) {
                if (inForeground) {
                    if (!mCameraHelper.isPreviewing()) {
                        getCamSettingsFromSharedPre();
                        mCameraHelper.startPreview(mUVCCameraView);
                    }
                    // Sent on every return to the foreground, after the preview is running again.
                    savePowerCommand();
                } else {
                    if (mCameraHelper.isPreviewing()) {
                        mCameraHelper.stopPreview();
                    }
                }
            }
        }
    }

    private void savePowerCommand(){
        // Keeps the command result, which savePowerControl checks. A result of -1 turns off all
        // later power-save handling for this instance. isPowerSave checks that the camera supports
        // this same command id.
        savePowerCommandresult = mCameraHelper.setModelValue(1073741828, 2);
        LogUtil.v("SavePowerWireCamera", "setStandbyMode savePowerCommandresult" + savePowerCommandresult);
    }

    /**
     * True only for a wired camera that is opened, has a view, and whose model and firmware
     * support standby, with the command reported available. Any exception along the way counts as
     * unsupported.
     */
    private boolean isPowerSave() {
        try {
            return mModelName != null && mFW_version != null &&
                    CameraConfigManager.isSupportStandbyMode(mModelName, mFW_version) && isWiredMode
                    && mCameraHelper != null && mCameraHelper.isCameraOpened()
                    && mUVCCameraView != null
                    && UVCCommandHelper.commandAvailable(1073741828, mCameraHelper.getXUCommandSupport(1073741828));
        } catch (Exception e) {
            // Treated as standby mode not supported
            return false;
        }
    }

    /**
     * Returns early while a WebRTC, live/VOD session or recording is active, so going to the
     * background never interrupts them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        if (isWebRtcConnect || isLiveAndVodConnect || isRecording) {
            return;
        }

        if (appsettings.getInt("safe_mode", SettingManager.SafeMode.OFF.getValue())
                == SettingManager.SafeMode.ON.getValue()) {

            // The thermal check is put off until the app returns to the foreground.
            isNeedRecheckSafeMode = true;

        }

        savePowerControl(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {

        if (isNeedRecheckSafeMode) {
            isNeedRecheckSafeMode = false;

            // Thermal handling runs only on API 29 and above.
            if (Build.VERSION.SDK_INT >= 29) {

                checkAndHandleThermalStatus();

            }

        }

        savePowerControl(true);
    }

    /**
     * Reads the device thermal status, updates the banner and then enters or leaves safe mode.
     * Example: status 3 with no restore flag enters safe mode. Status 3 with the flag already set
     * returns early. Status 2 only updates the banner. Status 0 or 1 restores any saved settings.
     */
    private void checkAndHandleThermalStatus() {

        int status = ThermalStatusHelper.getCurrentThermalStatus();

        ThermalStatusHelper.Params params = getThermalParams();

        // A null result means no target settings are known, so the banner is not touched either.
        if (params == null) return;

        setDisplayThermalInfo(status, params.getResolution());

        if (status > 1 && checkSafeModePreference()) return;

        if (status >= 3) {
            handleSevereThermalStatus(params);
        } else if (status <= 1) {
            handleLightThermalStatus();
        }
    }

    /**
     * The flag is written by the three-argument save and removed by
     * clearCameraSettingsToPreferences, so its presence means safe mode is in effect for the
     * current connection type.
     */
    private boolean checkSafeModePreference() {
        String safeModeKey = isWiredMode ? "restore_safeMode_wired" : "restore_safeMode_wireless";
        return camsettings.getBoolean(safeModeKey, false);
    }

    /**
     * Wired: stores previousResolution/previousFrameRate for restore, writes the reduced values
     * into the camera config, stops recording and WebRTC, and restarts the app so the camera
     * reopens with them. Wireless, unless isSmaphoCameraMode: stores the camera's current
     * resolution and frame rate, stops recording and pushes the reduced values to the camera.
     */
    private void handleSevereThermalStatus(ThermalStatusHelper.Params params) {
        if (isWiredMode) {
            saveCameraSettingsToPreferences(previousResolution, previousFrameRate, true);
            updateCameraSettings(params);

            if (isRecording) {
                // safeModeState records the direction of the change that stopped recording. The
                // wireless paths reset it to NONE only after the new settings are applied.
                safeModeState = SafeModeState.IN;
                handleRecordingDisconnection();
            }

            StopWebRtcConnect();
            restartApp();

        } else if (!isSmaphoCameraMode) {
            saveCameraSettingsToPreferences(xaccma.getMCameraSettingData().getResolution().getValue(),
                    xaccma.getMCameraSettingData().getFrameRate().getValue(), false);

            if (isRecording) {
                safeModeState = SafeModeState.IN;
                handleRecordingDisconnection();
            }

            updateWirelessSettings(params);

        }
    }

    /**
     * Leaves safe mode only when a restore flag exists. Wired mode copies the saved values into
     * the config, stops recording and WebRTC, clears the keys and restarts the app. Wireless mode
     * sends the saved values to the camera and clears the keys.
     */
    private void handleLightThermalStatus() {
        if (isWiredMode) {
            boolean isSafeMode = restoreSafeModeSettings(true);
            if (isSafeMode) {

                if (isRecording) {
                    safeModeState = SafeModeState.OUT;
                    handleRecordingDisconnection();
                }

                StopWebRtcConnect();

                // The keys can be removed here because restoreSafeModeSettings has already written
                // the saved values into the config.
                clearCameraSettingsToPreferences(true);

                restartApp();

            }
        } else {
            boolean isSafeMode = restoreSafeModeSettings(false);
            if (isSafeMode) {

                if (isRecording) {
                    safeModeState = SafeModeState.OUT;
                    handleRecordingDisconnection();
                }

                updateWirelessSettingsFromPreferences();

                // Cleared at once, without waiting for the asynchronous camera calls to finish.
                clearCameraSettingsToPreferences(false);

            }
        }
    }

    /**
     * Acts only when safe mode is disabled: hides the thermal banner and runs the restore path, so
     * disabling it undoes any active reduction.
     */
    private void handleSafeModeInvalid() {
        if (!isSafeModeEnabled) {
            runOnUiThread(() -> {
                if (binding.thermalInfoContainer.getVisibility() == View.VISIBLE) {
                    binding.thermalInfoContainer.setVisibility(View.GONE);
                }
            });

            handleLightThermalStatus();
        }
    }

    /**
     * Keeps the reduced values in the static fields as well as the camera config. As a result, a
     * later severe event in the same process saves these reduced values as the ones to restore.
     */
    private void updateCameraSettings(ThermalStatusHelper.Params params) {
        int resolution = params.getResolution().getValue();
        int frameRate = params.getFrameRate().getValue();
        previousResolution = resolution;
        previousFrameRate = frameRate;

        saveCameraSettingsToPreferences(resolution, frameRate);
    }

    private void handleRecordingDisconnection() {
        // Set before stopping, and it also blocks the automatic recording restart in
        // checkPrivacyMaskAvailable.
        isDisconnectOnRecording = true;
        stopRecording();
    }

    /**
     * Sends the resolution and then the frame rate, each with a 5000 ms timeout, with the second
     * call made only from the first one's success callback. A failure at either step logs, stops
     * the chain and leaves safeModeState unchanged.
     */
    private void updateWirelessSettings(ThermalStatusHelper.Params params) {

        if (isSmaphoCameraMode) return;

        xaccma.setVideoResolution(5000L, params.getResolution(), new Xaccma.ResultCallback() {
            @Override
            public void onResult(@NonNull XaccmaResult xaccmaStatus) {

                if (xaccmaStatus != XaccmaResult.Success) {
                    LogUtil.e("LiveViewActivity", "updateWirelessSettings Failed to set video resolution: " + xaccmaStatus);
                    return;
                }

                xaccma.setVideoFrameRate(5000L, params.getFrameRate(), new Xaccma.ResultCallback() {
                    @Override
                    public void onResult(@NonNull XaccmaResult xaccmaStatus) {

                        if (xaccmaStatus != XaccmaResult.Success) {
                            LogUtil.e("LiveViewActivity", "updateWirelessSettings Failed to set video frame rate: " + xaccmaStatus);
                            return;
                        }

                        // A running stream is stopped before reconnecting with 1000. safeModeState
                        // returns to NONE only on this fully successful path.
                        if (binding.rtspView.isStarted()) {
                            binding.rtspView.stop();
                        }

                        WirelessCameraConnect(1000);

                        safeModeState = SafeModeState.NONE;
                    }
                });
            }
        });
    }

    /**
     * The parameter hides the field of the same name, so the caller picks which key set is read.
     * It returns the stored safe-mode flag, false when absent.
     */
    private boolean restoreSafeModeSettings(boolean isWiredMode) {
        String resKey = isWiredMode ? "restore_res_wired" : "restore_res_wireless";
        String fpsKey = isWiredMode ? "restore_fps_wired" : "restore_fps_wireless";
        String safeModeKey = isWiredMode ? "restore_safeMode_wired" : "restore_safeMode_wireless";

        int restoredRes = camsettings.getInt(resKey, -1);
        int restoredFps = camsettings.getInt(fpsKey, -1);
        boolean restoredSafeMode = camsettings.getBoolean(safeModeKey, false);

        // -1 marks an absent value, and both must be stored. For example, a stored resolution with
        // no stored fps writes nothing.
        if (restoredRes != -1 && restoredFps != -1) {
            saveCameraSettingsToPreferences(restoredRes, restoredFps);
        }

        if (restoredSafeMode) return true;

        return false;
    }

    /**
     * Reads the saved wireless values, falling back to FULL_HD and FPS30, converts them with
     * fromInt, and sends them through the same resolution-then-frame-rate chain as
     * updateWirelessSettings.
     */
    private void updateWirelessSettingsFromPreferences() {

        if (isSmaphoCameraMode) return;

        int restoredRes = camsettings.getInt("restore_res_wireless",
                SettingManager.CameraResolution.FULL_HD.ordinal());

        int restoredFps = camsettings.getInt("restore_fps_wireless",
                SettingManager.CameraFrameRate.FPS30.getValue());

        SettingManager.CameraResolution resolution = SettingManager.CameraResolution.Companion.fromInt(restoredRes);

        xaccma.setVideoResolution(5000L, resolution, new Xaccma.ResultCallback() {
            @Override
            public void onResult(@NonNull XaccmaResult xaccmaStatus) {

                if (xaccmaStatus != XaccmaResult.Success) {
                    LogUtil.e("LiveViewActivity", "updateWirelessSettingsFromPreferences Failed to set video resolution: " + xaccmaStatus);
                    return;
                }

                LogUtil.v("LiveViewActivity", "Wireless Resolution Updated: " + xaccmaStatus);

                xaccma.setVideoFrameRate(5000L, SettingManager.CameraFrameRate.Companion.fromInt(restoredFps), new Xaccma.ResultCallback() {
                    @Override
                    public void onResult(@NonNull XaccmaResult xaccmaStatus) {

                        if (xaccmaStatus != XaccmaResult.Success) {
                            LogUtil.e("LiveViewActivity", "updateWirelessSettingsFromPreferences Failed to set video frame rate: " + xaccmaStatus);
                            return;
                        }

                        LogUtil.v("LiveViewActivity", "Wireless FrameRate Updated: " + xaccmaStatus);

                        if (binding.rtspView.isStarted()) {
                            binding.rtspView.stop();
                        }

                        WirelessCameraConnect(1000);

                        safeModeState = SafeModeState.NONE;
                    }
                });
            }
        });
    }

    /**
     * Wired mode asks the helper with no current settings. Wireless mode passes the camera's
     * current resolution and frame rate. Returns null in isSmaphoCameraMode or when either
     * wireless value is missing.
     */
    private ThermalStatusHelper.Params getThermalParams() {
        ThermalStatusHelper.Params params = null;
        if (isWiredMode) {
            params = ThermalStatusHelper.getParamsByCurrentThermalStatus(true , null);
        }
        else {
            if (isSmaphoCameraMode) return null;

            CameraSettingData _setting = xaccma.getMCameraSettingData();
            SettingManager.CameraResolution resolution = _setting.getResolution();
            SettingManager.CameraFrameRate frameRate = _setting.getFrameRate();

            if (resolution != null && frameRate != null) {
                ThermalStatusHelper.Params currentParams = new ThermalStatusHelper.Params(resolution, frameRate);
                params = ThermalStatusHelper.getParamsByCurrentThermalStatus(false , currentParams);
            }
        }
        return params;
    }

    /**
     * Writes the active camera config, unlike the three-argument overload, which writes the
     * restore keys.
     */
    private void saveCameraSettingsToPreferences(int resolution, int fps) {
        mCameraConfigManager.setResolution(resolution);
        mCameraConfigManager.setFrameRate(fps);
    }

    /**
     * Records the values to restore and sets the safe-mode flag in one edit, so the flag is never
     * stored without them.
     */
    private void saveCameraSettingsToPreferences(int resolution, int fps, boolean isWired) {
        SharedPreferences.Editor editor = camsettings.edit();

        String fpsKey = isWired ? "restore_fps_wired" : "restore_fps_wireless";
        String safeModeKey = isWired ? "restore_safeMode_wired" : "restore_safeMode_wireless";
        String resKey = isWired ? "restore_res_wired" : "restore_res_wireless";

        editor.putInt(resKey, resolution);
        editor.putInt(fpsKey, fps);
        editor.putBoolean(safeModeKey, true);

        editor.apply();
    }

    /**
     * Removes all three restore keys for the given connection type in one edit, which also makes
     * checkSafeModePreference false.
     */
    private void clearCameraSettingsToPreferences(boolean isWired) {
        SharedPreferences.Editor editor = camsettings.edit();

        String fpsKey = isWired ? "restore_fps_wired" : "restore_fps_wireless";
        String safeModeKey = isWired ? "restore_safeMode_wired" : "restore_safeMode_wireless";
        String resKey = isWired ? "restore_res_wired" : "restore_res_wireless";

        editor.remove(resKey);
        editor.remove(fpsKey);
        editor.remove(safeModeKey);

        editor.apply();
    }

    /**
     * Builds the banner text from the target resolution and shows the background strip only in
     * landscape. Status 3 or above shows the banner and 1 or below hides it. Status 2 leaves it as
     * it was.
     */
    private void setDisplayThermalInfo(int status, SettingManager.CameraResolution resolution) {

        runOnUiThread(() -> {

            int orientation = getResources().getConfiguration().orientation;

            binding.thermalInfo.setText(
                    getString(
                            R.string.liveview_dialog_msg_thermal_safemode_android,
                            resolution.getString()
                    )
            );

            binding.thermalInfoBackground.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    View.VISIBLE : View.GONE
            );

            if (status >= 3) {
                binding.thermalInfoContainer.setVisibility(View.VISIBLE);
            } else if (status <= 1) {
                binding.thermalInfoContainer.setVisibility(View.GONE);
            }

            // Margins are adjusted only when the banner ends up visible.
            if (binding.thermalInfoContainer.getVisibility() == View.VISIBLE) {
                updateThermalLayoutMargins(orientation);
            }

        });
    }

    /**
     * Shows the given resolution/fps text, posted to the UI thread.
     */
    private void setDisplayResFps(String resFps) {

        runOnUiThread(() -> {
            binding.resFpsInfo.setVisibility(View.VISIBLE);
            binding.resFpsInfo.setText(resFps);
        });

    }

    /**
     * Sends the loaded camera setting to RemoteControlHelper. Scene mode goes only when the model
     * and firmware support it and a value is set.
     */
    private void setCloudCameraSetting() {

        if (mCameraSetting == null) return;

        if (CameraConfigManager.isSupportSceneMode(mModelName, mFW_version) && mCameraSetting.getSceneMode() != null) {
            RemoteControlHelper.SceneMode sceneMode = SettingManager.CameraSceneMode.Companion.toCloudString(mCameraSetting.getSceneMode());
            RemoteControlHelper.Companion.getInstance().setSceneMode(sceneMode);
        }

        if (mCameraSetting.getBrightness() != null) {

            // Brightness is matched by its string form, and an unmatched value yields null and is
            // not sent.
            RemoteControlHelper.Brightness brightness = RemoteControlHelper.Brightness.Companion.fromValue(mCameraSetting.getBrightness().getString());

            if (brightness != null) {
                RemoteControlHelper.Companion.getInstance().setBrightness(brightness);
            }
        }
    }
}
