/*
 * Hosts the camera live view and, on each return to the foreground, brings its controls back in
 * line with the stored settings and the connection state. onResume does most of the work in a
 * fixed order. It reconnects a detached wired camera, resumes or auto-starts recording, and sets
 * up auto upload. It then refreshes the WebRTC, LiveAndVod and RTMP icons and their reconnect
 * timers, offers a pending second firmware step, and resets the QR detection and remote pointer
 * overlays. The icon helpers choose which buttons to show from the control style, the lock and
 * unlock buttons and the streaming authorization, and they read and write the same boolean flags
 * that onResume updates.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService;
import com.dordeza.UVCCameraXacti.ui.cameraGimbal.XStabilizerOffsetController;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModel;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.webCommand.ServerRequestJsonParser;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.BlankImageData;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Besides the Activity lifecycle, the class receives camera dialog, preview, network state,
 * gesture, connection and login timer callbacks. Its many flags are therefore shared between
 * onResume and those callbacks.
 */
public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener,
        GestureLayer.GestureDetectListener,
        ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

    LiveViewActivityBinding binding;

    Context appContext;

    /**
     * Static, so one value is shared by every instance of this activity; onResume uses it to allow
     * QR mode display while a movie recording is running.
     */
    static boolean isMovRecRunning = false;

    UVCCameraHelper mCameraHelper;

    AutoUploadService autoUploadService;
    private DetectOverlay detectOverlay;
    private FirmwareUpdateViewModel firmwareUpdateViewModel;
    private boolean isPreview;
    private boolean isRemotePointerFreezeMode;
    private FrameLayout.LayoutParams layoutParams;
    private GestureLayer mGestureLayer;
    private VerifyResultOverlay verifyResultOverlay;
    private boolean isHomeOrBackOnRecording;
    boolean isRecording;
    boolean isProgress;
    /**
     * onResume auto-starts recording on a tab change only while this counter is 0.
     */
    long btnCtrl;
    private long btnClrCnt;
    private int previewWidth;
    private int previewHeight;
    private SharedPreferences appsettings;
    private SettingManager mSettingManager;
    private CameraConfigManager mCameraConfigManager;
    private boolean isAIViewProhibited;
    private boolean isWebRtcAppSettingAvailable;
    boolean isWebRtcConnect;
    boolean isOnPause;
    private boolean isFirstResume;
    boolean isReconTimer;
    private boolean isReconActive;
    private boolean isWebRtcAuthorizing;
    private boolean isLiveAndVodAuthorizing;
    private boolean isRtmpStreamingAvailable;
    private boolean isQrMode;
    private boolean isQrDataSave;
    private int numQrDetect;
    private boolean isqrBaseImageMatchingMode;
    private boolean isLiveAndVodConnect;
    private boolean exitLiveView;
    private boolean isAutoRec;
    private boolean isAutoUpload;
    private BlankImageData nv21BlankData;
    private BlankImageData nv21BlankDataRev;
    private boolean isDetached;
    private boolean isWiredMode;
    private SettingManager.ControlStyle mCurrentControlStyle;
    private boolean isTabChg;
    /**
     * Final monitor object; enableQrModeDisp reads the QR detection results only while holding it.
     */
    private final Object detectResultsLock;
    private Boolean isPreviewWhenRestart;
    /**
     * onResume uses index 0 as the WebRTC button background while WebRTC is not connected.
     */
    private int[] mWebrtcBtnBackground;
    private boolean isComingFromOnStart;
    boolean isSmaphoCameraMode;
    boolean isSmaphoCameraRearMode;

    @Override
    protected void onResume() {
        LogUtil.i("LiveViewActivity", "onResume start! ");
        super.onResume();

        // Wired mode with an external camera only; in the other case exitLiveView is cleared.
        if(isWiredMode && !isSmaphoCameraMode) {
            // Applies only when the camera was detached and this resume follows onStart. The USB
            // receiver is registered again whether or not the dialog is shown.
            if(isDetached && isComingFromOnStart) {
                // Skip the dialog while a firmware update is running.
                if (firmwareUpdateViewModel == null || !firmwareUpdateViewModel.isRunning()) {
                    ConfirmDialog confirmDialog = ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_mov_err_disconnect), "OK",
                            null,
                            null, null,
                            ConfirmDialog.DialogType.ONE_OPTION);
                    confirmDialog.setCancelable(false);

                    confirmDialog.setClickListener(status -> {
                    });
                    confirmDialog.show(getSupportFragmentManager(), "confirmAutoStart");
                }

                if(mCameraHelper != null) {
                    mCameraHelper.registerUSB();
                }
            }
        } else {
            exitLiveView = false;
        }
        // Both flags are cleared on every resume, so they only describe the resume that follows
        // onStart.
        isComingFromOnStart = false;
        isPreviewWhenRestart = false;
        // Set when the app left for home or back while recording; restartFromBackground resumes
        // from that state.
        if (isHomeOrBackOnRecording) {
            restartFromBackground();
        }
        LogUtil.v("LiveViewActivity", "isTabChg=" + isTabChg + ", isAutoRec=" + isAutoRec + ", mCameraHelper.isCameraOpened()=" + mCameraHelper.isCameraOpened() + ", btnCtrl=" + btnCtrl);
        if(isTabChg){
            isTabChg = false;
            // Automatically starts recording when switching tabs.
            handleSafeModeInvalid();
            // isRecording is forced to false before movieRecording so that the call starts a
            // recording rather than toggling one off.
            if(isAutoRec && mCameraHelper.isCameraOpened() && btnCtrl==0 && !isAIViewProhibited){
                LogUtil.i("LiveViewActivity", "Automatically starts recording when switching tabs!");
                isRecording = false;
                movieRecording();
            }
        }

        // When auto upload is turned off the service reference is dropped, so a later resume with
        // auto upload on creates it again through initAutoUploadService.
        if(isAutoUpload){
            initAutoUploadService();
        } else if (autoUploadService != null) {
            autoUploadService = null;
        }

        webRtcPushNotificationRespond();

        // Offsets are synced only for an external wired camera with a running preview. The wired
        // model parameters are updated for phone camera mode as well.
        if (isWiredMode && isPreview) {
            if (!isSmaphoCameraMode) syncXStabilizerOffsetsIfNeeded();
            updateWiredModelParams();
        }


        hiddenNotify();
        // The flag is cleared here, before the streaming checks below read it.
        isOnPause = false;

        //Initialize the browser live streaming status.

        if(checkWebRtcAvailable()) {
            // WebRTC, LiveAndVod and RTMP are checked in that order, and only the first available
            // one has its icon reset. A pending LiveAndVod authorization is dropped before the
            // WebRTC retry, and a pending WebRTC authorization is dropped on the LiveAndVod path.
            if (!isWebRtcConnect) {
                // Change to disabled background
                binding.webrtcCtlBtn.setBackgroundResource(mWebrtcBtnBackground[0]);
                if (isLiveAndVodAuthorizing) isLiveAndVodAuthorizing = false;
                // Connect to webrtc after 1sec.
                setReconnectTimer(1000);
            }
        } else if (checkLiveAndVodAvailable()) {
            if (!isLiveAndVodConnect) {
                binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected);
                setLiveIcon(R.drawable.ic_live_on, 0);
                if (isWebRtcAuthorizing) isWebRtcAuthorizing = false;
            }
        } else if (RtmpLiveStreamingAvailable()) {
            if (!isRtmpStreamingAvailable) {
                // change to offline
                binding.rtmpCtlBtn.setBackgroundResource(R.drawable.icon_live_offline);
            }
        }
        // Runs once per activity instance. The first auto connect is scheduled after 5000 ms only
        // when no app restart was requested and the WebRTC app setting is enabled.
        if (isFirstResume) {
            if (!isRestartAppCalled() && isWebRtcAppSettingAvailable && isStartAutoWebRtcConnect()) {
                // Connect to webrtc after 5sec.
                setReconnectTimer(5000);
            }
            isFirstResume = false;
        }
        if (isOnPause) {
            if (isStartAutoWebRtcConnect() && isReconActive) {
                // Connect to webrtc after 5sec.
                setReconnectTimer(5000);
            } else {
                setLiveSupportChannelName(getIntent());
            }
        } else {
            // postDelayed with a delay of 0 runs the timer setup on a later pass of the main
            // looper, after onResume has returned. The isReconTimer check keeps a second timer
            // from being scheduled while one is marked active.
            if (checkWebRtcAvailable() && isStartAutoWebRtcConnect() && !isReconTimer) {
                // Connect to webrtc after 5sec.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setReconnectTimer(5000);
                    }
                }, 0);
            }
        }
        isOnPause = false;

        //check if second fwup not performed yet
        if (mCameraConfigManager.getFirstStepCompleted()) {
            // The prompt appears 3000 ms after resume. OK opens the camera settings menu with the
            // flag still set, so the prompt comes back on a later resume. Cancel clears the flag,
            // which stops the check above from prompting again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfirmDialog dialog = ConfirmDialog.Companion.create(getString(R.string.settings_fwup_start_updating_second), getString(R.string.liveview_dialog_yes), getString(R.string.liveview_dialog_no));
                    dialog.setClickListener(status -> {
                        if (status == ConfirmDialog.ConfirmStatus.OK) {
                            Intent intent = new Intent(appContext, CameraSettingMenuActivity.class);
                            startActivity(intent);
                        }
                        if (status == ConfirmDialog.ConfirmStatus.Cancel) {
                            mCameraConfigManager.setFirstStepCompleted(false);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "SecondFwUpFragment");
                }
            }, 3000);

        }

        // Both buffers are rebuilt at the current preview size. The second uses width and height
        // swapped, for example 1280x720 and 720x1280, so that both orientations are covered.
        if(nv21BlankData != null){
            nv21BlankData.reCreate(previewWidth, previewHeight, this);
            nv21BlankDataRev.reCreate(previewHeight, previewWidth, this);
        }

        toggleIconsVisibility();

        // The stored setting mode is copied into the controller and read back, so bMode is the
        // controller's view of the stored value.
        XStabilizerOffsetController.Companion.setXStabilizerOffsetSettingMode(mCameraConfigManager.getXStabilizerOffsetSettingMode());

        boolean bMode = XStabilizerOffsetController.Companion.isXStabilizerOffsetSettingMode();

        // INVISIBLE keeps the icon layout in place while the offset setting screen is active.
        binding.allOperationIconsContent.setVisibility( bMode ? View.INVISIBLE : View.VISIBLE );

        // In setting mode the gesture container is detached and the stored flag is set to false.
        // On the next resume bMode is then false and the container is added back. The parent check
        // stops it being added twice, which ViewGroup.addView rejects with an exception.
        if (bMode) {
            binding.liveviewContent.removeView(mGestureLayer.getContainer());
            mCameraConfigManager.setXStabilizerOffsetSettingMode(false);
        } else if (mGestureLayer.getContainer().getParent() == null) {
            binding.liveviewContent.addView(mGestureLayer.getContainer(), layoutParams);
        }

        /******* for QR Code & Numeric detection *******/
        isQrDataSave = appsettings.getBoolean("QrResult", true);
        // Maps a stored count to numQrDetect. 0, 1 and 2 become 1, 2 and 3, while the default of
        // 3, negative values and anything larger become 0.
        int nD = appsettings.getInt("qrcodeNum", 3);
        if (nD < 3 && nD >= 0) {
            numQrDetect = nD + 1;
        } else {
            numQrDetect = 0;
        }
        // Earlier detection results are cleared on every resume, so no stale boxes are drawn
        // before new frames arrive.
        detectOverlay.setResults(new ArrayList<>()); //clear all result
        // Retry to save collation-data for QR-code
        if (isQrMode) {
            // Loaded before the display decision below, so enableQrModeDisp sees the base data
            // that was restored.
            QrCodeUtils.getInstance().loadQrBasePreviousData();
        }
           // The QR buttons show only in QR mode with a running preview, and only when no
           // operation is in progress or a movie recording is running. In every other case they
           // are hidden.
           if ((isQrMode == true) && ((isProgress == false) || (isMovRecRunning)) && (isPreview)) {
            enableQrModeDisp(); // QR-mode by remaining count and A-color/N-color setting
        } else {
            disableQrModeDisp();
        }
        /***********************************************/

        /******* for remote pointer mode ***************/
        // if remote pointer mode is off, turn off the remote pointer freeze mode as well
        if(!binding.processedView.isRemotePointerMode()) {
            // Freeze mode cannot outlast pointer mode. The overlay is reset with pointer mode off,
            // position 0,0 and yellow.
            isRemotePointerFreezeMode = false;
            binding.overlayView.setRemotePointerMode(isRemotePointerFreezeMode, 0,0, ServerRequestJsonParser.ColorSelect.YELLOW);
        }

        //==== Start Logout Scheduler ====//
        if(mSettingManager.isQRSafetyAlert()){
            // The logout timer is started only when the QR safety alert setting is on.
            AuthLoginStateHelper.checkAndStartTimer(this);
        }
        showPendingDialog();

        LogUtil.i("LiveViewActivity", "onResume end! ");
    }

    @Override
    protected void onRestart() {
        LogUtil.i("LiveViewActivity", "onRestart! ");
        super.onRestart();
    }

    /**
     * Pushes the stored pitch and yaw gaze corrections to the stabilizer and reads the current
     * value back once they are applied.
     */
    private void syncXStabilizerOffsetsIfNeeded() {

        // Returns without contacting the stabilizer when the stored authority date equals the
        // empty string.
        if (Objects.equals(mSettingManager.getXbpAuthorityDate(), "") ) {
            return;
        }

        // Pitch comes from the vertical gaze correction setting and yaw from the horizontal one.
        int pitchOffsetToPref = mSettingManager.getGazeCorrectionVertical().getPitch();
        int yawOffsetToPref = mSettingManager.getGazeCorrection().getYaw();
        var controller = XStabilizerOffsetController.Companion.getInstance();
        setXStabilizerOffsetByValue(pitchOffsetToPref, yawOffsetToPref, new XStabilizerOffsetController.ResultCallback() {
            @Override
            public void onNotSupported() {
                // The warning appears only when a nonzero offset was asked for. Pitch 0 and yaw 0
                // on an unsupported device need no correction, so nothing is shown.
                if (!(pitchOffsetToPref == 0 && yawOffsetToPref == 0)) {
                    runOnUiThread(() -> Toast.makeText(
                            appContext,
                            getString(R.string.settings_gaze_correction_warning),
                            Toast.LENGTH_SHORT
                    ).show());
                }
            }

            @Override
            public void onComplete() {
                // Requests the current offsets with a null callback, so nothing here waits for or
                // uses the reply.
                controller.getXStabilizerOffsetCurrentValue(isWiredMode, null);
            }
        });
    }

    /**
     * Shows both QR buttons and resets the verify overlay. The base button then switches to the A
     * image and matching mode only when results exist and the result mode is true, for example 2
     * results with mode true; otherwise it shows the N image.
     */
    private void enableQrModeDisp() {
        if (isQrMode) {
            setEnableById(R.id.ibutton_qrbase);
            setVisiById(R.id.ibutton_qrbase);
            setEnableById(R.id.ibutton_qrverify);
            setVisiById(R.id.ibutton_qrverify);
            verifyResultOverlay.setResult(VerifyResultOverlay.RESULT.NONE);
            // The size and the mode are read inside one synchronized block, so they cannot
            // interleave with any other block synchronized on detectResultsLock.
            synchronized (detectResultsLock) {
                int numonD = QrCodeUtils.getInstance().getDetectResultsSize();
                boolean qrMo = QrCodeUtils.getInstance().getDetectResultMode();
                LogUtil.d("LiveViewActivity", "OnResume: numonD=" + numonD + " qrMode=" + qrMo);
                if ((numonD != 0) && (qrMo == true)) {
                    binding.ibuttonQrbase.setImageResource(R.drawable.ic_button_qrbase_a);
                    isqrBaseImageMatchingMode = true;
                } else {
                    binding.ibuttonQrbase.setImageResource(R.drawable.ic_button_qrbase_n);
                    isqrBaseImageMatchingMode = false;
                }
            }
        }

    }

    /**
     * The buttons are disabled right away, but the GONE visibility is posted with runOnUiThread,
     * which runs at once only when the caller is already on the UI thread.
     */
    private void disableQrModeDisp() {
        setDisableById(R.id.ibutton_qrbase);
        setDisableById(R.id.ibutton_qrverify);

        runOnUiThread(() -> {
            binding.ibuttonQrbase.setVisibility(View.GONE);
            binding.ibuttonQrverify.setVisibility(View.GONE);

            });
        verifyResultOverlay.setResult(VerifyResultOverlay.RESULT.NONE);

    }


    /**
     * Relayouts for the current orientation and resizes the gesture layer to the preview size. The
     * auto-hide rules are applied only while a preview is running.
     */
    private void toggleIconsVisibility() {
        int currentOrientation = getResources().getConfiguration().orientation;

        updateLayoutForOrientation(currentOrientation);

        if(mGestureLayer != null){
            mGestureLayer.doResize(previewWidth, previewHeight);
        }

        if(isPreview)
            handleAutoHideControlStyle(mCurrentControlStyle);
    }

    /**
     * An auto-hide style hides the controls. Other styles go through the lock-state logic in
     * showIconsForNonAutoHideStyle.
     */
    private void handleAutoHideControlStyle(SettingManager.ControlStyle currentControlStyle) {
        if (currentControlStyle.isAutoHide()) {
            hideIconsForAutoHideStyle();
        } else {
            showIconsForNonAutoHideStyle();
        }
    }

    private void hideIconsForAutoHideStyle() {
        // The lock and unlock buttons use GONE and take no layout space, while hideView uses
        // INVISIBLE, which keeps the space of the other icons.
        binding.ibuttonUnlock.setVisibility(View.GONE);
        binding.ibuttonLock.setVisibility(View.GONE);
        if (Objects.equals("V2", "V2")) {
            if(isSmaphoCameraRearMode) {
                hideView(binding.ibuttonCameraOn, binding.ibuttonMovieOn, binding.ibuttonMovieOff, binding.ibuttonFlashlight);
            } else {
                hideView(binding.ibuttonCameraOn, binding.ibuttonMovieOn, binding.ibuttonMovieOff);
            }
        } else {
            if(isSmaphoCameraRearMode) {
                hideView(binding.ibuttonFlashlight);
            }
        }

        // Simple mode hides the speaker button with the stream controls. The other mode hides the
        // style 2 WebRTC menu button instead.
        if (XacApplication.isSimpleMode) {
            hideView(
                    binding.micBtn,
                    binding.videoBtn,
                    binding.speakerBtn,
                    binding.webrtcCtlBtn,
                    binding.rtmpCtlBtn
            );
        } else {
            hideView(
                    binding.webrtcMenuBtnStyle2,
                    binding.webrtcCtlBtn,
                    binding.micBtn,
                    binding.videoBtn,
                    binding.rtmpCtlBtn
            );
        }
    }

    /**
     * Follows three cases. If the lock button is visible, the controls are shown. If only the
     * unlock button is visible, they are hidden as in auto-hide. If neither is visible, the lock
     * button is made visible and the controls are shown.
     */
    private void showIconsForNonAutoHideStyle() {
        if (binding.ibuttonLock.getVisibility() == View.VISIBLE) {
            if (Objects.equals("V2", "V2")) {
                if(isSmaphoCameraRearMode) {
                    // Only the movie button that matches isRecording is shown; the stop button
                    // appears while recording.
                    showView(binding.ibuttonCameraOn, isRecording ? binding.ibuttonMovieOff : binding.ibuttonMovieOn, binding.ibuttonFlashlight);
                } else {
                    showView(binding.ibuttonCameraOn, isRecording ? binding.ibuttonMovieOff : binding.ibuttonMovieOn);
                }
            } else {
                if(isSmaphoCameraRearMode) {
                    showView(binding.ibuttonFlashlight);
                }
            }

            SharedPreferences encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
            updateWebrtcVisibility(encryptedSharedManager);
        } else {
            if (binding.ibuttonUnlock.getVisibility() == View.VISIBLE) {
                if (Objects.equals("V2", "V2")) {
                    if(isSmaphoCameraRearMode) {
                        hideView(binding.ibuttonCameraOn, binding.ibuttonMovieOn, binding.ibuttonMovieOff, binding.ibuttonFlashlight);
                    } else {
                        hideView(binding.ibuttonCameraOn, binding.ibuttonMovieOn, binding.ibuttonMovieOff);
                    }
                } else {
                    if(isSmaphoCameraRearMode) {
                        hideView(binding.ibuttonFlashlight);
                    }
                }

                if (XacApplication.isSimpleMode) {
                    hideView(
                            binding.micBtn,
                            binding.videoBtn,
                            binding.speakerBtn,
                            binding.webrtcCtlBtn,
                            binding.rtmpCtlBtn
                    );
                } else {
                    hideView(
                            binding.webrtcMenuBtnStyle2,
                            binding.webrtcCtlBtn,
                            binding.micBtn,
                            binding.videoBtn,
                            binding.rtmpCtlBtn
                    );
                }
            } else {
                // Reached when neither button is visible, for example after a style change. The
                // lock button becomes visible and the controls are then shown.
                binding.ibuttonLock.setVisibility(View.VISIBLE);

                if (Objects.equals("V2", "V2")) {
                    if(isSmaphoCameraRearMode) {
                        showView(binding.ibuttonCameraOn, isRecording ? binding.ibuttonMovieOff : binding.ibuttonMovieOn, binding.ibuttonFlashlight);
                    } else {
                        showView(binding.ibuttonCameraOn, isRecording ? binding.ibuttonMovieOff : binding.ibuttonMovieOn);
                    }
                } else {
                    if(isSmaphoCameraRearMode) {
                        showView(binding.ibuttonFlashlight);
                    }
                }

                SharedPreferences encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
                updateWebrtcVisibility(encryptedSharedManager);
            }
        }
    }

    /**
     * Picks one streaming control set. RTMP is shown when available and either an XBP authority
     * date or a token is stored. WebRTC or LiveAndVod needs a stored token. Otherwise the
     * streaming icons are hidden.
     */
    private void updateWebrtcVisibility(SharedPreferences encryptedSharedManager) {
        Boolean auth = false;
        Boolean bXbpSet = false;

        // Only the presence of a token string counts as authorized; its content is not checked.
        if (encryptedSharedManager.getString("token", null) != null) auth = true;
        if (!Objects.equals(mSettingManager.getXbpAuthorityDate(), "") ) bXbpSet = true;

        // RTMP is checked before WebRTC and LiveAndVod, so with both available and a token stored
        // the RTMP controls win.
        if(RtmpLiveStreamingAvailable() && (bXbpSet || auth)) {

            if (!XacApplication.isSimpleMode) {
                hideView(binding.webRtcGroup);
            }
            hideView(binding.speakerBtn, binding.webrtcCtlBtn);
            showView(binding.micBtn, binding.videoBtn, binding.rtmpCtlBtn);
        } else {
            // Simple mode shows mic, video, speaker and the WebRTC button. The other mode shows
            // only the style 2 menu button and the WebRTC button.
            if ((checkWebRtcAvailable() || checkLiveAndVodAvailable()) && auth) {
                if (!XacApplication.isSimpleMode) {
                    hideView(binding.webRtcGroup);
                }
                hideView(binding.rtmpCtlBtn);
                if (XacApplication.isSimpleMode) {
                    showView(binding.micBtn, binding.videoBtn, binding.speakerBtn, binding.webrtcCtlBtn);
                } else {
                    showView(binding.webrtcMenuBtnStyle2, binding.webrtcCtlBtn);
                }
            } else {
                WebRtc.Status status = GetWebRtcStatus();
                // Keep the icons as they are while the lock button is shown, unless WebRTC is connecting.
                if (!((binding.ibuttonLock.getVisibility() == View.VISIBLE) && ((status == WebRtc.Status.Connected) || (status != WebRtc.Status.Connecting)))) {
                    if (XacApplication.isSimpleMode) {
                        hideView(
                                binding.micBtn,
                                binding.videoBtn,
                                binding.speakerBtn,
                                binding.webrtcCtlBtn,
                                binding.rtmpCtlBtn
                        );
                    } else {
                        hideView(
                                binding.webrtcMenuBtnStyle2,
                                binding.webrtcCtlBtn,
                                binding.micBtn,
                                binding.videoBtn,
                                binding.rtmpCtlBtn
                        );
                    }
                }
            }
        }
    }

    /**
     * Uses INVISIBLE, so hidden icons keep their place and the others do not shift.
     */
    private void hideView(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void showView(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cancelled gesture resets btnClrCnt to 0. The event is still passed to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            btnClrCnt = 0;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the back key is handled here; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Moves the whole task to the background instead of finishing the activity, so its
                // state and the camera connection stay in this instance. Returning true consumes
                // the key.
                moveTaskToBack(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
