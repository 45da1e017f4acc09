/*
 * Drives a camera live-view screen. It reacts to wireless connect and disconnect events by
 * updating the UI, polling the battery, and resuming or auto-starting recording. Each NV21 preview
 * frame is routed through time-stamping, a remote-pointer overlay, or straight to WebRTC/RTMP, and
 * is also handed to a YUV listener or an RTSP buffer. In background privacy mode, a tracking state
 * machine blurs everything except a tracked rectangle. Frame callbacks and executor tasks share
 * the flags, the mosaic state objects and mDetectedRect, so changing any of them affects both the
 * frame path and the tracker callbacks.
 */
package com.dordeza.UVCCameraXacti.view;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessRetrackingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessTargetMatchingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicState;
import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManager;
import com.dordeza.UVCCameraXacti.mosaic.MosaicItems;
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManager;
import com.dordeza.UVCCameraXacti.mosaic.TargetFeature;
import com.dordeza.UVCCameraXacti.mosaic.TrackManager;
import com.dordeza.UVCCameraXacti.mosaic.TrackManagerDelegate;
import com.dordeza.UVCCameraXacti.ui.cameraBattery.CameraBatteryViewModel;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.common.ToggleTriState;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.smartBattery.SmartBatteryViewModel;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.TimeStampUtil;
import com.dordeza.UVCCameraXacti.utils.ToolkitBlurUtils;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import org.webrtc.CapturerObserver;

