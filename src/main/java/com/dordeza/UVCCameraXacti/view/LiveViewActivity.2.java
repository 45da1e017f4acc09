/*
 * Runs the live-view screen, which shows a camera connected either over USB through
 * UVCCameraHelper or wirelessly through an RTSP stream, and hands its video and audio to
 * recording, RTMP streaming and WebRTC. USB events arrive through mDevConnectListener: attach
 * requests permission, connect reads device info and configures and may auto-start recording or a
 * WebRTC reconnect, and detach and disconnect close the camera and reset state. RTSP events arrive
 * through rtspStatusListener: decoded NV21 frames go through privacy masking or the remote pointer
 * and then to barcode scanning, whose results come back through barcodeListener to detectOverlay.
 * RTSP PCM audio goes to the recording encoder and, after oversampling, to audioEncoder, while the
 * H.264 and AAC callbacks pass encoder output to rtmpClient. Many boolean flags shared across
 * these callbacks (isRequest, isDetached, isWiredMode, isOnPause, the QR and recording flags)
 * decide which path each event takes.
 */
package com.dordeza.UVCCameraXacti.view;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraState;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;

import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.amazonaws.kinesisvideo.client.KinesisVideoClient;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.biz.AACEncodeConsumer;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.encoder.EncoderErrorCallback;
import com.dordeza.UVCCameraXacti.encoder.Frame;
import com.dordeza.UVCCameraXacti.encoder.audio.AudioEncoder;
import com.dordeza.UVCCameraXacti.encoder.audio.GetAacData;
import com.dordeza.UVCCameraXacti.encoder.video.GetVideoData;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.mosaic.TargetFeature;
import com.dordeza.UVCCameraXacti.rtmp.rtmp.RtmpClient;
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.CustamProgressDialog;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AppCameraUpdateUtil;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.BarcodeUtils;
import com.dordeza.UVCCameraXacti.utils.BlankAudioData;
import com.dordeza.UVCCameraXacti.utils.BlankImageData;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.CameraConnectionIdentity;
import com.dordeza.UVCCameraXacti.utils.CpuHardwareInspector;
import com.dordeza.UVCCameraXacti.utils.DetectResult;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdatingStreamer;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.OverlayView;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.webrtc.PeerConnection;

/**
 * The activity is itself the listener for camera dialogs, the camera view, network changes,
 * gestures, connection checks, lifecycle events and the auth timer, so those callbacks all read
 * and write the same instance fields.
 */
