/*
 * Live-view screen for a UVC camera or the phone's own camera, holding many flags that record
 * settings, streaming availability and lifecycle state. getAppSettingsFromSharedPre reads the
 * stored settings and turns them into screen orientation, GPS tracking, privacy-mask mode,
 * camera-helper options and the availability of WebRTC, Live&VOD and RTMP streaming. The two
 * availability checks combine the app setting, a stored token, permissions and network state, and
 * they update control-button icons as a side effect. onPause and onStop stop foreground-only
 * streaming, post notifications, keep the QR state and release the preview, RTSP view and dialogs
 * when the screen leaves the foreground.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.mosaic.TargetFeature;
import com.dordeza.UVCCameraXacti.ui.cameraGimbal.XStabilizerOffsetController;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskTargetRepository;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager;
import com.dordeza.UVCCameraXacti.utils.FaceDetectManager;
import com.dordeza.UVCCameraXacti.utils.FilenameConverter;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.NetworkUtils;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class LiveViewActivity extends AppCompatActivity
        implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener,
        ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener{

    UVCCameraHelper mCameraHelper;
    String mLatitude, mLongitude, mGpstime;
    /**
     * Static, so the flag is shared by every instance of this activity; it decides whether
     * location updates are started or stopped when settings are read, which avoids starting them
     * twice.
     */
    private static boolean isGpsLocationStarted = false;
    LiveViewActivityBinding binding;

    boolean isRecording = false;
    boolean isProgress = false;
    private boolean isPreview, isStopped;

    private SettingManager mSettingManager;
    private CameraConfigManager mCameraConfigManager;
    private GpsSettingsStatus gpsSettingsStatus;
    private PrivacySettingsStatus privacySettingsStatus;
    private TargetFeature currentTargetFeature;
    private FaceDetectManager faceDetectManager;

    /**
     * Stop-recording limit in milliseconds, taken from the stop-recording time setting each time
     * settings are read.
     */
    private long maxDuration;
    private boolean isWebRtcAppSettingAvailable, isWebRtcAvailable, isWebRtcMenuShow, isWebRtcAutoStart, isWebRtcBackground, isWebRtcAuthorizing;
    private boolean isLiveAndVodAppSettingAvailable, isLiveAndVodAvailable, isLiveAndVodMenuShow, isRtmpLiveStreamingAvailable, isRtmpStreamingAvailable;
    private boolean isLiveAndVodAvailableAutoStart, isLiveAndVodAvailableBackground;
    boolean isWebRtcConnect, isOnPause;
    private boolean isLiveAndVodConnect;
    private boolean isConnected;
    boolean isReconTimer;
    /**
     * Holds a MicSettings ordinal: 0 for MIC_OFF, 1 for MIC_ON.
     */
    private int micSetting;
    private boolean isAutoRec, isAutoUpload, isAllAutoUpload, isSafeModeEnabled, isWiredMode;
    private boolean isActive;
    private boolean isConnectionSupport;
    private SettingManager.ControlStyle mCurrentControlStyle;
    private boolean isQrMode;
    private Boolean isQrSafetyAlertMode;

    /**
     * Used to run camera-helper setup through post() from the settings reader instead of calling
     * the helper directly.
     */
    private final Handler mMainHandler;
    private boolean isMenuTransit;
    private Boolean isPreviewWhenRestart;
    boolean isSmaphoCameraMode;
    boolean isSmaphoCameraFrontMode, isSmaphoCameraRearMode;

    ConfirmDialog privacyMaskNotAvailableDialog;
    private boolean isWebRtcAuthenticated;

    /**
     * Only the ordinals are used; they are stored in micSetting as plain ints.
     */
    private enum MicSettings{
        MIC_OFF, MIC_ON
    }

    private enum PrivacySettingsStatus{
        OFF, FACE, BACKGROUND
    }

    /**
     * Internal copy of the GPS setting, built by comparing the stored int with
     * SettingManager.GpsSettings ordinals.
     */
    private enum GpsSettingsStatus {
        ALWAYS_ON, RECORDING_OFF, ALWAYS_OFF
    }

    /**
     * Returns true only when the Live&VOD app setting is on, a token is stored, WebRTC is
     * authenticated, the LIVEANDVOD permission is allowed and supported, and a connection is
     * known. When the setting is off, availability is cleared and the network is not checked.
     */
    private boolean checkLiveAndVodAvailable(){
        if(isLiveAndVodAppSettingAvailable) {
            EncryptedSharedManager encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
            if (encryptedSharedManager.getString("token", null) != null
                    && isWebRtcAuthenticated
                    && PermissionState.Companion.isPermissionAllowed(WebRtc.Companion.getInstance().getLIVEANDVOD())
                    && PermissionState.Companion.getPermissionLiveAndVodSupport()) {

                // Runs only when availability switches from false to true: the control button is
                // reset to the disconnected icon and a pending authorizing state is cleared, so a
                // later refresh that is still available leaves the icon alone.
                if (!isLiveAndVodAvailable) {
                    binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected);
                    if (isWebRtcAuthorizing) {
                        isWebRtcAuthorizing = false;
                    }
                }
                isLiveAndVodAvailable = true;
            } else {
                isLiveAndVodAvailable = false;
            }

            // isConnected is sticky: once true it is never checked again here, so losing the
            // connection later does not clear it in this method.
            if (!isConnected) {
                isConnected = NetworkUtils.INSTANCE.isInternetConnection(this);
            }
        } else{
            isLiveAndVodAvailable = false;
        }

        if (!isLiveAndVodAvailable || !isConnected) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pattern as checkLiveAndVodAvailable, but RTMP needs only one credential: either a
     * stored token or a non-empty XBP authority date. No permission or authentication check
     * applies.
     */
    private boolean RtmpLiveStreamingAvailable(){
        if(isRtmpLiveStreamingAvailable) {
            EncryptedSharedManager encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
            if (encryptedSharedManager.getString("token", null) != null
                    || !mSettingManager.getXbpAuthorityDate().isEmpty()) {

                if (!isRtmpStreamingAvailable) {
                    binding.rtmpCtlBtn.setBackgroundResource(R.drawable.icon_live_offline);
                }
                isRtmpStreamingAvailable = true;
            } else {
                isRtmpStreamingAvailable = false;
            }

            if (!isConnected) {
                isConnected = NetworkUtils.INSTANCE.isInternetConnection(this);
            }
        } else{
            isRtmpStreamingAvailable = false;
        }

        if (!isRtmpStreamingAvailable || !isConnected) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run after mSettingManager, mCameraConfigManager, faceDetectManager, mCameraHelper and
     * binding are set, since it reads or writes all of them.
     */
    private void getAppSettingsFromSharedPre() {
        LogUtil.v("LiveViewActivity", "getAppSettingsFromSharedPre start");
        isWiredMode = mSettingManager.isWiredMode();
        isSmaphoCameraMode = (mSettingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA);
        isSmaphoCameraFrontMode = (mSettingManager.getSmartPhoneInput() == SettingManager.SmartPhoneInput.SMARTPHONE_FRONT);
        isSmaphoCameraRearMode = (mSettingManager.getSmartPhoneInput() == SettingManager.SmartPhoneInput.SMARTPHONE_REAR);

        // Runs after the phone-camera flags are set, before the rest of the settings are applied.
        onRequestSpeakerNormalExclude();

        // In phone-camera mode the stored screen setting is ignored and LEFT is forced, which
        // gives ordinary landscape. AUTO lets the system pick the orientation, and RIGHT maps to
        // reverse landscape.
        SettingManager.ScreenSetting ss = (isSmaphoCameraMode) ? SettingManager.ScreenSetting.LEFT: mSettingManager.getScreenSetting();
        if( ss == SettingManager.ScreenSetting.AUTO) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if( ss == SettingManager.ScreenSetting.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if( ss == SettingManager.ScreenSetting.RIGHT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if( ss == SettingManager.ScreenSetting.LEFT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if(Objects.equals("V2", "V2")) {
            // Both ALWAYS_ON and RECORDING_OFF keep location updates running. Only ALWAYS_OFF
            // stops them and clears the last latitude, longitude and GPS time, so old coordinates
            // are not reused.
            int gpsSetting = mSettingManager.getGpsSetting();
            if(gpsSetting == SettingManager.GpsSettings.ALWAYS_ON.ordinal()) {
                gpsSettingsStatus = GpsSettingsStatus.ALWAYS_ON;
                if (!isGpsLocationStarted) {
                    startLocationUpdates();
                }
            } else if(gpsSetting == SettingManager.GpsSettings.RECORDING_OFF.ordinal()) {
                gpsSettingsStatus = GpsSettingsStatus.RECORDING_OFF;
                if (!isGpsLocationStarted) {
                    startLocationUpdates();
                }
            } else if(gpsSetting == SettingManager.GpsSettings.ALWAYS_OFF.ordinal()) {
                gpsSettingsStatus = GpsSettingsStatus.ALWAYS_OFF;
                if (isGpsLocationStarted) {
                    stopLocationUpdates();
                    mLatitude = null;
                    mLongitude = null;
                    mGpstime = null;
                }
            }
        } else {
            int gpsSetting = mSettingManager.getGpsSetting();
            if(gpsSetting == SettingManager.GpsSettings_V1.ALWAYS_ON.ordinal()) {
                gpsSettingsStatus = GpsSettingsStatus.ALWAYS_ON;
                if (!isGpsLocationStarted) {
                    startLocationUpdates();
                }
            } else if(gpsSetting == SettingManager.GpsSettings_V1.ALWAYS_OFF.ordinal()) {
                gpsSettingsStatus = GpsSettingsStatus.ALWAYS_OFF;
                if (isGpsLocationStarted) {
                    stopLocationUpdates();
                    mLatitude = null;
                    mLongitude = null;
                    mGpstime = null;
                }
            }
        }

        // Privacy mode is set up before the camera options are posted and before the streaming
        // flags are computed.
        updatePrivacyMaskStatus(mSettingManager);
        maxDuration = mSettingManager.getStopRecordingTimeSetting().getTimeInMillis();
        // The helper calls run later on the main thread's queue, so the helper may not have these
        // values yet when this method returns.
        mMainHandler.post(() -> {
            mCameraHelper.setAudioOnOff(!mSettingManager.getMicSetting().isMicOff());
            mCameraHelper.setPhoneCameraMode(isSmaphoCameraMode);
            mCameraHelper.setWiredMode(isWiredMode);
            mCameraHelper.setIgnoreCameraAudio(!checkCameraAudioEnable());
        });

        // Each setting is stored before its check runs, because the check reads the stored flag.
        // The WebRtc singleton receives the Live&VOD and WebRTC results as soon as they are
        // computed.
        isLiveAndVodAppSettingAvailable = mSettingManager.isLiveAndVod();
        checkLiveAndVodAvailable();
        WebRtc.Companion.getInstance().setLiveAndVodEnabled(isLiveAndVodAvailable);

        isWebRtcAppSettingAvailable = mSettingManager.isRemoteLive();
        checkWebRtcAvailable();
        WebRtc.Companion.getInstance().setWebRtcEnabled(isWebRtcAvailable);

        isRtmpLiveStreamingAvailable = mSettingManager.isRtmpStreaming();
        RtmpLiveStreamingAvailable();

        // Final override across all three services. Without a token, WebRTC and Live&VOD are
        // turned off, and RTMP stays on only if an authority date exists. With a token but no
        // internet, all three are turned off. Example: no token and authority date "" turns all
        // three off.
        if (isWebRtcAvailable || isLiveAndVodAvailable || isRtmpStreamingAvailable) {
            EncryptedSharedManager encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
            if (encryptedSharedManager.getString("token", null) == null) {
                isWebRtcAvailable = false;
                isLiveAndVodAvailable = false;
                if ("".equals(mSettingManager.getXbpAuthorityDate())) {
                    isRtmpStreamingAvailable = false;
                }
            } else if (!NetworkUtils.INSTANCE.isInternetConnection(this)) {
                isWebRtcAvailable = false;
                isLiveAndVodAvailable = false;
                isRtmpStreamingAvailable = false;
            }
        }

        // In XStabilizer offset-setting mode every automatic action is turned off: stream
        // auto-start, background streaming and auto-record. Otherwise each one follows its own
        // stored setting.
        XStabilizerOffsetController.Companion.setXStabilizerOffsetSettingMode(mCameraConfigManager.getXStabilizerOffsetSettingMode());
        if (XStabilizerOffsetController.Companion.isXStabilizerOffsetSettingMode()) {
            isWebRtcAutoStart = false;
            isWebRtcBackground = false;
            isLiveAndVodAvailableAutoStart = false;
            isLiveAndVodAvailableBackground = false;
            isAutoRec = false;
        } else {
            isWebRtcAutoStart = mSettingManager.isAutoConnectMode();
            isWebRtcBackground = mSettingManager.isBackgroundMode();
            isLiveAndVodAvailableAutoStart = mSettingManager.isAwsAutoConnectMode();
            isLiveAndVodAvailableBackground = mSettingManager.isAwsBackgroundMode();
            isAutoRec = mSettingManager.isAutoRecMode();
        }

        // Called after the availability flags are final, so the network controls reflect the
        // override above.
        setDisplayNetControl(null);
        isAutoUpload = mSettingManager.isAutoUpload();
        isAllAutoUpload = mSettingManager.isAllAutoUpload();
        UploadObjects.INSTANCE.setAutoDeleteItem(mSettingManager.isAutoDelete());

        // The JST filename format is on only when the filename timezone setting is JTS. The prefix
        // is applied as stored.
        FilenameConverter.Companion.setJstFormat(mSettingManager.getFilenameTimezoneSetting() == SettingManager.FilenameTimezoneSetting.JTS);
        FilenameConverter.Companion.setPrefix(mSettingManager.getFilenamePrefix());
        micSetting = mSettingManager.getMicSetting().isMicOff() ? MicSettings.MIC_OFF.ordinal() : MicSettings.MIC_ON.ordinal();
        isConnectionSupport = mSettingManager.isConnectionSupport();
        isQrMode = mSettingManager.isQrCodeMode().getValue();
        isQrSafetyAlertMode = mSettingManager.isQRSafetyAlert();
        mCurrentControlStyle = mSettingManager.getControlStyle();
        isSafeModeEnabled = mSettingManager.getSafeMode() == SettingManager.SafeMode.ON;
        faceDetectManager.setPerformanceMode(mSettingManager.getFaceDetectPerformanceMode());
    }

    /**
     * Pulls the current enabled and menu-visible flags back from the WebRtc singleton, overwriting
     * the local copies computed when settings were read.
     */
    private void updateAwsStatus(){
        isWebRtcAvailable = WebRtc.Companion.getInstance().isWebRtcEnabled();
        isWebRtcMenuShow = WebRtc.Companion.getInstance().isWebRtcMenuShow();
        isLiveAndVodAvailable = WebRtc.Companion.getInstance().isLiveAndVodEnabled();
        isLiveAndVodMenuShow = WebRtc.Companion.getInstance().isLiveAndVodMenuShow();
    }

    /**
     * Maps the privacy-mask switch and target to OFF, FACE or BACKGROUND. Any target value other
     * than FACE counts as BACKGROUND.
     */
    private void updatePrivacyMaskStatus(SettingManager settingManager){
        int privacyMaskTarget = settingManager.getPrivacyMaskTarget().getValue();
        boolean isPrivacyMask = settingManager.isPrivacyMask().getValue();
        if(isPrivacyMask){
            privacySettingsStatus = (privacyMaskTarget == SettingManager.PrivacyMaskTarget.FACE.getValue()) ?
                    PrivacySettingsStatus.FACE : PrivacySettingsStatus.BACKGROUND;
            if(privacySettingsStatus == PrivacySettingsStatus.BACKGROUND) {
                LogUtil.i("LiveViewActivity", "privacySettingsStatus = BACKGROUND");
                // The repository's cached availability is used when it is non-null. Otherwise
                // updateSelectedItem() supplies it. When mask data exists, only the first entry of
                // the features list builds the TargetFeature; when it does not,
                // currentTargetFeature is cleared.
                Boolean isMaskDataAvailable = PrivacyMaskTargetRepository.INSTANCE.isMaskDataAvailable();
                isMaskDataAvailable = isMaskDataAvailable != null ? isMaskDataAvailable : PrivacyMaskTargetRepository.INSTANCE.updateSelectedItem();
                if(isMaskDataAvailable) {
                    PrivacyMaskTargetRepository.MosaicFeaturesData mosaicFeaturesData = PrivacyMaskTargetRepository.INSTANCE.getMosaicFeaturesDataList().get(0);
                    currentTargetFeature = new TargetFeature(mosaicFeaturesData.getRectInfo(), mosaicFeaturesData.getKeyPoints(), mosaicFeaturesData.getDescriptor());
                } else {
                    currentTargetFeature = null;
                }
            } else if(privacySettingsStatus == PrivacySettingsStatus.FACE) {
                LogUtil.i("LiveViewActivity", "privacySettingsStatus = FACE");
            }

            // The processed view's visibility is refreshed in both branches after
            // privacySettingsStatus changes. Remote-pointer mode is enabled only when masking is
            // on.
            ProcessedViewVisibility();

            binding.processedView.setRemotePointerMode(true);
        } else {
            privacySettingsStatus = PrivacySettingsStatus.OFF;
            ProcessedViewVisibility();
            LogUtil.i("LiveViewActivity", "privacySettingsStatus = OFF");
        }

        // Mask size and style are pushed to the overlay only in FACE mode; other modes leave the
        // overlay's values unchanged.
        if(privacySettingsStatus == PrivacySettingsStatus.FACE){
            int maskSize = settingManager.getFaceMaskSize().getValue();
            int maskStyle = settingManager.getFaceMaskStyle().getValue();
            binding.overlayView.setFaceMaskSize(maskSize);
            binding.overlayView.setFaceMaskStyle(maskStyle);
        }
    }

    /**
     * ORs the immersive and fullscreen flags into the flags already set, so existing flags are
     * kept. STICKY lets swiped-in bars hide again on their own.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied every time the window regains focus, for example after a dialog closes, so
        // the system bars go hidden again.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onPause() {
        LogUtil.i("LiveViewActivity", "onPause start! ");
        super.onPause();
        isOnPause = true;
        if(isQrMode) {
            QrCodeUtils.getInstance().saveQrBasePreviousData();
        }

        // Takes action only when a WebRTC or Live&VOD connection is active and that service is not
        // allowed to run in the background. Otherwise the branch at the end posts a normal
        // notification.
        if ((isWebRtcConnect && !isWebRtcBackground) || (isLiveAndVodConnect && !isLiveAndVodAvailableBackground)) {
            isOnPause = true;
            if ((!isWebRtcBackground && isWebRtcAvailable && isWebRtcConnect) || (!isLiveAndVodAvailableBackground && isLiveAndVodAvailable && isLiveAndVodConnect)) {
                WebRtc.Status st = WebRtc.Companion.getInstance().getStatus();
                if (st == WebRtc.Status.Connected || st == WebRtc.Status.Connecting) {
                    // Stops the stream by clicking the control button in code, only when the
                    // status is Connected or Connecting. performClick returns true only when a
                    // click listener ran.
                    if (binding.webrtcCtlBtn.performClick()) {
                        // Wait up to about 5 seconds for the connection to close, then notify
                        Timer intTimer = new Timer();
                        intTimer.schedule(new TimerTask() {
                            int i = 0;
                            @Override
                            public void run() {
                                // The check runs every 500 ms starting at once. Because of
                                // short-circuiting, i counts up only while still connected, so
                                // with the connection held the tenth compare (i=10) passes at 5000
                                // ms. A disconnect ends polling on the next tick. The error
                                // notification is posted either way, and the reconnect timer is
                                // cleared only when auto-start is on and a reconnect timer is
                                // running.
                                if (!isWebRtcConnect || i++ >= 10) {
                                    dispDirectNotify(CallNotificationHelper.Status.WebRtcError);
                                    intTimer.cancel();
                                    if(isWebRtcAutoStart && isReconTimer) {
                                        clearReconnectTimer();
                                    }
                                }
                            }
                        }, 0, 500);
                    }
                }
            }
        } else {
            dispNotify();
        }

        // In wired mode, while previewing and idle (not recording, not connected to WebRTC, no
        // progress, not moving to a menu), this marks that preview should resume on restart and
        // restarts location updates. The flag check keeps this from running twice.
        if (!isRecording && !isWebRtcConnect && isWiredMode && !isProgress && isPreview && !isMenuTransit
                && !isPreviewWhenRestart) {
            synchronized (isPreviewWhenRestart) {
                isPreviewWhenRestart = true;

                stopLocationUpdates();
                startLocationUpdates(true);
            }
        }

        // isMenuTransit covers one pause only; it is reset here so the next pause is treated
        // normally.
        isMenuTransit = false;

        LogUtil.i("LiveViewActivity", "onPause end! ");
    }

    @Override
    protected void onStop() {
        LogUtil.i("LiveViewActivity", "onStop start! ");
        isStopped = true;

        // The RTSP view is switched to background mode only when it exists and has started.
        if(binding.rtspView != null && binding.rtspView.isStarted()) {
            binding.rtspView.setBackground(true);
        }

        binding.textView.setText("");
        binding.textView.setVisibility(View.INVISIBLE);

        // The dialog is dismissed and the field nulled, so a later stop finds no dialog to
        // dismiss.
        if(privacyMaskNotAvailableDialog != null) {
            privacyMaskNotAvailableDialog.dismiss();
            privacyMaskNotAvailableDialog = null;
        }

        // The QR scanner and the phone camera are stopped before the activity is marked inactive
        // and super.onStop() runs.
        QrCodeUtils.getInstance().stop();
        stopSmaphoCamera();
        isActive = false;
        super.onStop();
        LogUtil.i("LiveViewActivity", "onStop end!");
    }
}
