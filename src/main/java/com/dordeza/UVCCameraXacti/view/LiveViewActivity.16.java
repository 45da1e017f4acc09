/*
 * Runs the live-view screen for a camera reached over USB, over a wireless link played as RTSP, or
 * through the phone's own camera, and reacts to that camera connecting and disconnecting. On
 * connect it reveals the preview and controls, starts WebRTC authentication and polls the camera
 * once a second for up to ten seconds. On disconnect it hides the controls, clears the camera data
 * and closes whichever stream is active: live-and-VOD first, then WebRTC, then RTMP. A wireless
 * connection first joins the access point, then opens the camera through Xaccma and starts RTSP.
 * Failures are retried, and an expired-connection dialog can lead to a dialog that saves wired or
 * wireless mode in shared preferences. Many boolean flags set by one path are read by the others,
 * so the order of calls matters.
 */
package com.dordeza.UVCCameraXacti.view;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.dalralix.utils.RtspCameraInfo;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraInformation;
import com.dordeza.UVCCameraXacti.data.CameraInformationData;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.encoder.audio.AudioEncoder;
import com.dordeza.UVCCameraXacti.encoder.video.VideoEncoder;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.rtmp.rtmp.RtmpClient;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.TimeStampUtil;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.ArrayList;
import java.util.Objects;