public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener,
        ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {
    LiveViewActivityBinding binding;
    private BarcodeUtils barcodeUtils;
    private byte[] barcodeImageBytes;
    private DetectOverlay detectOverlay;

    /**
     * Static, so one encoder is shared by every instance of this activity; onRtspAudio feeds it
     * PCM frames on every RTSP audio callback and expects it to be set before audio arrives.
     */
    private static AudioEncoder audioEncoder;

    /**
     * Together with isRecording, decides whether raw RTSP audio is also sent to the camera
     * helper's recording encoder.
     */
    boolean isMovStart;
    private boolean isPreview;
    private boolean isRemotePointerFreezeMode;
    private GestureLayer mGestureLayer;
    private XacApplication xac;
    private BluetoothHeadset mBluetoothHeadset;
    UVCCameraHelper mCameraHelper;

    private boolean requestedEndTracking = false;
    private boolean isLongClick = false;
    private long mLockDuration = 0;
    private boolean isButtonClickable = true;
    /**
     * Set once USB permission has been granted for the attached camera; onAttachDev skips the
     * request while it is true, and onDetachDev closes the camera only when it is true, then
     * clears it.
     */
    private boolean isRequest = false;

    /*　レコーディング中のカメラ切断対応　*/
    boolean isDisconnectOnRecording = false;
    private boolean isTimerRunning = false;
    private boolean isHomeOrBackOnRecording = false;

    private boolean isRestartedRecording = false;
    private String mModelName, mFW_version, mSerial, mDeviceID;
    SafeModeState safeModeState = SafeModeState.NONE;
    private RtmpClient rtmpClient;

    private AlertDialog mAlertDialog = null;
    /**
     * Bound to the main looper, so callbacks posted here, such as the USB hang-up watchdog, run on
     * the UI thread whatever thread posts them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Timer mTimer = new Timer();
    boolean isRecording = false;
    boolean isRecordPathChanging = false;
    boolean isProgress = false;
    long btnCtrl = 0;
    long btnCtrlCnt = 0;
    private long btnClrCnt = 0;
    private boolean isBtnDsp = false;
    private long btnStatus = 0;
    private boolean isChgRes = false;
    private long cntChgRes = 0;
    private boolean isRcvNew = false;
    private boolean isStopped = false;
    private boolean isPreviewVisible = false;

    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private long recordDuration = 10 * 60 * 1000; // 10分のデフォルトミリ秒　
    /**
     * Default 1920×1080 preview size; onConnectCheckCameraProperty returns these values to the UVC
     * handler, and QR scanning of RTSP frames also uses them.
     */
    private int previewWidth = 1920;
    private int previewHeight = 1080;
    int previewRate = 30;
    private SharedPreferences appsettings = null;
    private SettingManager mSettingManager = null;
    private CameraConfigManager mCameraConfigManager = null;
    private Observer<CameraState> mSmaphoCameraObserver = null;
    private boolean isFlashlightOn = false;
    private GpsSettingsStatus gpsSettingsStatus = GpsSettingsStatus.ALWAYS_ON;
    private PrivacySettingsStatus privacySettingsStatus = PrivacySettingsStatus.OFF;
    private boolean isAIViewProhibited = false;
    private TargetFeature currentTargetFeature = null;
    private SharedPreferences.Editor prefWebRtcSettingEdit = null;
    private SharedPreferences camsettings = null;
    private CameraConnectionIdentity mCameraConnectionIdetity = null;
    private float currentBatteryLevel = 1;
    boolean isEmergencyStop = false;
    boolean isBatteryLevelLow = false;
    boolean isFreeSpaceNotEnough = false;
    /**
     * 480 × 60 × 1000 = 28,800,000 ms, computed as a long because of the L suffix.
     */
    private long maxDuration = 480 * 60 * 1000L; // 8時間のデフォルトミリ秒

    // for web rtc
    private boolean isWebRtcAppSettingAvailable = false;
    private boolean isWebRtcAvailable = false;
    private boolean isWebRtcMenuShow = false;
    private boolean isWebRtcAutoStart = false;
    private boolean isWebRtcBackground = false;
    boolean isWebRtcConnect = false;
    boolean isOnPause = false;
    private boolean isFirstResume = true;
    private boolean isConnected = false;
    private WebRtc.Status mWebRtcStatus = WebRtc.Status.Authorized;
    private PeerConnection.IceConnectionState mWebRtcIceState = PeerConnection.IceConnectionState.FAILED;
    private PeerConnection.SignalingState mWebRtcIceSigState = PeerConnection.SignalingState.CLOSED;
    private int webRetryCount = 0;
    boolean isReconTimer = false;
    private boolean isReconActive = false;
    private boolean isDisconnectOnWebRtc = false;
    private boolean isWebRtcAuthorizing = false;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity.
     */
    private final Handler reconHandler = new Handler();
    private boolean isReconStartRequest = false;

    Context appContext = null;
    private long faceDetectStartTime = 0;
    private int faceDetectCount = 0;

    private boolean isLiveAndVodAppSettingAvailable = false;
    private boolean isLiveAndVodAvailable = false;
    private boolean isLiveAndVodMenuShow = false;

    private boolean isLiveAndVodAuthorizing = false;
    private boolean isRtmpLiveStreamingAvailable = false;
    private boolean isRtmpStreamingAvailable = false;
    private boolean isRtmpLiveStreaming = false;

    private boolean isQrMode = false;
    private boolean isQrDataSave = false;
    private int numQrDetect = 0;
    private boolean isqrBaseImageMatchingMode = false;

    private KinesisVideoClient mKinesisVideoClient = null;

    private boolean isSfuMode = false; // SFU(サーバを使った1対多接続)使用の場合、true

    private boolean isLiveAndVodAvailableAutoStart = false;
    private boolean isLiveAndVodAvailableBackground = false;

    private boolean isLiveAndVodConnect = false;
    private boolean exitLiveView = false;
    private boolean isNeedRecheckSafeMode = false;
    private boolean isSafeModeEnabled = false;
    /**
     * Stores the enum ordinal rather than the enum, so any comparison against it must also use
     * MicSettings ordinals.
     */
    private int micSetting = MicSettings.MIC_ON.ordinal();

    private boolean isAutoRec = false;
    private boolean isAutoUpload = false;
    private boolean isAllAutoUpload = false;

    private ItemCtrlViewModel itemCtrlViewModel = null;
    private BlankImageData nv21BlankData = null;
    private BlankImageData nv21BlankDataRev = null;
    private int wlanRetryCnt = 0;
    private boolean isOpenedOnce = false;
    private Boolean isBluetoothConnected = false;
    private BroadcastReceiver monitorHeadsetReceiver = null;

    /**
     * Pool size is twice the core count, e.g. 8 cores give 16 worker threads; the threads are
     * created lazily as tasks are submitted.
     */
    private final ExecutorService executorService
            = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    // ファームウェアアップデートのダイアログ
    private CustamProgressDialog firmwareUpdateProgressDialog = null;
    private FirmwareUpdatingStreamer firmwareUpdatingStreamer = null;

    private AACEncodeConsumer aec = null;

    private ConfirmDialog confirmCameraReconnectDialog = null;
    private boolean isAfterDisconnect = false;

    /**
     * Receives barcode scan results and forwards them to the overlay and to QR base-name
     * detection, but only while a QR mode is on.
     */
    private final BarcodeUtils.ResultListener barcodeListener = new BarcodeUtils.ResultListener() {
        @Override
        public void onDetect(List<DetectResult> detectResults) {
            // With both QR flags off, results are dropped entirely, so neither the overlay nor
            // base-name detection sees them.
            if (isQrMode || isQrSafetyAlertMode) {
                if (isQrSafetyAlertMode) {
                    // In safety-alert mode the result list is first passed through detectShrink,
                    // and the overlay is left unchanged while the remote pointer is frozen so it
                    // does not draw over the pointer image.
                    detectResults = QrCodeUtils.getInstance().detectShrink(detectResults);
                    // リモートポインター使用中は実行しない
                    if (!isRemotePointerFreezeMode) {
                        detectOverlay.setResults(detectResults);
                    }
                } else {
                    detectOverlay.setResults(detectResults);
                }
                // QR表示からの拠点名取得処理
                QrCodeUtils.getInstance().onDetectQrBase(detectResults, isqrBaseImageMatchingMode);
            }
        }
    };

    // 写スマカメラモード関連
    Camera cameraControl = null;
    ProcessCameraProvider smaphoCameraProvider = null;
    ImageAnalysis imageAnalysis = null;
    boolean isSmaphoCameraMode = true;
    boolean isSmaphoCameraFrontMode = false;
    boolean isSmaphoCameraRearMode = false;
    boolean isSmaphoCameraStarted = false;

    private ConfirmDialog confirmSucceededQrTargetDialog = null;
    private ConfirmDialog confirmMissingQrTargetDialog = null;
    private ConfirmDialog confirmManyQrTargetDialog = null;

    private final Handler goAppStoreHandler = new Handler(Looper.getMainLooper());
    /**
     * Closes the app-update confirm dialog if it is showing, then starts the update induction
     * flow; it is posted through goAppStoreHandler, so it runs on the main thread.
     */
    private final Runnable goAppStoreRunnable = () -> {
        final String TAG_METHOD = "goAppStoreRunnable";
        LogUtil.i("LiveViewActivity", TAG_METHOD);
        // isAdded guards the dismiss so it is only called on a dialog fragment that is currently
        // attached.
        if (confirmAppUpdate != null && confirmAppUpdate.isAdded()) {
            confirmAppUpdate.dismiss();
        }
        // アプリアップデート誘導処理
        AppCameraUpdateUtil.INSTANCE.goToAppUpdateInduction(this);
    };

    /**
     * Handles broadcast intents; the only action acted on is CLOUD_NOTIFY, and any other action,
     * or a call where the outer condition is false, does nothing.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String TAG_METHOD = "onReceive";
            if (Objects.equals("V2_L30", "V2_MDM")) {
                final String action = intent.getAction();
                LogUtil.i("LiveViewActivity", TAG_METHOD + " " + action);
                switch (action) {
                    // When the activity is paused, it is first brought to the front and the notify
                    // dialog is shown 3000 ms later on the main looper; when active, the dialog is
                    // shown at once with the same intent.
                    case "CLOUD_NOTIFY":
                        // Web通知ダイアログ
                        if (isOnPause) {
                            moveToFront();
                            // 3秒後実行
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showWebNotifyDialog(intent);
                                }
                            }, 3000);
                        } else {
                            showWebNotifyDialog(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };


    private ConfirmDialog mSmaphoCameraNotSelectableDialog = null;
    private ConfirmDialog mRecordingStopReasonDialog = null;

    /* ****************************  rtsp ****************************************************** */

    private List<String> listDirectory = new ArrayList<>();

    /**
     * Tracks the Bluetooth headset proxy so speaker routing and the WebRTC speaker mode follow
     * whether a headset is connected.
     */
    private BluetoothProfile.ServiceListener btListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                // The proxy is cast only after this type check; a mismatch is logged and ignored,
                // leaving mBluetoothHeadset and isBluetoothConnected unchanged.
                if (!(proxy instanceof BluetoothHeadset)) {
                    LogUtil.e("LiveViewActivity", "Can't class cast to BluetoothHeadset. Proxy class: " + proxy.getClass().getName());
                    return;
                }
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                // With zero connected devices nothing changes, so isBluetoothConnected keeps its
                // previous value; only a connected headset sets it true and re-applies the speaker
                // state.
                if (mBluetoothHeadset.getConnectedDevices().size() > 0) {
                    isBluetoothConnected = true;
                    onRequestSpeakerNormalExclude();
                    WebRtc.Companion.getInstance().setSpeakerMode((binding.speakerBtn.getState()), isBluetoothConnected);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Losing the headset service always clears the proxy and the flag, then re-applies the
            // speaker button state to WebRTC with Bluetooth off.
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
                isBluetoothConnected = false;
                onRequestSpeakerNormalExclude();
                WebRtc.Companion.getInstance().setSpeakerMode((binding.speakerBtn.getState()), isBluetoothConnected);
            }
        }
    };

    /**
     * Callbacks from the RTSP view for the wireless camera: connection state, first frame, decoded
     * NV21 frames and PCM audio.
     */
    private final RtspSurfaceView.RtspStatusListener rtspStatusListener = new RtspSurfaceView.RtspStatusListener() {

        @Override
        public void onOrientationChangedFlag() {
            // An orientation change resets the pinch zoom so the gesture scale does not carry over
            // to the new frame layout.
            if (mGestureLayer != null) {
                mGestureLayer.resetScale();
            }

        }

        @Override
        public void onRtspAudio(byte[] audio, int readBytes) {
            // In wired mode no oversampling happens and the original buffer is passed on
            // unchanged.
            byte[] modified = audio;

            // Raw, not oversampled, audio goes to the recording encoder, and only while a
            // recording or movie capture is active.
            if (isRecording || isMovStart) {
                mCameraHelper.rtspAudioEncode(audio, readBytes);
            }

            // The wireless path oversamples the 16-bit PCM by 6 before it reaches audioEncoder;
            // buffers of one byte or fewer are passed through as they are.
            if (!isWiredMode) {

                if (audio.length > 1) {
                    // 16bitサンプル間を線形補間して6倍にオーバーサンプリングする
                    final int oversamplingFactor = 6;
                    // Output is six times the input size: a 1024-byte input (512 samples) gives
                    // 6144 bytes (3072 samples).
                    modified = new byte[audio.length * oversamplingFactor];

                    // Samples are little-endian 16-bit: the low byte is masked to 0–255 and the
                    // high byte keeps its sign, so bytes 0x38,0xFF decode to -200.
                    int last = (0xff & audio[0]) | (audio[1] << 8);
                    int next = (0xff & audio[2]) | (audio[3] << 8);
                    for (int i = 0; i < audio.length / 2; ++i) {
                        for (int j = 0; j < oversamplingFactor; ++j) {
                            // Linear step between last and next, with integer division: last=0 and
                            // next=600 give 0, 100, 200, 300, 400, 500 for j=0..5.
                            int newVal = (next - last) * j / oversamplingFactor + last;
                            // Each input sample fills 12 output bytes; for example i=2 and j=3
                            // write bytes 30 and 31.
                            int index = i * oversamplingFactor * 2 + j * 2;
                            modified[index] = (byte) newVal;
                            modified[index + 1] = (byte) (newVal >> 8);
                        }
                        int following;
                        // At the last input sample there is no further sample to read, so the
                        // current next value is reused as the following one.
                        if (i + 1 < audio.length / 2) {
                            following = (0xff & audio[i * 2 + 2]) | (audio[i * 2 + 3] << 8);
                        } else {
                            following = next;
                        }
                        last = next;
                        next = following;
                    }
                }
            }
            // While RTMP is in blank-audio mode, silence of the same byte length replaces the
            // samples; the frame timestamp is System.nanoTime converted to microseconds.
            if (!Rtmp.Companion.getInstance().isBlankAudio()) {
                audioEncoder.inputPCMData(new Frame(modified, 0, modified.length, System.nanoTime() / 1000));
            } else {
                audioEncoder.inputPCMData(new Frame(new BlankAudioData(modified.length).getData(), 0, modified.length, System.nanoTime() / 1000));
            }

        }

        @Override
        public void onRtspStatusConnecting() {
            LogUtil.i("LiveViewActivity", "RtspStatusListener:onRtspStatusConnecting");
        }

        @Override
        public void onRtspStatusConnected() {
            LogUtil.i("LiveViewActivity", "RtspStatusListener:onRtspStatusConnected");
        }

        @Override
        public void onRtspStatusDisconnected() {
            LogUtil.i("LiveViewActivity", "RtspStatusListener:onRtspStatusDisconnected");
            // Always tears down the wireless-connected state first; a reconnect is scheduled
            // afterwards only if all the conditions below hold.
            onWirelessCameraDisconnected();
            // Reconnects only when no USB camera is open, the activity is not paused, no firmware
            // update is running, the screen is in wireless mode and live view is not being exited.
            if (!mCameraHelper.isCameraOpened() && !isOnPause && !FirmwareUpdateProcedure.Companion.getInstance().isRunning() && !isWiredMode && !exitLiveView) {// アップデート中時は無線接続の再接続処理は行わない
                Handler handler = new Handler(Looper.getMainLooper());
                // The reconnect attempt starts 2000 ms after the disconnect, on the main looper.
                handler.postDelayed(() -> {
                    WirelessCameraConnect(20000);
                }, 2000);
            }
        }

        @Override
        public void onRtspStatusFailedUnauthorized() {
            LogUtil.i("LiveViewActivity", "RtspStatusListener:onRtspStatusFailedUnauthorized");
        }

        @Override
        public void onRtspStatusFailed(String message) {
            LogUtil.i("LiveViewActivity", "RtspStatusListener:onRtspStatusFailed message=" + message);
            // Only a decoder failure restarts the stream, with a stop and a
            // WirelessCameraConnect(1000); other failure messages are only logged.
            if ("DecoderException".equals(message)) {
                binding.rtspView.stop();
                WirelessCameraConnect(1000);
            }
        }

        @Override
        public void onRtspFirstFrameRendered() {
            // The wireless camera counts as connected only when the first frame is drawn, not when
            // the RTSP session reports connected.
            onWirelessCameraConnected();
        }

        @Override
        public void onRtspDecoded(byte[] nv21Bytes, int nv21Width, int nv21Height) {
            // Set on every decoded frame, before the smartphone-camera early return, so it also
            // records that frames are arriving in that mode.
            isPreviewVisible = true;
            if (isSmaphoCameraMode) return; // SmaphoCameraModeはプレビュー画像の加工を行わない　

            // Each frame takes exactly one path: BACKGROUND goes to object mosaic, FACE goes to
            // face mosaic, and any other privacy status goes to remote-pointer handling.
            switch (privacySettingsStatus) {
                case BACKGROUND:
                    if (isAIViewProhibited) {
                        // When AI viewing is prohibited, the frame is replaced by a black NV21
                        // image of the same width and height before masking, so no camera content
                        // reaches the next steps.
                        nv21Bytes = OverlayView.createBlackNV21Image(nv21Width, nv21Height);
                    }
                    handleObjectMosaic(nv21Bytes, nv21Width, nv21Height, null);
                    break;
                case FACE:
                    if (isAIViewProhibited) {
                        nv21Bytes = OverlayView.createBlackNV21Image(nv21Width, nv21Height);
                    }
                    startFaceMosaicProcessingThread(nv21Bytes, nv21Width, nv21Height, null);
                    break;
                default:
                    startRemotePointerThread(nv21Bytes, nv21Width, nv21Height, null);
                    break;
            }
            // QR scanning runs only during preview and on the frame as it is after the privacy
            // branch, so a blacked-out frame is scanned as black.
            if (isQrMode || isQrSafetyAlertMode) {
                if (isPreview) {
                    barcodeImageBytes = nv21Bytes;
                    // The scan is given previewWidth and previewHeight rather than nv21Width and
                    // nv21Height, so it assumes the decoded frame has the preview size.
                    barcodeUtils.scanBarcodes(nv21Bytes, previewWidth, previewHeight);
                }
            }

        }
    };

    private boolean isHandlingObject = false;

    private boolean isHandlingFace = false;
    private boolean isHandlingDrawFace = false;
    private int frameCounter = 0;

    //getVideoData コールバック for RTMPストリーミング
    private final GetVideoData getVideoData = new GetVideoData() {
        @Override
        public void onVideoFormat(MediaFormat mediaFormat) {
            LogUtil.d("LiveViewActivity", "onVideoFormat mediaFormat:" + mediaFormat.toString());
        }

        @Override
        public void getVideoData(ByteBuffer h264Buffer, MediaCodec.BufferInfo info) {
            // Encoded H.264 frames are sent only while rtmpClient reports streaming; otherwise
            // they are dropped.
            if (rtmpClient.isStreaming()) {
                rtmpClient.sendVideo(h264Buffer, info);
            }
        }

        @Override
        public void onSpsPpsVps(ByteBuffer sps, ByteBuffer pps, ByteBuffer vps) {
            // Codec parameter sets are handed to the RTMP client only while it is streaming, and
            // the same check applies to each video frame.
            if (rtmpClient.isStreaming()) {
                rtmpClient.setVideoInfo(sps, pps, vps);
            }
        }
    };

    /**
     * Both errors are only logged; onEncodeError returns true for every type.
     */
    private final EncoderErrorCallback encoderErrorCallback = new EncoderErrorCallback() {
        @Override
        public boolean onEncodeError(String type, IllegalStateException e) {
            LogUtil.d("LiveViewActivity", "onEncodeError:" + type);
            return true;
        }

        @Override
        public void onCodecError(String type, MediaCodec.CodecException e) {
            LogUtil.d("LiveViewActivity", "onCodecError:" + type);
        }
    };

    // getAacData コールバック for RTMPストリーミング
    private final GetAacData getAacData = new GetAacData() {
        @Override
        public void getAacData(ByteBuffer aacBuffer, MediaCodec.BufferInfo info) {
            // Each encoded AAC buffer is passed straight to rtmpClient with its BufferInfo, with
            // no streaming check.
            rtmpClient.sendAudio(aacBuffer, info);
        }

        @Override
        public void onAudioFormat(MediaFormat mediaFormat) {
            LogUtil.d("LiveViewActivity", "onAudioFormat mediaFormat:" + mediaFormat);
        }
    };


    @Nullable ConfirmDialog privacyMaskNotAvailableDialog = null;



    /**
     * Two rows of three drawables for the WebRTC button; the constructor selects row 0 as
     * mWebrtcBtnBackground.
     */
    private static final int[][] WEBRTC_BTN_BACKGROUND = new int[][]{
            {
                    R.drawable.wt_call2_1,
                    R.drawable.wt_call2_3,
                    R.drawable.wt_call2_2a
            },
            {
                    R.drawable.ic_remote_live_disconnected,
                    R.drawable.ic_remote_live_connected,
                    R.drawable.ic_remote_live_wait
            }
    };

    /**
     * Sets the starting state: wired mode on, PTZ off, stop reason "ERROR", zeroed counters, and
     * fixed initial GPS time and position strings; it also builds the recording-stop timer task
     * and the USB connection listener.
     */
    public LiveViewActivity() {
        batteryReceiver = null;
        mActivityPermissions = new ArrayList<>();
        mStopReason = "ERROR";
        mResolutionId = 0;
        mPid = 0;
        mTotalDuration = 0L;
        isDetached = false;
        cameraBatteryViewModel = null;
        smartBatteryViewModel = null;
        cameraListViewModel = null;
        userInformationViewModel = null;
        xaccma = null;
        isWiredMode = true;
        isPtzMode = false;
        isActive = false;
        mCurrentControlStyle = SettingManager.ControlStyle.AUTO_HIDE;
        isConnectionSupport = true;
        mRtspYuvBuf = null;
        mYuvBuf = null;
        mRtspYuvSync = new Object();
        isWebRtcAuthenticated = false;
        isSilentAudioRunning = false;
        DCIM_PATH = "";
        GPS_PATH = "";
        detailedGpstime = "0000-00-00T00:00:00:00.00";
        lastGpstime = "0000-00-00T00:00:00:00.00";
        lastLatitude = "0";
        lastLongitude = "0";
        isGpsRec = false;
        isTabChg = false;
        savePowerCommandresult = -1;
        barcodeDisplayTimer = null;
        detectResultsLock = new Object();
        isPreviewWhenRestart = false;
        isMenuTransit = false;
        isRemotePointerImagePortrait = false;
        isHandlingPaintProcess = false;
        // The first button drawable set is selected at construction.
        mWebrtcBtnBackground = WEBRTC_BTN_BACKGROUND[0];
        isComingFromOnStart = false;
        isQrSafetyAlertMode = false;

        // プログレス表示後に録画を停止する
        progDiagDisTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on a timer thread, so it shows progress dialog type 4 and
                // then posts stopRecording to the main looper 100 ms later, giving the dialog time
                // to appear first.
                showProgDialog(4);
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                }, 100);
            }
        };
        mPendingShowDialogList = new ArrayList<>();
        mUVCCameraHangupCallback = null;

        // Handles the USB camera lifecycle: attach asks for permission, connect sets up the camera
        // and resumes tasks, detach closes it, and disconnect resets the wired state.
        mDevConnectListener = new UVCCameraHelper.OnMyDevConnectListener() {
            @Override
            public void onAttachDev(UsbDevice device) {
                LogUtil.i("LiveViewActivity", "OnMyDevConnectListener.onAttachDev start!  isRequest = " + isRequest);
                // Permission is requested only while isRequest is false, so a repeated attach
                // after permission was granted skips the request.
                if (!isRequest) {
                    xac = (XacApplication) getApplication();
                    if (Objects.equals("V2", "V1")) {
                        // カメラ権限が得られるまで待機する
                        while (!checkCameraPermission()) {
                            try {
                                // Polls every 100 ms until camera permission is granted; an
                                // interrupt is ignored and the loop keeps waiting.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // 待機を続ける
                            }
                        }
                        // On success the camera CPU type is set to 1 on a MediaTek CPU and 0
                        // otherwise.
                        if (mCameraHelper != null && mCameraHelper.requestPermission(0) && checkCameraPermission()) {
                            isRequest = true;
                            mCameraHelper.setCpuType(CpuHardwareInspector.isMediaTekCpu ? 1 : 0);
                        }
                    } else if (mCameraHelper != null && mCameraHelper.requestPermission(0)) {
                        if (Objects.equals("V2_L30", "V2_L27")) {
                            isRequest = true;
                        } else if (!Objects.equals("V2", "V2") && !Objects.equals("V2", "TA106")) {
                            isRequest = true;
                        } else if (checkCameraPermission()) {
                            isRequest = true;
                        }
                    }
                }
                // When a progress wait is showing, the alert and wait layout are hidden and the
                // live-view tab is shown as selected.
                if (isProgress) {
                    hideAlertDialog();
                    binding.layoutWaitDialog.setVisibility(View.INVISIBLE);
                    hideTabs();
                    binding.bottomBar.tvTabLiveview.setTextColor(Color.parseColor("#0099FF"));
                    binding.bottomBar.ivTabLiveview.setImageResource(R.drawable.liveview_blue);
                }
                LogUtil.i("LiveViewActivity", "onAttachDev stop! ");
            }

            @Override
            public void onDetachDev(UsbDevice device) {
                LogUtil.i("LiveViewActivity", "OnMyDevConnectListener.onDetachDev start!  isRequest = " + isRequest);
                // Closing runs only when permission had been granted, and isRequest is cleared
                // first so a new attach asks again.
                if (isRequest) {
                    isRequest = false;
                    // Records that recording stopped because of a disconnect.
                    mStopReason = "DISCON_END";
                    // closeCameraが戻らない場合はアプリを再起動する
                    mUVCCameraHangupCallback = new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("LiveViewActivity", "onDetachDev:Hangup detected!!");
                            restartApp();
                            mUVCCameraHangupCallback = null;
                        }
                    };
                    // A 1000 ms watchdog restarts the app; it is removed right after closeCamera
                    // returns, so the restart happens only if the callback gets to run before
                    // that.
                    mMainHandler.postDelayed(mUVCCameraHangupCallback, 1000);
                    mCameraHelper.closeCamera();
                    mMainHandler.removeCallbacks(mUVCCameraHangupCallback);
                    mUVCCameraHangupCallback = null;
                }
                // An active WebRTC session is stopped and the reconnect timer cleared, unless a
                // firmware update is running.
                if (isDisconnectOnWebRtc && isConnected && isWebRtcConnect
                        && !FirmwareUpdateProcedure.Companion.getInstance().isRunning()) {
                    StopWebRtcConnect();
                    clearReconnectTimer();
                }
                // Marks the detach so that the next successful onConnectDev restarts the app.
                isDetached = true;
                LogUtil.i("LiveViewActivity", "onDetachDev stop! ");
            }

            @Override
            public void onConnectDev(UsbDevice device, boolean isConnect) {
                LogUtil.i("LiveViewActivity", "OnMyDevConnectListener.onConnectDev start! isConnect = " + isConnect);
                // On a failed open, the wait title shows the open error, the tabs come back and
                // preview is marked off.
                if (!isConnect) {
                    binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_open_error));
                    showTabs();
                    isPreview = false;
                } else {
                    // A connect that follows a detach restarts the app and clears the flag.
                    if (isDetached) {
                        restartApp();
                        isDetached = false;
                    }
                    // A running wireless RTSP view is stopped on the main thread, so the USB
                    // camera takes over the preview.
                    if (binding.rtspView != null && binding.rtspView.isStarted()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                binding.rtspView.stop();
                                onWirelessCameraDisconnected();
                            }
                        });
                    }
                    mModelName = device.getProductName();
                    // The firmware version string is derived from the version field of the USB
                    // device info.
                    mFW_version = getFwVerFromUsbDiscriptor(getUSBMonitor().getDeviceInfo(device).version);
                    mSerial = device.getSerialNumber();
                    mDeviceID = Integer.toString(device.getDeviceId());
                    LogUtil.i("LiveViewActivity", "Camera Info: ModelName=" + mModelName + ", FW version=" + mFW_version);
                    if (isWiredMode) {
                        // The user-agent serial number is updated only when the camera is used in
                        // wired mode.
                        XacApplication.userAgentInfo.setCameraSerialNumber(mSerial);
                    }
                    makeConsistencyConnectDevice(mModelName, mFW_version);
                    getCamSettingsFromSharedPre();
                    executeRestartByResFpsChanged();
                    onConnectCamera();
                    // Setup waits 500 ms on its own thread, then runs only if the camera is open;
                    // Looper.prepare and loop give the thread a message loop and keep it alive
                    // after the setup calls.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                LogUtil.e("LiveViewActivity", e);
                            }
                            Looper.prepare();
                            if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                                setWireCameraData();
                                checkPrivacyMaskAvailable();
                            }
                            Looper.loop();
                        }
                    }).start();
                    // Auto-record applies only to a fresh connection, not to a reconnect during
                    // recording; it waits until the helper reports previewing before it continues.
                    if (isAutoRec && !isDisconnectOnRecording) {
                        LogUtil.i("LiveViewActivity", "OnMyDevConnectListener: CameraHelper.isPreviewing wait 1");
                        while (!mCameraHelper.isPreviewing()) {
                        }
                        // Recording starts only when btnCtrl is 0 and AI viewing is allowed;
                        // isRecording is cleared first so movieRecording starts a new recording.
                        if (btnCtrl == 0 && !isAIViewProhibited) {
                            LogUtil.i("LiveViewActivity", "Automatically starts recording when connected via wired connection.");
                            isRecording = false;
                            movieRecording();
                        }
                    }
                    // A camera lost mid-recording resumes recording once preview is running again.
                    if (isDisconnectOnRecording) {
                        LogUtil.i("LiveViewActivity", "OnMyDevConnectListener: CameraHelper.isPreviewing wait 2");
                        while (!mCameraHelper.isPreviewing()) {
                        }
                        restartRecordingOnCameraReConnected();
                    }
                    // A WebRTC session dropped by the disconnect is re-established through a 5000
                    // ms reconnect timer once the camera is open, and only with auto-start and the
                    // app setting both enabled.
                    if (isDisconnectOnWebRtc && isConnected && isWebRtcAutoStart && isWebRtcAppSettingAvailable) {
                        LogUtil.i("LiveViewActivity", "OnMyDevConnectListener: CameraHelper.isPreviewing wait 3");
                        while (!mCameraHelper.isCameraOpened()) {
                        }
                        setReconnectTimer(5000);
                    }
                    // A wired connection cancels any pending wireless connection attempt.
                    stopWirelessCameraConnecting();
                }
                // Runs on both success and failure, so the gesture layer and camera info always
                // match the final isPreview value.
                mGestureLayer.setPreviewState(isPreview);
                setCameraInfoData(isPreview);
                if (mCameraHelper != null) {
                    // Camera audio is ignored whenever checkCameraAudioEnable returns false.
                    mCameraHelper.setIgnoreCameraAudio(!checkCameraAudioEnable());
                }
                // Cleared on every connect result, including a failed one.
                isDetached = false;
                LogUtil.i("LiveViewActivity", "onConnectDev stop! ");
            }

            @Override
            public void onDisConnectDev(UsbDevice device) {
                LogUtil.i("LiveViewActivity", "OnMyDevConnectListener.onDisConnectDev start! ");
                // On a wired disconnect, the user-agent serial is reset to a fixed value and
                // savePowerCommandresult goes back to -1; while paused, a notification is shown.
                onDisconnectCamera();
                isTabChg = false;
                if (isWiredMode) {
                    XacApplication.userAgentInfo.setCameraSerialNumber("00P999999999");
                    savePowerCommandresult = -1;
                }
                if (isOnPause) {
                    dispNotify();
                }
                LogUtil.i("LiveViewActivity", "OnMyDevConnectListener.onDisConnectDev stop! ");
            }

            @Override
            public AbstractUVCCameraHandler.UvcParam onConnectCheckCameraProperty() {
                LogUtil.i("LiveViewActivity", "OnMyDevConnectListener.onConnectCheckCameraProperty start! ");
                AbstractUVCCameraHandler.UvcParam param = new AbstractUVCCameraHandler.UvcParam();
                // Settings are reloaded before the size is read, so the UVC parameters use the
                // stored preview size, falling back to the 1920×1080 field defaults.
                getCamSettingsFromSharedPre();
                param.width = previewWidth;
                param.height = previewHeight;
                return param;
            }
        };
        webRtcListener = null;
        confirmCameraUpdate = null;
        confirmAppUpdate = null;
    }


}
