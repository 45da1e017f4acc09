/*
 * Runs a live camera preview screen. On every start it reloads settings and chooses one of three
 * sources: a phone camera, a wired USB camera through UVCCameraHelper, or the rtspView for a
 * wireless camera. It also installs a frame listener that sends each NV21 frame to background
 * mosaic, face mosaic or remote-pointer processing, and to barcode scanning when a QR mode is on.
 * A 750 ms timer, scheduled once, watches the application crash flag and counts ticks to auto-hide
 * buttons. Boolean fields carry shared state between onStart, the frame callback and that timer
 * thread.
 */
package com.dordeza.UVCCameraXacti.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.biz.AACEncodeConsumer;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessRetrackingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessTargetMatchingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicState;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AIMosaicHelper;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.BarcodeUtils;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.CpuHardwareInspector;
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.NetworkUtils;
import com.dordeza.UVCCameraXacti.utils.OverlayView;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.TimeStampUtil;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance receives camera dialog, camera view, network, gesture, connection-check, lifecycle
 * and login-timer callbacks, so the fields below are the state those callbacks share.
 */
public class LiveViewActivity extends AppCompatActivity implements
        CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener,
        GestureLayer.GestureDetectListener,
        ConnectChecker,
        LifecycleObserver,
        AuthLoginStateHelper.OnTimerCompleteListener {

    /**
     * Used in onStart to queue the wait-dialog recheck behind work already pending on its thread.
     */
    private final Handler mMainHandler;

    LiveViewActivityBinding binding;
    /**
     * Scheduled only when isTimerRunning is false, so repeated starts do not add more tasks.
     */
    private final Timer mTimer;
    /**
     * In phone-camera mode this is read from "selectedSmartphoneCameraSerial"; an empty string
     * means no camera was chosen.
     */
    private String mSerial;
    private Activity mActivity;
    /**
     * When null, onStart takes its initialization branch; otherwise it reuses the existing helper
     * and only picks a source.
     */
    UVCCameraHelper mCameraHelper;
    private BarcodeUtils barcodeUtils;
    private CameraViewInterface mUVCCameraView;
    private GestureLayer mGestureLayer;

    private XacApplication xac;
    /**
     * Holds the last frame handed to the barcode scanner.
     */
    private byte[] barcodeImageBytes;
    /**
     * Gates barcode scanning and the wait dialog; the timer clears it when the application reports
     * a crash.
     */
    private boolean isPreview;
    /**
     * These three mosaic states are reset on every start: the top level to TargetMatching and both
     * sub-states to None.
     */
    private final BGMosaicState bgMosaicState = new BGMosaicState();
    private final BGMosaicProcessRetrackingState bgMosaicRocessRetrackingState =
            new BGMosaicProcessRetrackingState();
    private final BGMosaicProcessTargetMatchingState bgMosaicRocessTargetMatchingState =
            new BGMosaicProcessTargetMatchingState();
    /**
     * On a start that is neither wired nor phone mode, a set flag makes onStart close the camera
     * and clear the flag.
     */
    private boolean isRequest;
    /**
     * Set the first time the timer is scheduled, which keeps later onStart calls from scheduling
     * it again.
     */
    private boolean isTimerRunning;

    /**
     * While true, the timer skips its crash check, so a crash flag does not reset the preview
     * during recording.
     */
    boolean isRecording;

    /**
     * Holds one of the codes 0x0001 to 0x0010; the timer sets it back to 0 once btnCtrlCnt has
     * reached 6.
     */
    long btnCtrl;
    long btnCtrlCnt;
    /**
     * Counts timer ticks while buttons are shown. The buttons start showing at a count of 0, the
     * count reaches 6 after six ticks, and they hide on the seventh tick, about 4.5 s at 750 ms.
     */
    private long btnClrCnt;
    private boolean isBtnDsp;
    /**
     * The first non-empty frame clears this, and the posted wait-dialog check needs it to be
     * false.
     */
    private boolean isChgRes;
    /**
     * When true, onStart skips registerUSB in wired mode and does not show the wait dialog.
     */
    private boolean isStopped;
    private boolean isPreviewVisible;
    private long recordDuration;
    /**
     * previewWidth, previewHeight and previewRate come from getCamSettingsFromSharedPre. They size
     * the helper, black replacement frames, barcode scans, the QR alert and timestamps.
     */
    private int previewWidth;
    private int previewHeight;
    int previewRate;

    private SharedPreferences appsettings;
    private SettingManager mSettingManager;

    private CameraConfigManager mCameraConfigManager;

    /**
     * Chooses the per-frame path: BACKGROUND goes to object mosaic, FACE to face mosaic, and any
     * other value to the remote pointer.
     */
    private PrivacySettingsStatus privacySettingsStatus;
    /**
     * When true on a mosaic path, the frame is replaced with an all-black image before processing.
     */
    private boolean isAIViewProhibited;
    private boolean isWebRtcAppSettingAvailable;
    private boolean isWebRtcAvailable;
    boolean isOnPause;
    /**
     * Once true, checkWebRtcAvailable stops querying the network and keeps reporting connected.
     */
    private boolean isConnected;
    boolean isReconTimer;

    /**
     * Reset to zero on every start.
     */
    private long faceDetectStartTime;
    private int faceDetectCount;
    private boolean isLiveAndVodAuthorizing;

    private boolean isQrMode;
    private boolean isSfuMode;

    /**
     * Set true in the phone-camera and wireless branches of onStart.
     */
    private boolean isDetached;
    private boolean isWiredMode;
    private boolean isActive;

    boolean isProgress;

    /**
     * Always set to the newest frame, including frames whose processing is skipped.
     */
    private byte[] mYuvBuf;
    private boolean isWebRtcAuthenticated;
    private boolean isTabChg;
    /**
     * Used as a lock object, so it must be non-null before onStart runs after a pause, or the
     * synchronized block throws NullPointerException.
     */
    private Boolean isPreviewWhenRestart;
    /**
     * Entry 0 is applied to the WebRTC button when availability changes from false to true.
     */
    private int[] mWebrtcBtnBackground;
    private boolean isComingFromOnStart;
    /**
     * Unboxed in the frame listener, so it must be non-null once frames arrive.
     */
    private Boolean isQrSafetyAlertMode;

    private final UVCCameraHelper.OnMyDevConnectListener mDevConnectListener;
    /**
     * In phone-camera mode it is told the connection is not wired; when null, only a warning is
     * logged.
     */
    private AACEncodeConsumer aec;
    boolean isSmaphoCameraMode;

    /**
     * Settings are reloaded before anything reads the preview size, rate or mode flags, so the
     * steps that follow see this start's values.
     */
    @Override
    protected void onStart() {
        LogUtil.i("LiveViewActivity", "onStart start!  isRequest = " + isRequest);
        super.onStart();
        isActive = true;
        faceDetectStartTime = 0;
        faceDetectCount = 0;
        isReconTimer = false;
        isComingFromOnStart = true;
        getAppSettingsFromSharedPre();
        // This call returns at once unless isWiredMode is true, so the flags it tests must already
        // hold this start's values.
        getCamSettingsFromSharedPre();

        // After a pause, location updates are stopped only when the app is restarting into
        // preview.
        if (this.isOnPause) {
            synchronized (isPreviewWhenRestart) {
                if (isPreviewWhenRestart) {
                    stopLocationUpdates();
                }
            }
        }

        if (isWiredMode) {
            executeRestartByResFpsChanged();
        }

        // Restarts mosaic tracking from target matching, so no tracking result carries over from
        // the previous session.
        bgMosaicState.setNext(BGMosaicState.Status.TargetMatching);
        bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
        bgMosaicRocessRetrackingState.setState(BGMosaicProcessRetrackingState.Status.None);
        // Installed on every start, replacing any earlier listener with one that reads the current
        // fields.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv, AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
                // Stored before the early returns, so mYuvBuf stays current while a tab change or
                // phone mode suppresses processing.
                mYuvBuf = nv21Yuv;
                if (isTabChg) {
                    return;
                }
                if (isSmaphoCameraMode) {
                    return;
                }
                // A zero-length frame goes to handlePreviewError and does no processing or
                // scanning.
                if (nv21Yuv.length > 0) {
                    isPreviewVisible = true;
                    handleResolutionChange();
                    // For example, with FACE and isAIViewProhibited true, the incoming frame is
                    // swapped for a black image of previewWidth by previewHeight before face
                    // mosaic runs. The black image is also what any QR scan below receives.
                    switch (privacySettingsStatus) {
                        case BACKGROUND:
                            if(isAIViewProhibited){
                                nv21Yuv = OverlayView.createBlackNV21Image(previewWidth, previewHeight);
                            }
                            handleObjectMosaic(nv21Yuv, previewWidth, previewHeight, yuvProcessedListener);
                            break;
                        case FACE:
                            if(isAIViewProhibited){
                                nv21Yuv = OverlayView.createBlackNV21Image(previewWidth, previewHeight);
                            }
                            startFaceMosaicProcessingThread(nv21Yuv, previewWidth, previewHeight, yuvProcessedListener);
                            break;
                        default:
                            startRemotePointerThread(nv21Yuv, previewWidth, previewHeight, yuvProcessedListener);
                            break;
                    }

                    // nv21Yuv may have been replaced above, so scanning uses the same frame the
                    // processing path used.
                    if ((isQrMode || isQrSafetyAlertMode) && (isPreview)) {
                        barcodeImageBytes = nv21Yuv;
                        barcodeUtils.scanBarcodes(barcodeImageBytes, previewWidth, previewHeight);
                    }
                } else { //cannot get preview data from webcam devices.
                    handlePreviewError();
                }
            }

            // Only clears the flag; that lets the posted wait-dialog check in onStart pass.
            private void handleResolutionChange() {
                if (isChgRes) { //if preview resolution has changed
                    isChgRes = false;
                }
            }

            private void handlePreviewError() {
                // Empty frames are ignored.
            }
        });

        // An existing helper means a later start. The order of the branches gives phone mode
        // priority over wired mode, and wireless is the fallback.
        if (mCameraHelper != null) {
            LogUtil.i("LiveViewActivity", "      mCameraHelper.registerUSB1() wire:" + isWiredMode + " isStopped:" + isStopped);
            if (isSmaphoCameraMode) {
                if (mCameraHelper.isCameraOpened()) {
                    LogUtil.i("LiveViewActivity", "%%% End mCameraHelper.isCameraOpened inPhoneCamera");
                    setWireCameraData();
                    LogUtil.i("LiveViewActivity", "%%%  End setWireCameraData inPhoneCamera");
                }
                // With no serial selected, a message is shown on the UI thread. Otherwise the
                // serial goes into the user agent info before the phone camera starts.
                mSerial = appsettings.getString("selectedSmartphoneCameraSerial", "");
                if (!mSerial.isEmpty()) {
                    XacApplication.userAgentInfo.setCameraSerialNumber(mSerial);
                    setSmaphoCameraData();
                    startSmaphoCamera();
                } else {
                    runOnUiThread(this::showSmaphoCameraNotSelectable);
                }
                if(null != aec)
                    aec.setConnectionModeWiredState(false, isSmaphoCameraMode);
                else
                    LogUtil.w("LiveViewActivity", "aec is null inPhoneCamera");
                checkPrivacyMaskAvailable();
                LogUtil.i("LiveViewActivity", "%%%  End checkPrivacyMaskAvailable inPhoneCamera");
                // A running wireless view is stopped here, so only one source is live after
                // switching modes.
                if ((binding.rtspView != null) && (binding.rtspView.isStarted())) {
                    binding.rtspView.stop();
                    onWirelessCameraDisconnected();
                    LogUtil.i("LiveViewActivity", "%%%  End onWirelessCameraDisconnected inPhoneCamera");
                }
                isDetached = true;
                LogUtil.i("LiveViewActivity", "%%%  End onWirelessCameraDisconnected inPhoneCamera");
            } else if (isWiredMode) {
                if (mCameraHelper.isCameraOpened()) {
                    LogUtil.i("LiveViewActivity", "%%% End mCameraHelper.isCameraOpened");
                    setWireCameraData();
                    checkPrivacyMaskAvailable();
                    LogUtil.i("LiveViewActivity", "%%%  End setWireCameraData");
                }
                if ((binding.rtspView != null) && (binding.rtspView.isStarted())) {
                    binding.rtspView.stop();
                    onWirelessCameraDisconnected();
                    LogUtil.i("LiveViewActivity", "%%%  End onWirelessCameraDisconnected");
                }
                // USB registration is skipped while isStopped is set.
                if (!isStopped) {
                    mCameraHelper.registerUSB();
                }
                LogUtil.i("LiveViewActivity", "%%%  End onWirelessCameraDisconnected");
            } else {
                // Wireless path: close any camera opened by a pending request before connecting
                // the wireless camera.
                if (isRequest) {
                    isRequest = false;
                    mCameraHelper.closeCamera();
                }
                isDetached = true;
                binding.rtspView.setBackground(false);
                checkPrivacyMaskAvailable();
                WirelessCameraConnect(20000);
            }
            // Runs for all three branches that reuse an existing helper; the initialization branch
            // below does not reach it.
            getOIDFromUserInfo();
            LogUtil.i("LiveViewActivity", "%%%  End getOIDFromUserInfo");
        } else {
            // The first-time setup applies the preview size and rate read just above. It also
            // passes mDevConnectListener, so device connection events reach this activity.
            LogUtil.i("LiveViewActivity", "initialize UVCCameraHelper");
            mUVCCameraView = binding.cameraView;
            mUVCCameraView.addCallback(this);
            mCameraHelper = UVCCameraHelper.getInstance();
            UVCCameraHelper.isBuildType = "V2";
            mCameraHelper.setDefaultFrameFormat(1);
            mCameraHelper.setDefaultPreviewSize(previewWidth, previewHeight);
            mCameraHelper.setPreviewRate(previewRate);
            mCameraHelper.initUSBMonitor(this, mUVCCameraView, mDevConnectListener);
            mActivity = this;
        }

        // The helper is told whether the CPU is MediaTek, as 1 or 0.
        mCameraHelper.setCpuType(CpuHardwareInspector.isMediaTekCpu ? 1 : 0);

        if (Objects.equals("V2", "TA106"))
            recordDuration = 60 * 1000L;

        // Shows the wait dialog with a wired or wireless hint, but not while progress is shown,
        // while stopped, or in phone-camera mode.
        if (!isProgress && !isStopped && !isSmaphoCameraMode) {
            if(null != binding.layoutWaitDialog) {
                binding.layoutWaitDialog.setVisibility(View.VISIBLE);
            }
            if(null != binding.tvTitleWait) {
                if (!isSmaphoCameraMode) {
                    if (isWiredMode) {
                        binding.tvTitleWait.setText(
                                getString(R.string.liveview_dialog_title_wait)
                                        + "\n"
                                        + getString(R.string.liveview_dialog_title_wait_msg_wired));
                    } else {
                        binding.tvTitleWait.setText(
                                getString(R.string.liveview_dialog_title_wait)
                                        + "\n"
                                        + getString(R.string.liveview_dialog_title_wait_msg_wireless));
                    }
                } else {
                    binding.tvTitleWait.setText(
                            getString(R.string.liveview_dialog_title_wait));
                }
            }
        }
        // "sleep_mode" defaults to 1, which keeps the screen on; any other stored value clears the
        // flag.
        if (appsettings.getInt("sleep_mode", 1) == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Queued so it runs after pending work on the handler's thread. It checks the flags again
        // because a frame may have arrived in between and cleared isChgRes.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isProgress && !isPreview && !isChgRes) {
                    binding.layoutWaitDialog.setVisibility(View.VISIBLE);
                    if (!isSmaphoCameraMode) {
                        if (isWiredMode) {
                            binding.tvTitleWait.setText(
                                    getString(R.string.liveview_dialog_title_wait)
                                            + "\n"
                                            + getString(R.string.liveview_dialog_title_wait_msg_wired));
                        } else {
                            binding.tvTitleWait.setText(
                                    getString(R.string.liveview_dialog_title_wait)
                                            + "\n"
                                            + getString(R.string.liveview_dialog_title_wait_msg_wireless));
                        }
                    } else {
                        binding.tvTitleWait.setText(
                                getString(R.string.liveview_dialog_title_wait));
                    }
                    showTabs();
                }
            }
        });

        // The timer starts with no delay and fires every 750 ms for as long as it runs. Starts
        // after the first do not schedule it again.
        if (!isTimerRunning) {
            isTimerRunning = true;
            if (xac == null) {
                xac = (XacApplication) getApplication();
            }
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A crash flag seen while not recording drops the preview state, tells the
                    // gesture layer, and shows the wait dialog again.
                    if(!isRecording)
                        if (xac.getIsCrash()) {
                            isPreview = false;
                            mGestureLayer.setPreviewState(isPreview);
                            binding.layoutWaitDialog.setVisibility(View.VISIBLE);
                            if (!isSmaphoCameraMode) {
                                if (isWiredMode) {
                                    binding.tvTitleWait.setText(
                                            getString(R.string.liveview_dialog_title_wait)
                                                    + "\n"
                                                    + getString(R.string.liveview_dialog_title_wait_msg_wired));
                                } else {
                                    binding.tvTitleWait.setText(
                                            getString(R.string.liveview_dialog_title_wait)
                                                    + "\n"
                                                    + getString(R.string.liveview_dialog_title_wait_msg_wireless));
                                }
                            } else {
                                binding.tvTitleWait.setText(
                                        getString(R.string.liveview_dialog_title_wait));
                            }
                            showTabs();
                        }
                    // Reads the display flag from the gesture layer on each tick. After the count
                    // passes 6 it hides buttons, tabs and the org name, then writes the cleared
                    // flag back.
                    isBtnDsp = mGestureLayer.getBtnDSP();
                    if (isBtnDsp) {
                        if (btnClrCnt >= (6)) {
                            hideButton();
                            hideTabs();
                            setDisplayOrgNameControl(false);
                            isBtnDsp = false;
                            btnClrCnt = 0;
                            mGestureLayer.setBtnDSP(isBtnDsp);
                        }
                        // The counter grows only while buttons stay shown; it is reset to 0 when
                        // they hide.
                        if (isBtnDsp) {
                            btnClrCnt++;
                        }
                    }
                    // btnCtrlCnt is not reset here, so after it first reaches 6, each later listed
                    // code is cleared on the next tick. A value outside the listed codes stays
                    // set.
                    if (btnCtrl != 0) {
                        if (btnCtrlCnt >= (6)) {
                            switch ((int) btnCtrl) {
                                case 0x0001:
                                    btnCtrl = 0;
                                    break;
                                case 0x0002:
                                    btnCtrl = 0;
                                    break;
                                case 0x0004:
                                    btnCtrl = 0;
                                    break;
                                case 0x0008:
                                    btnCtrl = 0;
                                    break;
                                case 0x0010:
                                    btnCtrl = 0;
                                    break;
                            }
                        } else {
                            btnCtrlCnt++;
                        }
                    }
                }
            }, 0, 750);
        }

        // The QR safety-alert helper gets the current mode and preview size on every start.
        QrCodeUtils.getInstance().setQrSafetyAlertFromMenu(isQrSafetyAlertMode, previewWidth, previewHeight);

        binding.textView.setText("");
        binding.textView.setVisibility(View.INVISIBLE);

        // Timestamps are sized to the preview size loaded at the top of this method.
        TimeStampUtil.initialize(
                previewWidth,
                previewHeight);

        // The gesture layer is enabled only for wired mode without the phone camera.
        if (isWiredMode && !isSmaphoCameraMode) {
            switchGestureLayer(true);
        } else {
            switchGestureLayer(false);
        }
        if (isPreview) {
            toggleViewsVisibility();
        }
        LogUtil.i("LiveViewActivity", "onStart end!");
    }

    /**
     * Only runs in wired mode. It maps the stored resolution code to a size and the stored
     * frame-rate code to a rate. A code that matches no case keeps the previous size or rate.
     */
    private void getCamSettingsFromSharedPre() {
        if(!isWiredMode) return;

        // Called before getFrameRate is read below.
        AIMosaicHelper.getInstance().checkShouldChangeTo25Fps(isWiredMode);

        // Works on local copies and writes the fields once at the end, so no half-updated size is
        // visible in between.
        var previewWidth = this.previewWidth;
        var previewHeight = this.previewHeight;
        var resSetting = mCameraConfigManager.getResolution();

        if (resSetting == SettingManager.CameraResolution.FULL_HD.getValue()) {
            previewWidth = SettingManager.CameraResolution.FULL_HD.width();
            previewHeight = SettingManager.CameraResolution.FULL_HD.height();
        } else if (resSetting == SettingManager.CameraResolution.HD.getValue()) {
            previewWidth = SettingManager.CameraResolution.HD.width();
            previewHeight = SettingManager.CameraResolution.HD.height();
        } else if (resSetting == SettingManager.CameraResolution.VGA.getValue()) {
            previewWidth = SettingManager.CameraResolution.VGA.width();
            previewHeight = SettingManager.CameraResolution.VGA.height();
        } else if (resSetting == SettingManager.CameraResolution.FULL_HD_1080X1920.getValue()) {
                        previewWidth = SettingManager.CameraResolution.FULL_HD_1080X1920.width();
                        previewHeight = SettingManager.CameraResolution.FULL_HD_1080X1920.height();
        } else if (resSetting == SettingManager.CameraResolution.HD_720X1280.getValue()) {
                        previewWidth = SettingManager.CameraResolution.HD_720X1280.width();
                        previewHeight = SettingManager.CameraResolution.HD_720X1280.height();
        } else if (resSetting == SettingManager.CameraResolution.VGA_480X640.getValue()) {
                        previewWidth = SettingManager.CameraResolution.VGA_480X640.width();
                        previewHeight = SettingManager.CameraResolution.VGA_480X640.height();
        }
        // Only landscape-shaped sizes are swapped. In ROTATION_0 or ROTATION_180, a 1920x1080
        // setting becomes 1080x1920, while a setting that is already taller than wide is kept.
        if (isSmaphoCameraMode && previewWidth > previewHeight) {
            final int deviceRotation = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            switch (deviceRotation) {
                case Surface.ROTATION_180:
                case Surface.ROTATION_0:
                    // Portrait: swap width and height
                    int tmp = previewWidth;
                    previewWidth = previewHeight;
                    previewHeight = tmp;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    // Landscape: leave as is.
                    break;
            }
        }
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        // For example, a stored code equal to FPS15's value gives previewRate 15.
        var fpsSetting = mCameraConfigManager.getFrameRate();
        if (fpsSetting == SettingManager.CameraFrameRate.FPS30.getValue())
                        previewRate = 30;
        else if (fpsSetting == SettingManager.CameraFrameRate.FPS25.getValue())
                        previewRate = 25;
        else if (fpsSetting == SettingManager.CameraFrameRate.FPS15.getValue())
                        previewRate = 15;
        else if (fpsSetting == SettingManager.CameraFrameRate.FPS10.getValue())
                        previewRate = 10;
        else if (fpsSetting == SettingManager.CameraFrameRate.FPS5.getValue())
                        previewRate = 5;
    }

    /**
     * Returns true only if the app setting is on, a token is stored, WebRTC is authenticated,
     * WEBRTC or WEBRTC_MOBILE permission is allowed, WebRTC support is permitted, and the device
     * is connected. It also updates isWebRtcAvailable and isSfuMode on the way.
     */
    private boolean checkWebRtcAvailable() {
        var availableFlg = true;
        // With the app setting off, the method returns false without reading the token or
        // refreshing isConnected.
        if (!isWebRtcAppSettingAvailable) {
            isWebRtcAvailable = false;
            availableFlg = false;
        } else {
            EncryptedSharedManager encryptedSharedManager =
                    EncryptedSharedManager.Companion.create(this.getApplicationContext());
            // A missing token falls through to the unavailable case below.
            String token = encryptedSharedManager.getString("token", null);
            if (token == null || !isWebRtcAuthenticated
                    || (!PermissionState.Companion.isPermissionAllowed(WebRtc.Companion.getInstance().getWEBRTC())
                    && !PermissionState.Companion.isPermissionAllowed(WebRtc.Companion.getInstance().getWEBRTC_MOBILE()))
                    || !PermissionState.Companion.getPermissionWebRtcSupport()) {
                isWebRtcAvailable = false;
                availableFlg = false;
            } else {
                // When the user may switch between SFU and P2P, the user's setting decides.
                // Otherwise the SFU support permission alone decides.
                if (PermissionState.Companion.getPermissionSfuP2pSwitchable()) {
                    isSfuMode = mSettingManager.isRemoteLiveSfu();
                } else {
                    isSfuMode = PermissionState.Companion.getPermissionSfuWebRtcSupport();
                }
                // On a change from unavailable to available, the button is reset to its first
                // background and any authorization in progress is cleared.
                if (!isWebRtcAvailable) {
                    binding.webrtcCtlBtn.setBackgroundResource(mWebrtcBtnBackground[0]);
                    if (isLiveAndVodAuthorizing) {
                        isLiveAndVodAuthorizing = false;
                    }
                }
                isWebRtcAvailable = true;
            }
            // Only queried while not yet connected, so one successful check stays true for later
            // calls.
            if (!isConnected) {
                isConnected = (NetworkUtils.INSTANCE.isInternetConnection(this));
            }
        }

        return availableFlg && isConnected;
    }
}