public class LiveViewActivity extends AppCompatActivity
        implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

    /**
     * Used to switch camera audio on or off and to encode RTSP frames while recording or while a
     * movie is started.
     */
    UVCCameraHelper mCameraHelper;

    private String mModelName;
    /**
     * Set to "DISCON_END" just before stopRecording when the wireless link drops while recording.
     */
    String mStopReason;

    /**
     * Decides the frame route: wired mode outside smartphone-camera mode hands frames to the YUV
     * listener, otherwise they go to the RTSP buffer. It is also one condition for the speaker
     * exclusion.
     */
    private boolean isWiredMode = false;
    boolean isOnPause;
    boolean isMovStart;
    boolean isRecording;
    boolean isDisconnectOnRecording;

    /**
     * Must be 0 for auto-recording to start on wireless connect. It is reset to 0 before resuming
     * a recording that the disconnect interrupted.
     */
    long btnCtrl = 0;

    LiveViewActivityBinding binding;
    private CameraBatteryViewModel cameraBatteryViewModel;
    private SmartBatteryViewModel smartBatteryViewModel;

    private GestureLayer mGestureLayer;
    private boolean isPreview = false;

    /**
     * Runs the blur, overlay and remote-pointer work away from the calling thread; several steps
     * chain onto it a second time.
     */
    private final ExecutorService executorService;

    private Xaccma xaccma;

    private SegmentationManager mSegmentationManager;

    private FeatureMatchingManager mFeatureManager;

    private TrackManager mTrackManager;

    /**
     * OFF sends frames directly to WebRTC/RTMP. Any other value sends them through
     * handleRemotePointer, and only BACKGROUND lets handleBackgroundPrivacySettings reset
     * tracking.
     */
    private PrivacySettingsStatus privacySettingsStatus;

    private enum PrivacySettingsStatus {
        OFF,
        FACE,
        BACKGROUND
    }

    /**
     * Holds the next mosaic step. handleObjectMosaic reads it on every frame, and the TrackManager
     * delegate callbacks rewrite it.
     */
    private final BGMosaicState bgMosaicState = new BGMosaicState();
    /**
     * None means no retrack is running; it guards against starting a second retrack or a target
     * match while one is in flight.
     */
    private final BGMosaicProcessRetrackingState bgMosaicRocessRetrackingState = new BGMosaicProcessRetrackingState();
    /**
     * None means no target match is running. It is set to TargetMatching before each match and
     * returned to None by the tracker callbacks.
     */
    private final BGMosaicProcessTargetMatchingState bgMosaicRocessTargetMatchingState = new BGMosaicProcessTargetMatchingState();

    /**
     * Updated by the tracker through setCameraStable; while it is false, new target matching is
     * skipped but tracking continues.
     */
    private boolean isCameraStable = true;
    /**
     * Null means no tracked target, so the whole frame is blurred; non-null means everything
     * except this rectangle is blurred.
     */
    private RectF mDetectedRect = null;
    /**
     * When non-null at a TrackingStart step, the tracker is restarted from this rectangle;
     * otherwise it just keeps running.
     */
    private RectF retrackRect = null;

    private boolean isAIViewProhibited = false;

    boolean isSmaphoCameraMode;

    private TargetFeature currentTargetFeature;

    private boolean isRemotePointerFreezeMode;

    /**
     * Latest frame kept for RTSP; only the array reference is stored, so a later change to that
     * array is visible here.
     */
    private byte[] mRtspYuvBuf;
    /**
     * Lock object guarding every write of mRtspYuvBuf.
     */
    private final Object mRtspYuvSync;

    /**
     * While true, track callbacks leave mDetectedRect alone, and a wireless disconnect does not
     * close xaccma.
     */
    private boolean isTabChg;

    private enum MicSettings {
        MIC_OFF,
        MIC_ON
    }

    /**
     * Holds a MicSettings ordinal, so 0 is MIC_OFF and 1 is MIC_ON.
     */
    private int micSetting;

    private boolean isAutoRec;

    /**
     * Boxed value; onRequestSpeakerNormalExclude unboxes it whenever the device is on the
     * exclusion list and in wired mode, so it must be set before then.
     */
    private Boolean isBluetoothConnected;

    /**
     * The UI work is posted to the UI thread, while checkPrivacyMaskAvailable runs on the calling
     * thread and may finish before the posted block runs.
     */
    private void onWirelessCameraConnected() {
        LogUtil.i("LiveViewActivity", "onWirelessCameraConnected");

        runOnUiThread(() -> {
            setWirelessCameraData();

            // onConnectCamera runs before the gesture layer and battery updates so they see the
            // connected state.
            onConnectCamera();

            // gesture layerの表示状態をセット
            mGestureLayer.setPreviewState(isPreview);

            // ワイア ,ワイヤレスのバッテリー表示
            if(CameraConfigManager.hasBattery(mModelName)){
                checkCameraBattery(true);
            }

            // 録画中だったらすぐに復帰処理する
            if (isDisconnectOnRecording) {
                // Clearing btnCtrl first keeps a stale button state from blocking the resumed
                // recording.
                btnCtrl = 0;
                restartRecordingOnCameraReConnected();
            } else {
                // 自動録画が有効なら録画を開始する
                if (isAutoRec && btnCtrl == 0 && !isAIViewProhibited) {
                    // Auto-recording starts only when no button action is pending (btnCtrl is 0)
                    // and the AI view is not prohibited.
                    LogUtil.i("LiveViewActivity", "Automatically starts recording when connected wirelessly.");
                    isRecording = false;
                    movieRecording();
                }
            }
        });
        checkPrivacyMaskAvailable();
    }

    /**
     * The steps run in order: stop any recording with the disconnect reason, tear down the camera,
     * hide the RTSP view, stop battery polling, and finally close xaccma.
     */
    private void onWirelessCameraDisconnected() {
        // スマホカメラモード時は何もしない
        if(isSmaphoCameraMode){
            return;
        }

        LogUtil.i("LiveViewActivity", "onWirelessCameraDisconnected start!");
        if (isRecording) {
            mStopReason = "DISCON_END";
            LogUtil.i("LiveViewActivity", "Set inf data onWirelessCameraDisconnected STOP_REASON : " +mStopReason);
            stopRecording();
        }
        onDisconnectCamera();

        binding.rtspView.setVisibility(View.INVISIBLE);

        if(CameraConfigManager.hasBattery(mModelName)){
            checkCameraBattery(false);
        }

        if (!isTabChg) {
            // Passes 1000L to close. When the result arrives, the app is shut down only if the
            // activity is already finishing; otherwise nothing more happens here.
            xaccma.close(1000L, new Xaccma.ResultCallback() {
                @Override
                public void onResult(XaccmaResult result) {
                    if (isFinishing()) {
                        LogUtil.i("LiveViewActivity", "\t\tCall termination 4 onWirelessCameraDisconnected");
                        finishAffinity();
                        termination();
                    }
                }
            });
        }
    }

    /**
     * Camera BatteryのViewModelの動作とUIの表示制御の実装
     */
    private void checkCameraBattery(Boolean isCheck){

        // True shows the battery view and starts polling; false hides it and stops polling, so
        // each show should be paired with a hide.
        if(isCheck){
            binding.cameraBattery.setVisibility(View.VISIBLE);
            cameraBatteryViewModel.startCheckBattery();
        }else{
            binding.cameraBattery.setVisibility(View.INVISIBLE);
            cameraBatteryViewModel.stopCheckBattery();
        }
    }

    /**
     * Smart Batteryを利用する機種でのbatteryIconとbatteryNumber表示制御
     */
    private void checkSmartBattery(Boolean isCheck){
        // Same pattern as checkCameraBattery, but it also shows or hides the numeric battery
        // label.
        if(isCheck){
            binding.smartBattery.setVisibility(View.VISIBLE);
            binding.smartBatteryNum.setVisibility(View.VISIBLE);
            smartBatteryViewModel.startCheckBattery();
        }else{
            binding.smartBattery.setVisibility(View.INVISIBLE);
            binding.smartBatteryNum.setVisibility(View.INVISIBLE);
            smartBatteryViewModel.stopCheckBattery();
        }
    }

    private void showUacSettingWarningDialog() {
        ConfirmDialog dialog = ConfirmDialog.Companion.create(
                getString(R.string.settings_camera_mic_uac_caution),
                getString(R.string.liveview_dialog_yes),
                getString(R.string.liveview_dialog_no),
                null,
                null,
                ConfirmDialog.DialogType.TWO_OPTIONS);

        // Not cancelable, so the user must answer with a button.
        dialog.setCancelable(false);
        dialog.setClickListener(status -> {
            if (status == ConfirmDialog.ConfirmStatus.Cancel) {
                /* do nothing */
            }
        });
        // On OK, the mic is recorded as off, camera audio is disabled, and recording then starts
        // without the UAC mic.
        dialog.setClickListener(status -> {
            if (status == ConfirmDialog.ConfirmStatus.OK) {
                /* MIC:OFF, RecStart */
                micSetting = MicSettings.MIC_OFF.ordinal();
                mCameraHelper.setAudioOnOff(false);
                movieRecording();
            }
        });
        dialog.show(getSupportFragmentManager(), "UacSettingWarningDialog");
    }

    private void setBluetoothMicOn(){
        // Routes audio through Bluetooth SCO: speakerphone off, communication mode, then SCO on
        // and started.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
    }

    private void setBluetoothMicOff(){
        // Reverses the SCO routing and turns the speakerphone back on; the audio mode set by
        // setBluetoothMicOn is left unchanged.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
    }

    /**
     * 「TOGGLE_NORMAL」の表示を使わない端末かどうかを判定する
     * (KC-S305,KC-S703)
     */
    private Boolean isNormalSpeakerExclude() {
        // Each entry is a (model, brand) pair; Pair equality needs both Build.MODEL and
        // Build.BRAND to match exactly.
        List<Pair<String, String>> devList = List.of(
                new Pair<>("KC-S305", "KYOCERA"),
                new Pair<>("KC-S703", "KYOCERA")
        );
        return devList.contains(new Pair<>(android.os.Build.MODEL, android.os.Build.BRAND));
    }

    /**
     * Example: a listed device in wired mode with no Bluetooth whose speaker shows Normal is
     * clicked once to leave Normal, and then Normal is excluded. The click comes before
     * setExcludeNormal so the toggle can still pass through its usual states.
     */
    public void onRequestSpeakerNormalExclude() {
        boolean isExcludeNormal = false;
        if(isNormalSpeakerExclude() && isWiredMode && !isBluetoothConnected){
            isExcludeNormal = true;
        }

        // 除外対象かつSpeakerの状態がNormalの場合はボタンを押して状態を切り替える
        if(binding.speakerBtn.getState() == ToggleTriState.Status.Normal && isExcludeNormal){
            binding.speakerBtn.performClick();
        }

        binding.speakerBtn.setExcludeNormal(isExcludeNormal);
    }

    /**
     * The tracker is created lazily using the size of the first frame. Each NV21 frame becomes a
     * Bitmap and is fully blurred when nothing is tracked, then the next mosaic step runs. Any
     * exception is swallowed, so a bad frame is simply dropped.
     */
    private void handleObjectMosaic(byte[] nv21Yuv, int width, int height, AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        try {
            if (mTrackManager == null) {
                initTrackManager(width, height, yuvProcessedListener);
            }
            Bitmap bitmap = MosaicItems.Companion.yuvToBmp(nv21Yuv, width, height);
            if (mDetectedRect == null) {
                handleFullScreenBlur(bitmap, width, height, yuvProcessedListener);
            }

            LogUtil.d("LiveViewActivity","Next:"+bgMosaicState.getNext());
            switch (bgMosaicState.getNext()) {
                case TargetMatching:
                    mTrackManager.run(bitmap);
                    // Target matching is skipped while a match or retrack is running or the camera
                    // is unstable, but the tracker has already been fed this frame.
                    if (!bgMosaicRocessTargetMatchingState.getState().equals(BGMosaicProcessTargetMatchingState.Status.None)
                            || !bgMosaicRocessRetrackingState.getState().equals(BGMosaicProcessRetrackingState.Status.None) || !isCameraStable) {
                        break;
                    }
                    LogUtil.d("LiveViewActivity","[Mosaic] TaregetMatching");
                    bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.TargetMatching);
                    mFeatureManager.targetMatching(bitmap);
                    break;
                case TrackingStart:
                    // A TrackingStart request is used up once: the state is set to None before the
                    // tracker is started.
                    bgMosaicState.setNext(BGMosaicState.Status.None);
                    if (retrackRect != null) {
                        LogUtil.d("LiveViewActivity","[Mosaic] TrackingStart");
                        mTrackManager.start(bitmap, retrackRect);
                    } else {
                        mTrackManager.run(bitmap);
                    }
                    break;
                default:
                    mTrackManager.run(bitmap);
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    private void initTrackManager(int width, int height, AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        mTrackManager = new TrackManager(new TrackManagerDelegate() {
            @Override
            public void noTrackDetected(Bitmap bitmap, boolean lost_target_flag) {
                // If a tracked target is lost, the next step becomes Retracking; an idle state
                // becomes TargetMatching. Either way the rectangle is cleared and this frame is
                // fully blurred.
                if (mDetectedRect != null && lost_target_flag) {
                    //トラッキング中の場合
                    bgMosaicState.setNext(BGMosaicState.Status.Retracking);
                } else if (bgMosaicState.getNext() == BGMosaicState.Status.None) {
                    //ターゲットマッチング待ち時間
                    bgMosaicState.setNext(BGMosaicState.Status.TargetMatching);
                }
                mDetectedRect = null;
                handleBlurAndProcess(bitmap, width, height, yuvProcessedListener);
            }

            @Override
            public void trackDetected(Bitmap bitmap, RectF detectRect) {
                bgMosaicState.setNext(BGMosaicState.Status.None);
                if (detectRect != null && !isTabChg) {
                    mDetectedRect = detectRect;
                    bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
                    startProcessingThread(bitmap, bitmap.getWidth(), bitmap.getHeight(), yuvProcessedListener,
                            detectRect, false);
                }
            }

            @Override
            public void trackDetected(RectF detectRect) {
                bgMosaicState.setNext(BGMosaicState.Status.None);
                if (detectRect != null && !isTabChg) {
                    mDetectedRect = detectRect;
                    bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
                }
            }

            @Override
            public void exeReTrack(Bitmap tar_image, RectF tar_roi, Bitmap live_image) {
                bgMosaicState.setNext(BGMosaicState.Status.None);
                if (bgMosaicRocessTargetMatchingState.getState().equals(BGMosaicProcessTargetMatchingState.Status.None)
                        && (bgMosaicRocessRetrackingState.getState().equals(BGMosaicProcessRetrackingState.Status.None)
                        && mFeatureManager != null && mSegmentationManager != null)) {
                    bgMosaicRocessRetrackingState.setState(BGMosaicProcessRetrackingState.Status.Retracking);
                    mFeatureManager.retrack(tar_image, tar_roi, live_image, mSegmentationManager);
                }
            }

            @Override
            public void trackEnd() {
                if (!isTabChg) {
                    bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
                    if (bgMosaicState.getNext() != BGMosaicState.Status.TrackingStart) {
                        bgMosaicState.setNext(BGMosaicState.Status.TargetMatching);
                    }
                    mDetectedRect = null;
                }
            }

            @Override
            public void trackError() {
                bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
                mDetectedRect = null;
            }

            @Override
            public void setCameraStable(boolean isCameraStableFlag) {
                isCameraStable = isCameraStableFlag;
            }
        });
    }

    private void handleFullScreenBlur(Bitmap bitmap, int width, int height, AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        // A full-frame blur is the same work as handleBlurAndProcess with the whole bitmap as the
        // rectangle.
        handleBlurAndProcess(bitmap, width, height, yuvProcessedListener);
    }

    private void handleBlurAndProcess(Bitmap bitmap, int width, int height, AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        // The rectangle covers the whole bitmap and isFullScreen is true, so the full-frame blur
        // is chosen.
        startProcessingThread(bitmap, width, height, yuvProcessedListener,
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), true);
    }

    private void startProcessingThread(final Bitmap bitmap, int width, int height,
                                       AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener,
                                       final RectF rectF, final boolean isFullScreen) {
        // Moves the blur onto the executor; the blurred result is then queued again for the
        // remote-pointer step.
        executorService.execute(() -> handleBlurAndProcess(bitmap, width, height, yuvProcessedListener, rectF, isFullScreen));
    }

    private void handleBlurAndProcess(Bitmap bitmap, int width, int height,
                                      AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener,
                                      RectF rectF, boolean isFullScreen) {
        // A frame that arrives while another blur is running in this method is dropped rather than
        // queued.
        if (isHandlingObject) return; // Skip if already processing

        isHandlingObject = true;
        // The float rectangle is rounded to pixels, for example RectF(10.4, 20.5, 100.6, 200.2)
        // becomes Rect(10, 21, 101, 200).
        Rect rect = new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
        // Both branches pass the same 101F constant; only the kept-clear rectangle differs.
        Bitmap blurredBitmap = isFullScreen
                ? ToolkitBlurUtils.INSTANCE.blur(getApplicationContext(), bitmap, 101F)
                : ToolkitBlurUtils.INSTANCE.blurExceptRect(getApplicationContext(), bitmap, rect, 101F);

        // The flag is cleared right after the handoff, so the guard covers only the blur and not
        // the remote-pointer work.
        executorService.execute(() -> handleRemotePointerForBlur(blurredBitmap, width, height, yuvProcessedListener));

        isHandlingObject = false; // Processing finished
    }

    /**
     * Acts only in BACKGROUND mode. It stops the tracker, forgets the target and both rectangles,
     * and sets both process states to None so the next frame starts a fresh search.
     */
    private void handleBackgroundPrivacySettings() {
        if (privacySettingsStatus == PrivacySettingsStatus.BACKGROUND) {
            if (mTrackManager != null) {
                mTrackManager.stopForTabChg();
            }
            mDetectedRect = null;
            retrackRect = null;
            currentTargetFeature = null;
            bgMosaicState.setNext(BGMosaicState.Status.TargetMatching);
            bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
            bgMosaicRocessRetrackingState.setState(BGMosaicProcessRetrackingState.Status.None);
        }
    }

    /**
     * A frame being time-stamped is handled entirely by handleTimeStamp. Otherwise the preview is
     * refreshed in smartphone-camera mode, the frame goes to the YUV listener or the RTSP buffer,
     * and finally it is sent to WebRTC/RTMP either directly or through the overlay.
     */
    private void startRemotePointerThread(final byte[] nv21Yuv, int width, int height,
                                          final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        /* タイムスタンプ描画中は別の処理を優先する */
        if (TimeStampUtil.isTimeStamp()) {
            handleTimeStamp(nv21Yuv, width, height, yuvProcessedListener);
            return;
        }

        /* スマホカメラモード時はプレビュー画像を更新 */
        if (isSmaphoCameraMode) {
            binding.overlayView.processYUV21Image(nv21Yuv, width, height, null, (paint, bit, nv) -> {
                // Portrait means height greater than width; for example a 720x1280 image sets the
                // flag to true.
                isRemotePointerImagePortrait = paint.getHeight() > paint.getWidth();
                if (!isOnPause)
                    binding.processedView.updateBitmap(paint, isSmaphoCameraMode);
            });
        }

        /* ワイア且つスマホカメラではない場合だけYuvListenerにコールバック */
        if (isWiredMode && !isSmaphoCameraMode) {
            if (yuvProcessedListener != null) {
                yuvProcessedListener.onYuvProcessed(nv21Yuv);
            }
        } else {
            /* RTSP用フレームのエンコードと保持 */
            if (isRecording || isMovStart) {
                mCameraHelper.rtspYuvEncode(nv21Yuv, width, height);
            }
            synchronized (mRtspYuvSync) {
                mRtspYuvBuf = nv21Yuv;
            }
        }

        /* フリーズ描画中でなく、プライバシー設定がOFF時は webRtc、RTMPにそのまま送信 */
        if (isRemotePointerFreezeMode || privacySettingsStatus != PrivacySettingsStatus.OFF) {
            executorService.execute(() -> handleRemotePointer(nv21Yuv, width, height, yuvProcessedListener));
        } else {
            final CapturerObserver videoCapturerObserver =
                    WebRtc.Companion.getInstance().getVideoCapturerObserver();
            sendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver);

        }
    }

    /**
     * True from the start of handleRemotePointer until its overlay callback runs; frames that
     * arrive in between are skipped.
     */
    private boolean isHandlingPaintProcess = false;
    /**
     * Guards handleBlurAndProcess against running a second blur at the same time.
     */
    private boolean isHandlingObject = false;
    /**
     * Updated from each overlay result so other code can tell whether the processed image is
     * portrait.
     */
    private boolean isRemotePointerImagePortrait = false;

    private void handleRemotePointer(byte[] nv21Yuv, int width, int height, AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        if (isHandlingPaintProcess) return; // Skip if already processing

        isHandlingPaintProcess = true;
        final CapturerObserver videoCapturerObserver = WebRtc.Companion.getInstance().getVideoCapturerObserver();
        // The frame sent out is the overlay's processed NV21 data and its dimensions, not the
        // input frame.
        binding.overlayView.processYUV21Image(nv21Yuv, width, height, null, (paint, bit, nv) -> {
            isRemotePointerImagePortrait = paint.getHeight() > paint.getWidth();
            if (!isOnPause) binding.processedView.updateBitmap(paint, isSmaphoCameraMode);

            sendFrameToWebRtcAndRtmp(nv.getData(), nv.getWidth(), nv.getHeight(), videoCapturerObserver);

            // Cleared only inside the callback, so if the callback never fires, no further
            // remote-pointer frames are processed.
            isHandlingPaintProcess = false; // Processing finished
        });
    }

    /**
     * The callback handles the stamped frame: its bitmap goes to the preview, and its YUV is
     * routed like in startRemotePointerThread. The YUV is sent to WebRTC/RTMP only when freeze
     * mode is off.
     */
    private void handleTimeStamp(byte[] nv21Yuv, int width, int height, AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        TimeStampUtil.CompleteTimeStampCallback o = new TimeStampUtil.CompleteTimeStampCallback() {
            @Override
            public void onCompleteBitmap(Bitmap bitmap) {
                if (!isOnPause) binding.processedView.updateBitmap(bitmap, isSmaphoCameraMode);
            }

            @Override
            public void onCompleteYuv(byte[] nv21Yuv) {
                if (isWiredMode && !isSmaphoCameraMode) {
                    if (yuvProcessedListener != null) {
                        yuvProcessedListener.onYuvProcessed(nv21Yuv);
                    }
                } else {
                    if (isRecording || isMovStart) {
                        mCameraHelper.rtspYuvEncode(nv21Yuv, width, height);
                    }
                    synchronized (mRtspYuvSync) {
                        mRtspYuvBuf = nv21Yuv;
                    }
                }
                if (!isRemotePointerFreezeMode) {
                    final CapturerObserver videoCapturerObserver = WebRtc.Companion.getInstance().getVideoCapturerObserver();
                    sendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver);
                }
            }
        };
        TimeStampUtil.embedTimestampFromYuv(nv21Yuv, width, height, isRemotePointerFreezeMode, o);
        // In freeze mode the frame given to embedTimestampFromYuv also goes through the overlay,
        // which does the sending instead.
        if (isRemotePointerFreezeMode) {
            executorService.execute(() -> handleRemotePointer(nv21Yuv, width, height, yuvProcessedListener));
        }
    }
}