public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener,
        ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener
{
    /**
     * Set from the wireless camera's reported resolution, or to the HD value when the camera
     * reports none.
     */
    private int mResolutionId;
    /**
     * Static, so the value outlives this activity; the wired and phone-camera paths build their
     * settings from it rather than reading the resolution back from the device.
     */
    public static int previousResolution = SettingManager.CameraResolution.FULL_HD.getValue();
    /**
     * Static like previousResolution; it supplies the frame rate for wired and phone-camera
     * settings.
     */
    public static int previousFrameRate = SettingManager.CameraFrameRate.FPS30.getValue();
    LiveViewActivityBinding binding;

    private VideoEncoder videoEncoder;
    /**
     * Static; it is stopped together with the video encoder when an RTMP session is torn down on
     * disconnect.
     */
    private static AudioEncoder audioEncoder;
    UVCCameraHelper mCameraHelper;
    /**
     * The wired and phone-camera paths assign the same object to this field and to
     * cachedCameraSetting, while the wireless path sets only this one, and may set it to null.
     */
    private CameraSettingData mCameraSetting;
    private String mModelName;
    private String mSerial;

    private String mFW_version;
    /**
     * Written by the zoom poll only on the wired, non-phone path, where it was set to the same
     * object as mCameraSetting.
     */
    private CameraSettingData cachedCameraSetting;
    private DetectOverlay detectOverlay;
    private GestureLayer mGestureLayer;

    /**
     * Preview size and rate come from the active camera's settings and are passed to the gesture
     * layer and the timestamp utility on connect.
     */
    private int previewWidth;
    private int previewHeight;
    int previewRate;

    /**
     * Only used on disconnect, when RTMP streaming is available and the activity is not paused.
     */
    private RtmpClient rtmpClient;

    /*
    Set when the camera is disconnected during recording
     */
    boolean isDisconnectOnRecording = false;
    /**
     * Posts delayed UI work, such as redrawing the processed view in black after a disconnect.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onConnectCamera. onDisconnectCamera runs its UI teardown only while this is true, and
     * clears it only when no resolution change is in progress.
     */
    private boolean isPreview = false;
    boolean isRecording = false;
    /**
     * While true, onConnectCamera does not turn on the QR display.
     */
    boolean isProgress = false;

    /**
     * Cleared on every disconnect and mirrored into the gesture layer.
     */
    private boolean isBtnDsp = false;
    /**
     * While a resolution change is in progress, a disconnect keeps isPreview set and does not show
     * the wait dialog.
     */
    private boolean isChgRes = false;
    private boolean isRcvNew = false;
    /*
    UI
     */
    private boolean isPreviewVisible = false;

    private SharedPreferences appsettings;
    private SettingManager mSettingManager;

    private boolean isWebRtcAvailable;
    boolean isWebRtcConnect = false;
    /**
     * When paused, the stream teardown on disconnect runs on the calling thread and skips the RTMP
     * branch; otherwise it is posted to the UI thread.
     */
    boolean isOnPause = false;
    private boolean isReconActive = false;
    private boolean isDisconnectOnWebRtc = false;

    private boolean isLiveAndVodAvailable;
    private boolean isRtmpStreamingAvailable;

    private boolean isLiveAndVodConnect = false;
    private boolean isSafeModeEnabled = false;

    /**
     * Counts wireless open retries. A successful access-point join adds one and a failed join adds
     * two, so retrying stops once the count reaches two. It is reset after a successful open.
     */
    private int wlanRetryCnt = 0;
    /**
     * The expired-connection dialog is offered only if no wireless open has ever succeeded.
     */
    private boolean isOpenedOnce = false;
    private boolean isQrMode;
    private Xaccma xaccma;

    private boolean isWiredMode;
    private boolean isActive;

    private SettingManager.ControlStyle mCurrentControlStyle;

    /**
     * Enables the first-connection challenge and the expired-connection dialog; the expired
     * dialog's third option clears it.
     */
    private boolean isConnectionSupport = false;
    /**
     * A tab change cancels the connect poll timer and suppresses the expired-connection dialog.
     */
    private boolean isTabChg = false;

    private Boolean isQrSafetyAlertMode = false;

    boolean isSmaphoCameraMode = false;
    boolean isSmaphoCameraRearMode = false;

    // ----------------------------------- UI --------------------------------------
    private void onDisconnectCamera() {
        // The UI part runs only if a preview was active. Recording is flagged, the buttons and
        // camera data are always reset, and then one streaming mode is torn down, in the order
        // live-and-VOD, WebRTC, RTMP.
        if (isPreview) {
            if (!isChgRes) {
                // Posting to the main looper lets this run from a non-UI thread; the wait dialog
                // appears after the message already queued.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.layoutWaitDialog.setVisibility(View.VISIBLE);
                    }
                }, 0);

                isPreview = false;
                // The gesture layer and tabs are restored only when no WebRTC or live-and-VOD
                // session is still connected.
                if (!isWebRtcConnect && !isLiveAndVodConnect) {
                    mGestureLayer.setPreviewState(false);
                    showTabs();
                }
            }

            runOnUiThread(() -> {
                // If the unlock button is hidden, the control buttons are hidden for the current
                // mode, and the lock button too when the control style auto-hides; otherwise only
                // the unlock button is hidden.
                if (binding.ibuttonUnlock.getVisibility() != View.VISIBLE) {
                    if(Objects.equals("V2", "V2")) {
                        if (XacApplication.isSimpleMode) {
                            binding.ibGroupStyle1.setVisibility(View.INVISIBLE);
                        } else {
                            binding.ibuttonCameraOn.setVisibility(View.INVISIBLE);
                            binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
                            binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (isSmaphoCameraRearMode) {
                        binding.ibuttonFlashlight.setVisibility(View.INVISIBLE);
                    }

                    if (mCurrentControlStyle.isAutoHide()) {
                        binding.ibuttonLock.setVisibility(View.INVISIBLE);
                    }
                } else {
                    binding.ibuttonUnlock.setVisibility(View.INVISIBLE);
                }
                // Both lock buttons end up GONE whichever branch ran above, so the INVISIBLE
                // settings for them are overridden.
                binding.ibuttonUnlock.setVisibility(View.GONE);
                binding.ibuttonLock.setVisibility(View.GONE);

                // The control buttons are hidden again here, so they end up hidden in both
                // branches of the check above.
                if(Objects.equals("V2", "V2")) {
                    if (XacApplication.isSimpleMode) {
                        binding.ibGroupStyle1.setVisibility(View.INVISIBLE);
                    } else {
                        binding.ibuttonCameraOn.setVisibility(View.INVISIBLE);
                        binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
                        binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                    }
                }

                if (isSmaphoCameraRearMode) {
                    binding.ibuttonFlashlight.setVisibility(View.INVISIBLE);
                }
                binding.webRtcGroup.setVisibility(View.INVISIBLE);
                binding.webrtcCtlBtn.setVisibility(View.INVISIBLE);
                binding.rtmpCtlBtn.setVisibility(View.INVISIBLE);
                disableQrModeDisp();
                // An empty result list clears the detection boxes drawn on the overlay.
                detectOverlay.setResults(new ArrayList<>());

                binding.textView.setText("");
                binding.textView.setVisibility(View.INVISIBLE);
            });
            // Visibility is checked on the calling thread, and the black background is drawn 100
            // ms later on the main handler.
            if(binding.processedView.getVisibility() == View.VISIBLE) {
                mMainHandler.postDelayed(() -> binding.processedView.drawBlackBackground(), 100);
            }
        }

        // Only sets the flag; nothing in this method clears it.
        if(isRecording) {
            isDisconnectOnRecording = true;
        }
        hideButton();
        isBtnDsp = false;
        mGestureLayer.setBtnDSP(false);

        if(isRcvNew) {
            isRcvNew = false;
        }
        // Passing false through setCameraInfoData and setCameraSetting clears the stored camera
        // information and settings.
        resetCameraData();
        WebRtc instance = WebRtc.Companion.getInstance();

        // Paused: teardown runs immediately and covers only live-and-VOD or WebRTC.
        if(isOnPause){
            if (isLiveAndVodAvailable) {
                kvsDisconnect(instance);
            } else if (isWebRtcAvailable) {
                webRtcDisconnectCommunication(instance);
            }
        } else {
            runOnUiThread(() -> {
                if (isLiveAndVodAvailable) {
                    kvsDisconnect(instance);
                } else if (isWebRtcAvailable) {

                    // While a firmware update is running, WebRTC stays connected and the reconnect
                    // flags and elapsed timer are left unchanged.
                    if(!FirmwareUpdateProcedure.Companion.getInstance().isRunning()){
                        webRtcDisconnectCommunication(instance);
                        isReconActive = false;
                        isDisconnectOnWebRtc = false;
                        stopWebRtcElapsedTimer();
                    }
                } else if (isRtmpStreamingAvailable) {
                    // RTMP teardown disconnects the client first, then stops both encoders and the
                    // elapsed timer.
                    rtmpClient.disconnect();
                    videoEncoder.stop();
                    audioEncoder.stop();
                    stopWebRtcElapsedTimer();
                }
            });
        }
    }

    /**
     * Marks the preview active and updates the UI on the UI thread. It then resets and
     * re-authenticates WebRTC, answers push notifications after one second and starts a polling
     * timer. Preview dimensions must already be set by one of the set*CameraData methods, because
     * the gesture layer and timestamp setup read them here.
     */
    private void onConnectCamera() {
        LogUtil.i("LiveViewActivity", "onConnectCamera!");
        // Set before the UI work is posted, so a disconnect arriving from now on performs the full
        // UI teardown.
        isPreview = true;

        runOnUiThread(() -> {
            hideAlertDialog();
            binding.layoutWaitDialog.setVisibility(View.INVISIBLE);

            hideTabs();
            binding.bottomBar.tvTabLiveview.setTextColor(Color.parseColor("#0099FF"));
            binding.bottomBar.ivTabLiveview.setImageResource(R.drawable.liveview_blue);
            toggleIconsVisibility();
            toggleViewsVisibility();
            mGestureLayer.doResize(previewWidth, previewHeight);
        });

        // Finalize runs before auth so each connect starts from a fresh WebRTC state.
        webRtcFinalize();
        webRtcAuth();
        new Handler(Looper.getMainLooper()).postDelayed(() -> webRtcPushNotificationRespond(), 1000);
        // Ticks every second for ten seconds, about ten ticks. Each tick can end the timer early
        // through a tab change or power saving.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
                // A tab change cancels the timer for good, while a hidden preview only skips that
                // tick and keeps the timer running.
                if (isTabChg) {
                    cancel();
                    return;
                }else if(!isPreviewVisible){
                    return;
                }

                // Zoom is polled only for a wired, non-phone camera with settings and helper
                // present. One is subtracted from the read value, matching setWireCameraData, and
                // the result is written to both setting objects.
                if (isWiredMode && !isSmaphoCameraMode && mCameraSetting != null && mCameraHelper != null)
                {
                    // digital zoom value read back from the camera
                    int zoomIndex = mCameraHelper.getModelValue(-2147467264) - 1;
                    SettingManager.CameraDigitalZoom zoom = SettingManager.CameraDigitalZoom.Companion.fromInt(zoomIndex);
                    mCameraSetting.setDigitalZoom(zoom);
                    cachedCameraSetting.setDigitalZoom(zoom);
                }
                syncXStabilizerOffsetsIfNeeded();
                // The thermal check needs API level 29 (Q) or later and safe mode enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isSafeModeEnabled) {
                    checkAndHandleThermalStatus();
                }
                handleSafeModeInvalid();
                // Once power saving applies, the command is sent a single time and polling stops.
                if (isPowerSave()) {
                    savePowerCommand();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();

        if (isQrMode && !isProgress)
        {
            enableQrModeDisp();
        }

        // Initialized with the preview size from this connect, so it must follow the camera data
        // setup.
        TimeStampUtil.initialize(previewWidth, previewHeight);

        LogUtil.i("LiveViewActivity", "onConnectCamera end");
    }

    /**
     * Shows the USB camera view or the RTSP view depending on wired mode. The detection overlay is
     * shown when QR mode or QR safety-alert mode is on, and the text view is always hidden.
     */
    private void toggleViewsVisibility()
    {
        LogUtil.d("LiveViewActivity", "toggleViewsVisibility: isWiredMode=" + isWiredMode);
        if (isWiredMode)
        {
            binding.cameraView.setVisibility(View.VISIBLE);
            binding.rtspView.setVisibility(View.INVISIBLE);
        }
        else
        {
            binding.cameraView.setVisibility(View.INVISIBLE);
            binding.rtspView.setVisibility(View.VISIBLE);
        }
        if (isQrMode || isQrSafetyAlertMode)
        {
            binding.graphicOverlay.setVisibility(View.VISIBLE);
        }
        else
        {
            binding.graphicOverlay.setVisibility(View.INVISIBLE);
        }
        binding.textView.setVisibility(View.INVISIBLE);
        ProcessedViewVisibility();
    }

    /**
     * Starts a wireless connection with an open timeout in milliseconds. It does nothing in
     * phone-camera mode. When RTSP is already running it only marks the gesture layer as
     * previewing.
     */
    final void WirelessCameraConnect(int timeout)
    {
        if (isSmaphoCameraMode)
            return;

        if (binding.rtspView != null && !binding.rtspView.isStarted())
        {
            LogUtil.i("LiveViewActivity", "WirelessCameraConnect start!");
            // The first-connection challenge returns before the preference is cleared. Any attempt
            // that passes this point clears "InitialString", so the challenge is not taken again
            // unless the value is set back to "1st".
            if (isConnectionSupport && appsettings.getString("InitialString","").equals("1st")) {
                doFirstConnectionChallenge();
                return;
            }

            appsettings.edit().putString("InitialString","").apply();

            // Chain: join the access point, then open the camera with the given timeout, then hand
            // the result to wirelessCameraOpened. The join's completion flag is ignored here.
            wirelessAPConnect(completed -> xaccma.openSetCameraData(timeout, new Xaccma.ResultCallback() {
                @Override
                public void onResult(XaccmaResult result) {
                    wirelessCameraOpened(result);
                }
            }));
        }else{
            mGestureLayer.setPreviewState(true);
        }
    }

    /**
     * Handles the asynchronous open result. It re-checks that RTSP has not started meanwhile, then
     * starts streaming, retries or offers the expired-connection dialog.
     */
    private void wirelessCameraOpened(XaccmaResult result)
    {
        LogUtil.i("LiveViewActivity", "wirelessCameraOpened: result = " + result.ordinal());
        if (binding.rtspView != null && !binding.rtspView.isStarted()) {
            // On success the retry count is reset, and the camera data is loaded before RTSP
            // starts, so model, serial and settings are set when streaming begins. Camera audio is
            // ignored when the camera reports it disabled.
            if (result == XaccmaResult.Success) {
                wlanRetryCnt = 0;
                isOpenedOnce = true;
                setWirelessCameraData();
                if (mCameraHelper != null)
                    mCameraHelper.setIgnoreCameraAudio(!checkCameraAudioEnable());
                checkPrivacyMaskAvailable();
                binding.rtspView.setProcessedView(isProcessedViewEnable());
                RtspStart();
                saveWirelessDeviceSerial();
            } else if (wlanRetryCnt < 2) {
                // a failed AP connection uses up the remaining retries
                wirelessAPConnect(success -> {
                    // Trace from a count of zero: two failed opens with good joins give counts one
                    // then two, so a third failure stops retrying. A failed join at zero jumps
                    // straight to two, allowing one retry. Each retry opens with a 10 s timeout.
                    if (success) {
                        wlanRetryCnt++;
                    } else {
                        wlanRetryCnt += 2;
                    }
                    WirelessCameraConnect(10000);
                });
            } else if (!isOpenedOnce && isConnectionSupport) {
                // Reached only after retries are used up, with no open ever succeeding and
                // connection support on. If connection support is off, or an open once succeeded,
                // the count stays at two and nothing further happens.
                wlanRetryCnt = 0;
                if (!isTabChg)
                {
                    showConnectionExpiredDialog();
                }
            }
        }
        else
        {
            mGestureLayer.setPreviewState(true);
        }
    }

    /**
     * Registers the serial as the connection-support camera, but only for models that support it.
     * A fixed serial is used when none was read.
     */
    private void saveWirelessDeviceSerial() {
        String serial = mSerial;
        if (serial == null) {
            serial = "00P999999999";
        }

        if (CameraConfigManager.isSupportConnectSupport(mModelName)) {
            mSettingManager.setRegisterConnectionCamera(serial);
        }
    }

    /**
     * Shown only while the activity is active; the dialog cannot be dismissed by cancel. The first
     * option opens the mode-change dialog and the second closes the dialog. Any other result turns
     * connection support off, in preferences and in memory, and reconnects with a 20 s timeout.
     * Any exception is logged instead of thrown.
     */
    private void showConnectionExpiredDialog()
    {
        try
        {
            if (!isActive)
                return;

            String title = getString(R.string.liveview_dialog_title_wait_expired);
            String msg = getString(R.string.liveview_dialog_title_wait_mode_change);
            String leftBtn = getString(R.string.liveview_dialog_closing);
            String rightBtn = getString(R.string.liveview_dialog_msg_wait_checkbox);

            ConfirmDialog dialog = ConfirmDialog.Companion.create(
                    title,
                    msg,
                    leftBtn,
                    rightBtn,
                    null,
                    ConfirmDialog.DialogType.THREE_OPTIONS_WITH_TITLE,
                    -1L,
                    "",
                    getString(R.string.liveview_dialog_title_wait_expired_title));

            dialog.setCancelable(false);
            dialog.setClickListener(resultId ->
            {
                switch (resultId)
                {
                    case OPTION_FIRST:
                    {
                        dialog.dismiss();
                        showModeChangeDialog();
                        break;
                    }
                    case OPTION_SECOND:
                    {
                        dialog.dismiss();
                        break;
                    }
                    default:
                    {
                        mSettingManager.setConnectionSupport(false);
                        isConnectionSupport = false;
                        wirelessAPConnect(completed -> WirelessCameraConnect(20000));
                        dialog.dismiss();
                        break;
                    }
                }
            });

            dialog.show(getSupportFragmentManager(), "firstConnectionDialog");
        }
        catch (Exception ex)
        {
            LogUtil.e("LiveViewActivity", "Error showing connection expired dialog", ex);
        }
    }

    /**
     * The first option chooses wired and registers USB, and the second chooses wireless and
     * reconnects with a 20 s timeout. Any other result closes the dialog without saving.
     */
    private void showModeChangeDialog()
    {
        try
        {
            ConfirmDialog dialog = ConfirmDialog.Companion.create(
                    getString(R.string.liveview_dialog_title_wait_mode_change_msg),
                    getString(R.string.liveview_dialog_title_wait_msg_select_wired),
                    getString(R.string.liveview_dialog_title_wait_msg_select_wireless),
                    getString(R.string.liveview_dialog_closing),
                    null,
                    ConfirmDialog.DialogType.THREE_OPTIONS_WITH_TITLE,
                    -1L,
                    "",
                    getString(R.string.liveview_dialog_title_wait_mode_change)
            );
            dialog.setCancelable(false);
            dialog.setClickListener(resultId ->
            {
                SharedPreferences.Editor editor = appsettings.edit();
                int setPref;
                boolean newWiredMode;

                switch (resultId)
                {
                    case OPTION_FIRST:
                    {
                        newWiredMode = true;
                        setPref = SettingManager.ConnectSettings.Wired.ordinal();
                        if (mCameraHelper != null)
                        {
                            mCameraHelper.registerUSB();
                        }
                        break;
                    }
                    case OPTION_SECOND:
                    {
                        setPref = SettingManager.ConnectSettings.Wireless.ordinal();
                        wirelessAPConnect(completed -> WirelessCameraConnect(20000));
                        newWiredMode = false;
                        break;
                    }
                    default:
                    {
                        dialog.dismiss();
                        return;
                    }
                }

                // The waiting title changes only when the chosen mode differs from the current
                // one; phone-camera mode always gets the plain title.
                if (isWiredMode != newWiredMode)
                {
                    if (!isSmaphoCameraMode)
                    {
                        if (newWiredMode)
                        {
                            binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wired));
                        }
                        else
                        {
                            binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wireless));
                        }
                    }
                    else
                    {
                        binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait));
                    }
                }

                // Both keys are written in one editor, so the ordinal setting and the boolean mode
                // stay consistent. apply() persists them asynchronously.
                editor.putInt("connectsetting", setPref);
                editor.putBoolean("ConnectionMode", newWiredMode);
                editor.apply();
            });

            dialog.show(getSupportFragmentManager(), "modeChangeDialog");
        }
        catch (Exception ex)
        {
            LogUtil.e("LiveViewActivity", "Error showing connection expired dialog", ex);
        }
    }

    /**
     * Loads model, serial, version and settings from Xaccma after a successful open, and derives
     * preview size and rate from them. It does nothing in phone-camera mode.
     */
    private void setWirelessCameraData()
    {
        if (isSmaphoCameraMode)
            return;

        CameraInformationData cameraInformationData = xaccma.getMCameraInformationData();
        if (cameraInformationData != null)
        {
            mModelName = cameraInformationData.getModel();
            mSerial = cameraInformationData.getSerial();
            mFW_version = cameraInformationData.getVersion();

            setCameraInfoData(true);

            // The version read from Xaccma is replaced by the one CameraInformation holds for
            // index 0 after setCameraInfoData(true) runs.
            mFW_version = CameraInformation.Companion.getInstance().getCameraInfo(0).getVersion();
        }
        else
        {
            // Fixed model, serial and version are used when Xaccma has no information data.
            mModelName = "CX-WE500";
            mSerial = "C91TAJ000000";
            mFW_version = "v1.0";
        }

        LogUtil.i("LiveViewActivity", "Camera Info: ModelName=" + mModelName + ", FW version=" + mFW_version);
        XacApplication.userAgentInfo.setCameraSerialNumber(mSerial);

        // Static fields, so model and version are shared with the RTSP side.
        RtspCameraInfo.model = mModelName;
        RtspCameraInfo.version = mFW_version;

        // If Xaccma has no settings, mCameraSetting becomes null and the preview size and rate
        // keep their earlier values.
        CameraSettingData cameraSettingData = xaccma.getMCameraSettingData();
        mCameraSetting = cameraSettingData;
        if (mCameraSetting != null)
        {
            // A missing resolution falls back to HD for the id, width and height together, so they
            // stay consistent.
            if(mCameraSetting.getResolution() != null){
                mResolutionId = mCameraSetting.getResolution().getValue();
                previewWidth = mCameraSetting.getResolution().width();
                previewHeight = mCameraSetting.getResolution().height();
            }else{
                mResolutionId = SettingManager.CameraResolution.HD.getValue();
                previewWidth = SettingManager.CameraResolution.HD.width();
                previewHeight = SettingManager.CameraResolution.HD.height();
            }

            // A missing frame rate falls back to 20.
            if (mCameraSetting.getFrameRate() != null) {
                previewRate = mCameraSetting.getFrameRate().getValue();
            } else {
                previewRate = 20;
            }

            // The connection string is "WL" followed by the band's user-agent string, and is set
            // only when the band is known.
            if(mCameraSetting != null && mCameraSetting.getApWirelessBand() != null)
            XacApplication.userAgentInfo.setCameraConnection("WL" + mCameraSetting.getApWirelessBand().getUserAgentString());

            setCameraSetting(true);
        }
    }

    /**
     * Builds settings for a USB camera. Resolution and frame rate come from the static previous
     * values, and every other field is read from the camera through getModelValue. mCameraHelper
     * must be non-null. Zoom uses the same minus-one offset as the connect poll.
     */
    private void setWireCameraData()
    {
        cachedCameraSetting = mCameraSetting = new CameraSettingData(
                SettingManager.CameraResolution.fromInt(previousResolution),
                SettingManager.CameraFrameRate.fromInt(previousFrameRate),
                SettingManager.CameraVideoMirroring.fromInt(mCameraHelper.getModelValue(1073741832)),
                SettingManager.CameraXstabilizer.fromInt(mCameraHelper.getModelValue(1073741825)),
                SettingManager.CameraWhiteBalance.fromInt(mCameraHelper.getModelValue(1073741826)),
                SettingManager.CameraUacMode.fromInt(mCameraHelper.getModelValue(1073750016)),
                SettingManager.CameraIsoParam.fromInt(mCameraHelper.getModelValue(1073741952)),
                SettingManager.CameraDigitalZoom.fromInt(mCameraHelper.getModelValue(-2147467264) - 1),
                SettingManager.CameraDynamicMode.fromInt(mCameraHelper.getModelValue(1073742336)),
                SettingManager.CameraAngleMode.fromInt(mCameraHelper.getModelValue(1073758208)),
                SettingManager.CameraBrightness.fromInt(mCameraHelper.getModelValue(1073807360)),
                SettingManager.CameraSceneMode.fromUvcParamsToMode(mCameraHelper.getModelValue(1073774592)),
                SettingManager.CameraConnectionMode.fromInt(mCameraHelper.getModelValue(1074266112)),
                null,
                null,
                SettingManager.CameraTouchAeControl.fromInt(mCameraHelper.getModelValue(1090519040)),
                SettingManager.CameraImageQuality.fromInt(mCameraHelper.getModelValue(1342177280))
        );

        // Wired connections are reported to the user agent as "USB" before the settings are
        // applied.
        XacApplication.userAgentInfo.setCameraConnection("USB");
        setCameraSetting(true);
    }

    /**
     * Builds fixed default settings for the phone's own camera, sets a fixed model and version,
     * and reports the device model as the connection. The serial is not changed here.
     */
    private void setSmaphoCameraData()
    {
        cachedCameraSetting = mCameraSetting = new CameraSettingData(
                SettingManager.CameraResolution.fromInt(previousResolution),
                SettingManager.CameraFrameRate.fromInt(previousFrameRate),
                SettingManager.CameraVideoMirroring.fromInt(0),
                SettingManager.CameraXstabilizer.fromInt(0),
                SettingManager.CameraWhiteBalance.fromInt(0),
                SettingManager.CameraUacMode.fromInt(0),
                SettingManager.CameraIsoParam.fromInt(0),
                SettingManager.CameraDigitalZoom.fromInt(100),
                SettingManager.CameraDynamicMode.fromInt(0),
                SettingManager.CameraAngleMode.fromInt(0),
                SettingManager.CameraBrightness.fromInt(0),
                SettingManager.CameraSceneMode.fromUvcParamsToMode(0),
                SettingManager.CameraConnectionMode.fromInt(0),
                null,
                SettingManager.CameraWLANCountryCode.JAPAN,
                SettingManager.CameraTouchAeControl.fromInt(0),
                SettingManager.CameraImageQuality.fromInt(0));

        mModelName = "smapho";
        mFW_version = "v1.0";

        XacApplication.userAgentInfo.setCameraConnection(Build.MODEL);
        setCameraInfoData(true);
        setCameraSetting(true);
    }

    private void stopWirelessCameraConnecting() {
        if (isSmaphoCameraMode)
            return;

        LogUtil.i("LiveViewActivity", "stopWirelessCameraConnecting");
        // Cancels Xaccma's pending command retries; it does nothing in phone-camera mode.
        xaccma.cancelCommandRetryJob();
    }

    /**
     * Both calls take false, so information and settings are cleared together; onDisconnectCamera
     * relies on this.
     */
    private void resetCameraData() {
        setCameraInfoData(false);
        setCameraSetting(false);
    }
}
