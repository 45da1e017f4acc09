/*
 * Builds and wires the main live-view screen for a USB (UVC) or network camera. onCreate loads
 * settings, starts the USB monitor and a background handler thread, and creates the OpenCV mosaic,
 * segmentation and tracking managers. It also registers the remote-support, RTMP, firmware-update
 * and information observers and creates the encoders. Most later behaviour runs through callbacks
 * registered here: the WebRtc.StatusListener drives the call button, dialogs and reconnect timers;
 * the Xaccma client and UVCCameraHelper apply camera commands, chosen by the isWiredMode and
 * isSmaphoCameraMode flags. Many fields are flags that these callbacks read and write, so the
 * order of assignments in onCreate matters.
 */
package com.dordeza.UVCCameraXacti.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.encoder.biz.AACEncodeConsumer;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraInformation;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.data.model.CameraItem;
import com.dordeza.UVCCameraXacti.encoder.Frame;
import com.dordeza.UVCCameraXacti.encoder.audio.AudioEncoder;
import com.dordeza.UVCCameraXacti.encoder.input.audio.MicrophoneManager;
import com.dordeza.UVCCameraXacti.encoder.utils.yuv.YUVUtil;
import com.dordeza.UVCCameraXacti.encoder.video.FormatVideoEncoder;
import com.dordeza.UVCCameraXacti.encoder.video.VideoEncoder;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessRetrackingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessTargetMatchingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicState;
import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManager;
import com.dordeza.UVCCameraXacti.mosaic.MosaicItems;
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManager;
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManagerDelegate;
import com.dordeza.UVCCameraXacti.mosaic.TrackManager;
import com.dordeza.UVCCameraXacti.rtmp.rtmp.RtmpClient;
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp;
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService;
import com.dordeza.UVCCameraXacti.ui.cameraBattery.CameraBatteryStatus;
import com.dordeza.UVCCameraXacti.ui.cameraBattery.CameraBatteryViewModel;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListResult;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModel;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.common.ToggleTriState;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.CustamProgressDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModel;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyItem;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyRepository;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModel;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity;
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInfoDatabase;
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformationDao;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.smartBattery.SmartBatteryStatus;
import com.dordeza.UVCCameraXacti.ui.smartBattery.SmartBatteryViewModel;
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationResult;
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModel;
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.webCommand.ServerRequestJsonParser;
import com.dordeza.UVCCameraXacti.utils.AppCameraUpdateUtil;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.BarcodeUtils;
import com.dordeza.UVCCameraXacti.utils.BlankAudioData;
import com.dordeza.UVCCameraXacti.utils.BlankImageData;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.CameraConnectionIdentity;
import com.dordeza.UVCCameraXacti.utils.CpuHardwareInspector;
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager;
import com.dordeza.UVCCameraXacti.utils.FaceDetectManager;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdatingStreamer;
import com.dordeza.UVCCameraXacti.utils.ImageCoordinateMapper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.OpenCVLoaderManager;
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager;
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.ThermalStatusHelper;
import com.dordeza.UVCCameraXacti.utils.TimeStampUtil;
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper;
import com.dordeza.UVCCameraXacti.utils.WebRtcPushNotificationInfo;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;

import dmax.dialog.SpotsDialog;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.Pair;
import org.webrtc.PeerConnection;

public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {
    /**
     * Static, so one encoder instance is shared across activity instances. onCreate creates it,
     * and the mic-less RTMP start path replaces it with a new encoder that feeds getAacData.
     */
    private static AudioEncoder audioEncoder;
    /**
     * Package-visible static flag that the remote START_VIDEO_RECORD and STOP_VIDEO_RECORD
     * commands read, so a repeated start or stop command is ignored.
     */
    static boolean isMovRecRunning;
    /**
     * Static defaults that survive activity recreation; in wired mode onCreate overwrites both
     * with the values held by CameraConfigManager.
     */
    public static int previousResolution = SettingManager.CameraResolution.FULL_HD.getValue();
    public static int previousFrameRate = SettingManager.CameraFrameRate.FPS30.getValue();
    /**
     * Pending remote-support channel name. The camera-list observer consumes it once: it always
     * resets it to null, and shows a notification toast only if no live session is connected.
     */
    private static String mLiveSupportChannelName = null;
    /**
     * Button backgrounds for the live-support control. Row 0 is used in simple mode and row 1
     * otherwise; columns are indexed 0 for disconnected, 1 for connected and 2 for waiting. For
     * example, the Connecting status in simple mode picks the drawable at row 0, column 2.
     */
    private static final int[][] WEBRTC_BTN_BACKGROUND = {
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
    AutoUploadService autoUploadService;
    private BarcodeUtils barcodeUtils;
    LiveViewActivityBinding binding;
    private DetectOverlay detectOverlay;
    private FaceDetectManager faceDetectManager;
    private FirmwareUpdateViewModel firmwareUpdateViewModel;
    private FusedLocationProviderClient fusedLocationClient;
    private InformationNotifyViewModel informationNotifyViewModel;
    /**
     * True while the live preview is showing. Tab navigation uses it to decide whether the Xaccma
     * session must be closed before leaving.
     */
    private boolean isPreview;
    /**
     * Set when a remote pointer point or pointer mode arrives, and passed to the overlay so the
     * pointer image stays drawn over the view.
     */
    private boolean isRemotePointerFreezeMode;
    private ItemInformationDao itemInformationDao;
    private Activity mActivity;
    UVCCameraHelper mCameraHelper;
    private CameraSettingData mCameraSetting;
    private String mFW_version;
    private FeatureMatchingManager mFeatureManager;
    private GestureLayer mGestureLayer;
    private String mModelName;
    SharedPreferences mPrefRecordingStop;
    private SegmentationManager mSegmentationManager;
    private String mSerial;
    /**
     * Background thread started in onCreate; mThreadHandler posts work onto its looper instead of
     * the UI thread.
     */
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private TrackManager mTrackManager;
    private CameraViewInterface mUVCCameraView;
    private MicrophoneManager microphoneManager;
    private int navigationBarSize;
    private NetworkMonitor networkMonitor;
    private CallNotificationHelper notificationHelper;
    AlertDialog progressDialog;
    private RtmpClient rtmpClient;
    private int screenHeight;
    private int screenWidth;
    private Thread silentAudioThread;
    private VerifyResultOverlay verifyResultOverlay;
    private VideoEncoder videoEncoder;
    private XacApplication xac;
    /**
     * Mosaic state machines. The segmentation delegate's segmentError resets them to
     * TargetMatching with both sub-states at None, so the next frame starts matching again.
     */
    private final BGMosaicState bgMosaicState = new BGMosaicState();
    private final BGMosaicProcessRetrackingState bgMosaicRocessRetrackingState = new BGMosaicProcessRetrackingState();
    private final BGMosaicProcessTargetMatchingState bgMosaicRocessTargetMatchingState = new BGMosaicProcessTargetMatchingState();
    /**
     * Reset to false in onCreate before any permission request made later in that method.
     */
    private boolean isRequest;
    /**
     * Restored from the saved instance state, and also forced true when recording-stop data is
     * found in preferences, so an interrupted recording is handled after recreation.
     */
    boolean isDisconnectOnRecording;
    private boolean isHomeOrBackOnRecording;
    private AlertDialog mAlertDialog;
    boolean isRecordPathChanging;
    private boolean isBtnDsp;
    private boolean isStopped;
    private boolean isPreviewVisible;
    private int previewWidth;
    private int previewHeight;
    int previewRate;
    private SharedPreferences appsettings;
    private SettingManager mSettingManager;
    private CameraConfigManager mCameraConfigManager;
    private PrivacySettingsStatus privacySettingsStatus;
    private SharedPreferences.Editor prefWebRtcSettingEdit;
    private SharedPreferences camsettings;
    private CameraConnectionIdentity mCameraConnectionIdetity;
    /**
     * Live-support availability flags: the AppSetting flag with isWebRtcAutoStart decides whether
     * reconnect mode (isReconActive) is entered on Authorized or on config success.
     */
    private boolean isWebRtcAppSettingAvailable;
    private boolean isWebRtcAvailable;
    private boolean isWebRtcMenuShow;
    private boolean isWebRtcAutoStart;
    /**
     * True from the Connecting or Connected status until a Disconnected or error status clears it;
     * the call button uses it to allow actions even when isConnected is false.
     */
    boolean isWebRtcConnect;
    boolean isOnPause;
    private boolean isConnected;
    private WebRtc.Status mWebRtcStatus;
    private PeerConnection.IceConnectionState mWebRtcIceState;
    private PeerConnection.SignalingState mWebRtcIceSigState;
    /**
     * Counts consecutive signalling errors while reconnecting: the first two retry after 1 s and
     * later ones after 20 s, and it is reset to 0 when a reconnecting session reaches Connecting.
     */
    private int webRetryCount;
    /**
     * Checked before scheduling another reconnect timer or showing the connecting dialog, so that
     * automatic reconnects stay silent and are not doubled.
     */
    boolean isReconTimer;
    /**
     * Reconnect mode for WebRTC. When true, connect is called with the reconnect flag, signalling
     * errors schedule retries instead of ending the session, and an IllegalSequence error does not
     * throw.
     */
    private boolean isReconActive;
    private boolean isDisconnectOnWebRtc;
    private boolean isWebRtcAuthorizing;
    /**
     * Set when ICE reaches CONNECTED with STABLE signalling. A later ICE FAILED triggers only one
     * fast reconnect, because the flag is cleared when that reconnect is scheduled.
     */
    private boolean isReconStartRequest;
    Context appContext;
    private boolean isLiveAndVodAvailable;
    private boolean isLiveAndVodMenuShow;
    private boolean isLiveAndVodAuthorizing;
    private boolean isRtmpStreamingAvailable;
    private boolean isQrMode;
    private boolean isqrBaseImageMatchingMode;
    private boolean isLiveAndVodConnect;
    private boolean exitLiveView;
    /**
     * Compared against MicSettings ordinals: MIC_OFF configures the AAC consumer and MIC_ON
     * selects a real microphone for mic-less RTMP streaming.
     */
    private int micSetting;
    private boolean isAutoUpload;
    /**
     * Blank NV21 frames sized from the preview; the second has width and height swapped, to serve
     * the rotated orientation.
     */
    private BlankImageData nv21BlankData;
    private BlankImageData nv21BlankDataRev;
    /**
     * Boxed Boolean passed to WebRtc.setSpeakerMode; it is filled by the headset profile listener
     * registered in onCreate.
     */
    private Boolean isBluetoothConnected;
    private CameraBatteryViewModel cameraBatteryViewModel;
    private SmartBatteryViewModel smartBatteryViewModel;
    private CameraListViewModel cameraListViewModel;
    private UserInformationViewModel userInformationViewModel;
    private Xaccma xaccma;
    /**
     * Selects the camera control path: true sends commands through UVCCameraHelper over USB, false
     * sends them through Xaccma over the network with RTSP preview.
     */
    private boolean isWiredMode;
    private SettingManager.ControlStyle mCurrentControlStyle;
    private boolean isWebRtcAuthenticated;
    /**
     * Volatile because the silent-audio thread reads it in its loop while the UI thread clears it
     * to stop that loop.
     */
    private volatile boolean isSilentAudioRunning;

    /**
     * Order of setup: preferences, helpers and the background thread first; then the layout
     * binding, settings and OpenCV; then the USB monitor (which needs the preview size fields);
     * then ViewModels, button listeners and the WebRtc listener; and finally Xaccma, the encoders,
     * overlays and QR utilities. An early restartApp return skips everything after the
     * frame-format check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i("LiveViewActivity", "onCreate start! isRequest = " + isRequest);
        super.onCreate(savedInstanceState);
        // A pending or running Realm rebuild sends the app through restartApp before any camera
        // setup begins.
        if (RealmDBRebuildManager.isRealmRebuilding() || RealmDBRebuildManager.isNeedRealmRebuild()) {
            restartApp();
        }
        appContext = getApplicationContext();
        mActivity = this;
        appsettings = getSharedPreferences("appsettings", 0);
        camsettings = getSharedPreferences("CameraSettings", 0);
        mPrefRecordingStop = getSharedPreferences("recordingStop_prefs", 0);
        mSettingManager = new SettingManager(LiveViewActivity.this);

        mCameraConfigManager = new CameraConfigManager(LiveViewActivity.this);
        // The handler thread must be started before getLooper is used; otherwise the Handler below
        // would have no looper to bind to.
        mThread = new HandlerThread("subThread");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
        mCameraConnectionIdetity = new CameraConnectionIdentity(getApplicationContext());
        notificationHelper = new CallNotificationHelper(LiveViewActivity.this);
        faceDetectManager = new FaceDetectManager();
        itemInformationDao = ItemInfoDatabase.Companion.getDatabase(LiveViewActivity.this).itemInformationDao();
        // Requests the Bluetooth headset profile proxy; btListener receives the connection and
        // updates headset state used for speaker routing.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, btListener, BluetoothProfile.HEADSET);
        registerMonitorHeadsetReceiver();
        registerBatteryReceiver();
        // The thermal status listener is registered only on API 29 or later. Each status change
        // re-runs checkAndHandleThermalStatus rather than acting on the status value directly.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            ThermalStatusHelper.registerThermalStatusListener(status -> {
                LogUtil.v("LiveViewActivity", "onThermalStatusChange Status : " + status);
                checkAndHandleThermalStatus();
            });
        }

        // Only these three flags are restored after recreation; every other field starts from its
        // default and is rebuilt below.
        if (savedInstanceState != null) {
            isDisconnectOnRecording = savedInstanceState.getBoolean("isDisconnectOnRecording", false);
            isHomeOrBackOnRecording = savedInstanceState.getBoolean("isHomeOrBackOnRecording", false);
            isDisconnectOnWebRtc = savedInstanceState.getBoolean("isDisconnectOnWebRtc", false);
        }
        // DCIM_PATH is the app-specific external DCIM directory with a trailing separator. Feature
        // extraction and the info-file checks below join subpaths to it, so it must be set before
        // they run.
        this.DCIM_PATH = getApplicationContext()
                .getExternalFilesDir(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + File.separator;

        final Context context = this;
        isRequest = false;

        // Simple mode and standard mode load different layouts, binding styles and rows of the
        // call-button background table; the rest of onCreate works through the binding either way.
        if (XacApplication.isSimpleMode) {
            LogUtil.i("LiveViewActivity", "LiveViewActivity Style1 open");
            setContentView(R.layout.activity_usbcamera_simplemode);
            binding = new LiveViewActivityBinding(this, LiveViewStye.Style1);
            mWebrtcBtnBackground = WEBRTC_BTN_BACKGROUND[0];
        } else {
            LogUtil.i("LiveViewActivity", "LiveViewActivity Style2 open");
            setContentView(R.layout.activity_usbcamera);
            binding = new LiveViewActivityBinding(this, LiveViewStye.Style2);
            mWebrtcBtnBackground = WEBRTC_BTN_BACKGROUND[1];
        }
        checkDirectory();
        xac = (XacApplication) this.getApplication();
        checkAndRequestPermissions();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        getAppSettingsFromSharedPre();
        getCamSettingsFromSharedPre();

        // Loads the native OpenCV library before the Kotlin loader initializes it; the mosaic
        // feature extraction that follows depends on both.
        System.loadLibrary("opencv_java3");
        OpenCVLoaderManager.INSTANCE.initOpenCV();

        setDisplayOpenCV("3.4.8");

        MosaicItems.Companion.extractFeatures(DCIM_PATH);

        FeatureMatchingManagerDelegateImpl featureMatchingManagerDelegateImpl = new FeatureMatchingManagerDelegateImpl();
        mFeatureManager = new FeatureMatchingManager(featureMatchingManagerDelegateImpl);

        // Called back by SegmentationManager. A segmentation result is used only if the
        // camera-stability check can be stopped cleanly and a bounding rect was found; otherwise
        // the mosaic states fall back to target matching.
        SegmentationManagerDelegate segmentationManagerDelegate = new SegmentationManagerDelegate() {
            @Override
            public void segmented(@NonNull Bitmap image, @Nullable RectF rect) {
                // stopCameraStableCheck returning false is treated like a failed segmentation, so
                // tracking never starts from a frame taken while the stability check could not
                // end.
                if (!mTrackManager.stopCameraStableCheck()) {
                    LogUtil.d("LiveViewActivity", "Segmented: Segment Error");
                    segmentError();
                    return;
                }

                if (rect != null) {
                    LogUtil.d("LiveViewActivity", "Segmented: Segment " + rect);
                    mTrackManager.start(image, rect);
                } else {
                    segmentError();
                }
            }
            @Override
            public void segmentError() {
                bgMosaicState.setNext(BGMosaicState.Status.TargetMatching);
                bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
                bgMosaicRocessRetrackingState.setState(BGMosaicProcessRetrackingState.Status.None);
            }
        };
        mSegmentationManager = new SegmentationManager(segmentationManagerDelegate);

        // In wired mode the static resolution and frame rate defaults are replaced with the values
        // from CameraConfigManager.
        if (isWiredMode) {
            LogUtil.i("LiveViewActivity", "WiredMode init: RES=" + previousResolution + " FPS=" + previousFrameRate);
            previousResolution = mCameraConfigManager.getResolution();
            previousFrameRate = mCameraConfigManager.getFrameRate();
        }
        mUVCCameraView = binding.cameraView;
        mUVCCameraView.addCallback(this);
        mCameraHelper = UVCCameraHelper.getInstance();
        UVCCameraHelper.isBuildType = "V2";
        boolean quit = !OpenCVLoaderManager.INSTANCE.initOpenCV();
        if (quit) {
            LogUtil.e("LiveViewActivity", "OpenCV, Unable to load OpenCV!");
        }
        binding.rtspView.setStatusListener(rtspStatusListener);

        mCameraHelper.setCpuType(CpuHardwareInspector.isMediaTekCpu ? 1 : 0); // 1: MTK
        // Requests frame format 1 from the helper. If that fails, the app restarts, and this
        // return keeps the rest of onCreate from wiring listeners against a camera helper that is
        // not ready.
        boolean isDefaultFrameFormat = mCameraHelper.setDefaultFrameFormat(1);

        if (!isDefaultFrameFormat) {
            restartApp();
            return;
        }

        networkMonitor = new NetworkMonitor(LiveViewActivity.this);
        networkMonitor.startNetworkStateListener(LiveViewActivity.this);

        // Recording-stop data left in preferences means a recording was cut off, so the
        // disconnect-on-recording flag is raised even without saved state.
        if (isRecordingStopDataExists()) {
            isDisconnectOnRecording = true;
        }

        // The preview size and rate must be set before initUSBMonitor, which opens the camera view
        // with them. They take whatever values previewWidth, previewHeight and previewRate hold at
        // this point.
        mCameraHelper.setDefaultPreviewSize(previewWidth, previewHeight);
        mCameraHelper.setPreviewRate(previewRate);
        mCameraHelper.initUSBMonitor(LiveViewActivity.this, mUVCCameraView, mDevConnectListener);

        // For Japanese locales the wait title is set to 16sp, so the longer two-line wait message
        // fits.
        if (getResources().getConfiguration().locale.getLanguage().contains("ja")) {
            binding.tvTitleWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // The screen size is taken from the display rect; right and bottom serve as width and
        // height because the rect starts at 0,0.
        Rect screenRect = new Rect();
        getWindowManager().getDefaultDisplay().getRectSize(screenRect);
        screenWidth = screenRect.right;
        screenHeight = screenRect.bottom;

        Resources resources = getResources();
        // Looks up the system navigation bar height by resource name; if the lookup returns 0,
        // navigationBarSize keeps its default 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarSize = resources.getDimensionPixelSize(resourceId);
        }

        initGesture(binding.liveviewContent);

        updateLayoutForOrientation(getResources().getConfiguration().orientation);

        // EncryptedSharedManager storage holds the account token and user info fields; it may be
        // null, so every read below checks it first.
        SharedPreferences encryptedShared = EncryptedSharedManager.Companion.create(appContext);
        userInformationViewModel = new ViewModelProvider(this, new UserInformationViewModelFactory()).get(UserInformationViewModel.class);
        // Handles each user-information response. Success marks WebRTC as authenticated, reloads
        // app settings, rechecks the privacy mask on an open camera, applies organization and RTMP
        // permission, and may schedule an automatic reconnect. A missing success clears those
        // values.
        userInformationViewModel.getUserInformationResult().observe(this, userInformationResult -> {
            if (userInformationResult == null) {
                return;
            }
            if (userInformationResult.getSuccess() != null) {
                boolean oldUserInfoState = isWebRtcAuthenticated;
                isWebRtcAuthenticated = true;
                getAppSettingsFromSharedPre();
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    checkPrivacyMaskAvailable();
                }
                XacApplication.userAgentInfo.setOrganizationID(Integer.toString(userInformationResult.getSuccess().getOrganization_id()));
                Rtmp.Companion.getInstance().setRtmpPermission(userInformationResult.getSuccess().is_allow_rtmp());

                // An automatic reconnect is scheduled only if a live mode is both available and
                // set to auto-connect, and no reconnect timer is already pending. Posting with
                // zero delay runs setReconnectTimer(5000) after this observer returns, so the
                // first attempt happens about 5 s later.
                if (((checkWebRtcAvailable() && isStartAutoWebRtcConnect()) || (checkLiveAndVodAvailable() && isStartAutoLiveAndVodConnect())) && !isReconTimer) {
                    Handler reAuthHandler = new Handler(Looper.getMainLooper());
                    reAuthHandler.postDelayed(new Runnable() { @Override public void run() { setReconnectTimer(5000); } }, 0);
                }
                // On the first successful authentication in a locking control style, the icons are
                // shown again while the lock button is visible, so the live controls enabled by
                // authentication appear at once.
                if (!oldUserInfoState && mCurrentControlStyle.isLocking()) {
                    if (isPreview && binding.ibuttonLock.getVisibility() == View.VISIBLE) {
                        runOnUiThread(() -> showIconsForNonAutoHideStyle());
                    }
                }
            } else {
                XacApplication.userAgentInfo.setOrganizationID("0");
                Rtmp.Companion.getInstance().setRtmpPermission(false);
                isWebRtcAuthenticated = false;
            }
            // An auth error is acted on only when a token is stored: the live session is torn
            // down, every cached user field and the token are removed, and input falls back to the
            // XBP camera, with camera info reset if it was set otherwise.
            if (userInformationResult.getAuthError() != null && encryptedShared != null && encryptedShared.getString("token", null) != null) {
                WebRtc instance = WebRtc.Companion.getInstance();
                webRtcDisconnectCommunication(instance);
                isReconActive = false;
                isDisconnectOnWebRtc = false;
                stopWebRtcElapsedTimer();
                XacApplication.userAgentInfo.setOrganizationID("0");
                encryptedShared.edit().remove("organization_name").apply();
                encryptedShared.edit().remove("userinfo_ID").apply();
                encryptedShared.edit().remove("userinfo_Name").apply();
                encryptedShared.edit().remove("userinfo_Role").apply();
                encryptedShared.edit().remove("userinfo_Registered_at").apply();
                encryptedShared.edit().remove("token").apply();
                PrivateLoginServers.setQrLoaded(false);

                mSettingManager.remove("allowSmartphoneCameraSerials");
                if (mSettingManager.getSmartPhoneInput() != SettingManager.SmartPhoneInput.XBP_CAMERA) {
                    mSettingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA);
                    CameraInformation.getInstance().resetCameraInfo(0);
                }
            }
        });

        // The token check runs after the observer is attached, so the result of
        // userInformationFromWeb is seen by the handler above.
        if (encryptedShared != null) {
            String accountToken = encryptedShared.getString("token", null);
            if (accountToken != null) {
                userInformationViewModel.userInformationFromWeb(accountToken);
            }
        }
        mActivity = this;
        isStopped = false;
        showInitButton();
        hideButton();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        ProgressBar progressBar = new ProgressBar(this);
        dialogBuilder.setView(progressBar);
        // Do not cancel with back button etc.
        dialogBuilder.setCancelable(false);

        progressDialog = dialogBuilder.create();

        // Error dialog whose only button calls termination(); it cannot be cancelled, so the user
        // must acknowledge it.
        mAlertDialog= new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                termination();
            }
        }).setCancelable(false).create();
        binding.layoutWaitDialog.setVisibility(View.VISIBLE);
        // The wait title gets a second line about wired or wireless connection, except in
        // smartphone-camera mode where there is no external camera to connect.
        if (!isSmaphoCameraMode) {
            if (isWiredMode) {
                binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wired));
            } else {
                binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wireless));
            }
        } else {
            binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait));
        }

        Intent startIntent = new Intent(appContext, ForegroundService.class);
        startForegroundService(startIntent);

        if (Objects.equals("L30", "MDM")) {
            runOnUiThread(() -> {
            });
            IntentFilter filterWeb = new IntentFilter();
            filterWeb.addAction("CLOUD_NOTIFY");
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filterWeb);
        }

        // Called when the helper's recording path changes. It clears the path-changing flag, and
        // when auto upload is running it uploads the single finished video file.
        mCameraHelper.setOnChangedPathListener(() -> {
            isRecordPathChanging = false;
            if (autoUploadService != null) {
                oneVideoFileUpload();
            }
        });
        if (mAlertDialog == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    mAlertDialog.setMessage("CONNECT ERROR.\nPlease reconnect Camera and Restart App.");
                }
            }, 0);
        }
        // delete temp files
        searchAndDeleteFile("Xacti Pro/Videos/", ".tmp");

        // Compares the app DCIM folders with the helper's ROOT_PATH folders, for .mp4 videos and
        // .jpg photos, so each file has matching info data.
        checkInfoFile(DCIM_PATH + "Xacti Pro/Videos/", UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/", ".mp4");
        checkInfoFile(DCIM_PATH + "Xacti Pro/Photos/", UVCCameraHelper.ROOT_PATH + "Xacti Pro/Photos/", ".jpg");

        // The AAC consumer gets the mic-off state, the wired and smartphone-camera mode flags, and
        // whether camera audio should be ignored, before any audio capture begins.
        AACEncodeConsumer consumer = new AACEncodeConsumer(context);
        if (Objects.equals("V2", "V2")
                || Objects.equals("V2", "TA106")){
            consumer.setAudioApplicationState(micSetting == MicSettings.MIC_OFF.ordinal());
            consumer.setConnectionModeWiredState(isWiredMode, isSmaphoCameraMode);
            consumer.setIgnoringCameraAudio(!checkCameraAudioEnable());
        }
        // Leaving to the item screen over Wi-Fi while previewing first stops RTSP and closes the
        // Xaccma session with a 1500 ms timeout. Navigation then happens in the close callback
        // whatever the result; in wired or smartphone mode it happens at once.
        binding.bottomBar.layoutTabItemctrl.setOnClickListener(v -> {
            LogUtil.d("LiveViewActivity", "Itemctrl Tab Clicked");
            isTabChg = true;
            handleBackgroundPrivacySettings();
            if (!isWiredMode && !isSmaphoCameraMode && isPreview) {
                exitLiveView = true;
                binding.rtspView.stop();
                xaccma.close(1500, new Xaccma.ResultCallback() {
                    @Override
                    public void onResult(XaccmaResult xaccmaResult) {
                        runOnUiThread(() -> navigateToSettingMenu(ItemCtrlActivity.class, true));
                    }
                });
            } else {
                navigateToSettingMenu(ItemCtrlActivity.class, true);
            }
        });

        // Same leave sequence as the item tab, but it opens SettingActivity; exitLiveView marks
        // that the preview is being left on purpose.
        binding.bottomBar.layoutTabSetting.setOnClickListener(v -> {
            LogUtil.d("LiveViewActivity", "Setting Tab Clicked");
            isTabChg = true;
            handleBackgroundPrivacySettings();
            if (!isWiredMode && !isSmaphoCameraMode && isPreview) {
                exitLiveView = true;
                binding.rtspView.stop();
                xaccma.close(1500, new Xaccma.ResultCallback() {
                    @Override
                    public void onResult(XaccmaResult xaccmaResult) {
                        runOnUiThread(() -> navigateToSettingMenu(SettingActivity.class, true));
                    }
                });
            } else {
                navigateToSettingMenu(SettingActivity.class, true);
            }
        });

        // Zoom buttons send helper model values with arguments 10 and 9 and restart the auto-hide
        // timer so the controls stay visible while zooming.
        binding.ibuttonZoomTele.setOnClickListener(v -> {
            mCameraHelper.setModelValue(-2147467264, 10);
            initVisibleTimer();
        });

        binding.ibuttonZoomWide.setOnClickListener(v -> {
            mCameraHelper.setModelValue(-2147467264, 9);
            initVisibleTimer();
        });

        // Resetting the pan/tilt position needs confirmation; keyResetTapped is sent only on OK,
        // while the visibility timer restarts as soon as the dialog opens.
        binding.ibuttonTiltCenter.setOnClickListener(v -> {
            ConfirmDialog confirmPtReset = ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_digitalPT_reset), "OK", "Cancel");
            confirmPtReset.setClickListener(status -> {
                if (status == ConfirmDialog.ConfirmStatus.OK) {
                    mCameraHelper.keyResetTapped();
                }
            });
            confirmPtReset.show(getSupportFragmentManager(), "PtPositionResetDialog");
            initVisibleTimer();
        });

        binding.ibuttonTiltUp.setOnClickListener(v -> {
            mCameraHelper.keyUpTapped();
            initVisibleTimer();
        });

        binding.ibuttonTiltDown.setOnClickListener(v -> {
            mCameraHelper.keyDownTapped();
            initVisibleTimer();
        });

        binding.ibuttonPanLeft.setOnClickListener(v -> {
            mCameraHelper.keyLeftTapped();
            initVisibleTimer();
        });

        binding.ibuttonPanRight.setOnClickListener(v -> {
            mCameraHelper.keyRightTapped();
            initVisibleTimer();
        });

        setClickListeners();
        // Mic, video and speaker choices persist in the webRtc preferences. They are read here to
        // set the initial button states and the WebRtc and Rtmp blank-media flags before any
        // session starts.
        SharedPreferences pref = getSharedPreferences("webRtc", Context.MODE_PRIVATE);
        prefWebRtcSettingEdit = pref.edit();
        WebRtc liveAndVodInstance = WebRtc.Companion.getInstance();
        liveAndVodInstance.setLiveAndVodEnabled(isLiveAndVodAvailable);

        if (XacApplication.isSimpleMode) {
            runOnUiThread(() -> webRtcMenuVisibility(WebRtcMenuStatus.Folded));
        } else {
            binding.webrtcMenuBtnStyle2.setOnClickListener(v -> {
                runOnUiThread(() -> webRtcMenuVisibility(WebRtcMenuStatus.Folded));
                runOnUiThread(() -> binding.ptzGroup.setVisibility(View.INVISIBLE));
            });
        }


        boolean micCheck = pref.getBoolean("mic", true);
        binding.micBtn.setChecked(micCheck);
        liveAndVodInstance.setLocalAudioEnabled(micCheck);
        Rtmp.Companion.getInstance().setBlankAudio(!micCheck);

        boolean videoCheck = pref.getBoolean("video", true);
        binding.videoBtn.setChecked(videoCheck);
        // WebRTC local video is enabled whatever the saved choice; the saved video flag only
        // drives the RTMP blank-video setting.
        liveAndVodInstance.setLocalVideoEnabled(true);
        Rtmp.Companion.getInstance().setBlankVideo(!videoCheck);

        // The speaker state is stored as a ToggleTriState ordinal and defaults to Bottom; the
        // state read back from the button is what is passed to WebRtc.
        int speakerCheck = pref.getInt("speaker", ToggleTriState.Status.Bottom.ordinal());
        binding.speakerBtn.setState(speakerCheck);
        ToggleTriState.Status initialSpeakerState = binding.speakerBtn.getState();
        liveAndVodInstance.setSpeakerMode(initialSpeakerState, isBluetoothConnected);

        // When WebRTC is available the mic toggle mutes local WebRTC audio; otherwise, with RTMP
        // available, it switches blank audio and also mutes or unmutes the external
        // MicrophoneManager on mic-less models. The choice is saved synchronously with commit.
        binding.micBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (checkWebRtcAvailable()) {
                liveAndVodInstance.setLocalAudioEnabled(isChecked);
            } else if (RtmpLiveStreamingAvailable()) {
                Rtmp.Companion.getInstance().setBlankAudio(!isChecked);
                if (CameraConfigManager.isMicNotBuiltIn(mModelName)) {
                    if (microphoneManager != null) {
                        if (!isChecked) {
                            microphoneManager.mute();
                        } else {
                            microphoneManager.unMute();
                        }
                    }
                }
            }
            prefWebRtcSettingEdit.putBoolean("mic", isChecked);
            prefWebRtcSettingEdit.commit();
            if (mCurrentControlStyle.isAutoHide()) {
                initVisibleTimer();
            }
        });

        // Both branches switch RTMP blank video, so the video toggle never changes WebRTC local
        // video; the choice is still saved.
        binding.videoBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (checkWebRtcAvailable()) {
                Rtmp.Companion.getInstance().setBlankVideo(!isChecked);
            } else if (RtmpLiveStreamingAvailable()) {
                Rtmp.Companion.getInstance().setBlankVideo(!isChecked);
            }

            prefWebRtcSettingEdit.putBoolean("video", isChecked);
            prefWebRtcSettingEdit.commit();
            if (mCurrentControlStyle.isAutoHide()) {
                initVisibleTimer();
            }
        });

        // The speaker button cycles its tri-state itself; this handler reads the new state, routes
        // audio with the current Bluetooth flag and saves the ordinal.
        binding.speakerBtn.setOnClickListener(v -> {
            ToggleTriState.Status speakerState = binding.speakerBtn.getState();
            liveAndVodInstance.setSpeakerMode(speakerState, isBluetoothConnected);
            prefWebRtcSettingEdit.putInt("speaker", speakerState.ordinal());
            prefWebRtcSettingEdit.commit();
            if (mCurrentControlStyle.isAutoHide()) {
                initVisibleTimer();
            }
        });

        // Whatever the check state, this toggle disables local audio and stores mic as false.
        binding.awsMicBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            liveAndVodInstance.setLocalAudioEnabled(false);
            prefWebRtcSettingEdit.putBoolean("mic", false);
            prefWebRtcSettingEdit.commit();
            if (mCurrentControlStyle.isAutoHide()) {
                initVisibleTimer();
            }
        });

        // Shared connecting dialog. Every path that reaches Connecting, Connected or an error
        // dismisses it, while config success and the Authorized click path show it.
        final android.app.AlertDialog connectingDialog = new SpotsDialog(this, getString(R.string.liveview_dialog_msg_live_connecting));
        // Receives every status change, remote command and ICE/signalling event from WebRtc.
        // Callbacks may come from a non-UI thread, which is why view changes are wrapped in
        // runOnUiThread.
        webRtcListener = new WebRtc.StatusListener() {

            @Override
            public void onRequestSpeakerOffExclude(boolean request) {
                // If the speaker is Off when Off becomes excluded, a simulated click moves it to
                // the next state first, so the button never stays in the excluded state.
                if (binding.speakerBtn.getState() == ToggleTriState.Status.Off && request) {
                    binding.speakerBtn.performClick();
                }
                binding.speakerBtn.setExcludeOff(request);
            }

            @Override
            public void onAutoAeSettingChanged(boolean enable) {
                if (mCameraSetting == null) {
                    return;
                }

                // Enabling auto AE turns touch AE on and resets remote brightness to ±0. Disabling
                // it turns touch AE off and mirrors the camera's stored brightness to the remote
                // helper, unless it is unknown or cannot be mapped.
                if (enable) {
                    mCameraSetting.setTouchAe(SettingManager.CameraTouchAeControl.ON);
                    RemoteControlHelper.Companion.getInstance().setBrightness(RemoteControlHelper.Brightness.PLUS_MINUS0);
                } else {
                    mCameraSetting.setTouchAe(SettingManager.CameraTouchAeControl.OFF);
                    SettingManager.CameraBrightness brightness = mCameraSetting.getBrightness();
                    if (brightness != null) {
                        RemoteControlHelper.Brightness rmBrightness = RemoteControlHelper.Brightness.Companion.fromValue(brightness.getString());
                        if (rmBrightness != null) {
                            RemoteControlHelper.Companion.getInstance().setBrightness(rmBrightness);
                        }
                    }
                }
            }

            @Override
            public void onSetRemoteControlCommand(@NonNull RemoteControlHelper.RemoteControlCommand commandName, @NonNull Object commandValue) {
                switch (commandName) {
                    case SCENE_MODE: {
                        if (commandValue instanceof RemoteControlHelper.SceneMode) {
                            RemoteControlHelper.SceneMode setting = (RemoteControlHelper.SceneMode) commandValue;

                            // Scene mode is skipped when the model or firmware lacks support, when
                            // the cloud string maps to no scene mode, or in smartphone-camera
                            // mode; only then is a camera command sent.
                            if (!CameraConfigManager.isSupportSceneMode(mModelName, mFW_version)) {
                                break;
                            }

                            SettingManager.CameraSceneMode cameraSceneMode = SettingManager.CameraSceneMode.Companion.fromCloudString(setting.getMode());
                            if (cameraSceneMode == null) {
                                break;
                            }

                            if (isSmaphoCameraMode) {
                                break;
                            }

                            // Wireless cameras get the scene mode through Xaccma with a 5 s
                            // timeout and wired ones through a helper model value. In both cases
                            // mCameraSetting is updated only on success (Success result, or a
                            // return value other than -1).
                            if (!isWiredMode) {
                                xaccma.setSceneModeCtrl(5000, cameraSceneMode.getString(), new Xaccma.ResultCallback() {
                                    @Override
                                    public void onResult(XaccmaResult xaccmaResult) {
                                        if (xaccmaResult == XaccmaResult.Success) {
                                            mCameraSetting.setSceneMode(cameraSceneMode);
                                        }
                                    }
                                });
                            } else {
                                int result = mCameraHelper.setModelValue(1073774592,
                                        SettingManager.CameraSceneMode.Companion.toUvcArgs(cameraSceneMode));
                                if (result != -1) {
                                    mCameraSetting.setSceneMode(cameraSceneMode);
                                }
                            }
                        }
                        break;
                    }
                    case BRIGHTNESS: {
                        if (commandValue instanceof RemoteControlHelper.Brightness) {
                            // Turn touch AE off before applying the brightness
                            if (mCameraSetting != null && mCameraSetting.getTouchAe() == SettingManager.CameraTouchAeControl.ON) {
                                if (isSmaphoCameraMode) {
                                    if (cameraControl != null) {
                                        // In smartphone-camera mode, any pending focus/metering
                                        // action is cancelled and exposure compensation is reset
                                        // to index 0 before the new brightness is applied.
                                        setTouchAeControlSmaphoCameraModel(false);
                                        cameraControl.getCameraControl().cancelFocusAndMetering();
                                        cameraControl.getCameraControl().setExposureCompensationIndex(0);

                                        brightnessSetting((RemoteControlHelper.Brightness) commandValue);
                                    }
                                } else {
                                    if (isWiredMode) {
                                        int result = mCameraHelper.setModelValue(1090519040, 0);
                                        if (result != -1) {
                                            mCameraSetting.setTouchAe(SettingManager.CameraTouchAeControl.OFF);

                                            brightnessSetting((RemoteControlHelper.Brightness) commandValue);
                                        }
                                    } else {
                                        xaccma.setTouchAeControl(5000, SettingManager.CameraTouchAeControl.OFF, new Xaccma.ResultCallback() {
                                            @Override
                                            public void onResult(XaccmaResult xaccmaResult) {
                                                if (xaccmaResult == XaccmaResult.Success) {
                                                    mCameraSetting.setTouchAe(SettingManager.CameraTouchAeControl.OFF);

                                                    brightnessSetting((RemoteControlHelper.Brightness) commandValue);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                if (isSmaphoCameraMode) {
                                    if (cameraControl != null) {
                                        setTouchAeControlSmaphoCameraModel(false);
                                    }
                                }
                                brightnessSetting((RemoteControlHelper.Brightness) commandValue);
                            }
                        }
                        break;
                    }
                    case GAZE_CORRECTION: {
                        if (commandValue instanceof RemoteControlHelper.GazeCorrection) {
                            RemoteControlHelper.GazeCorrection setting = (RemoteControlHelper.GazeCorrection) commandValue;

                            // Yaw and pitch map to the stored horizontal and vertical gaze
                            // correction; stabilizer offsets are synced now only if the preview is
                            // visible.
                            mSettingManager.setGazeCorrection(SettingManager.GazeCorrection.Companion.fromYaw(setting.getYaw()));
                            mSettingManager.setGazeCorrectionVertical(SettingManager.GazeCorrectionVertical.Companion.fromPitch(setting.getPitch()));
                            if (isPreviewVisible) {
                                syncXStabilizerOffsetsIfNeeded();
                            }
                        }
                        break;
                    }
                    case EXECUTION: {
                        if (commandValue instanceof RemoteControlHelper.Execution) {
                            RemoteControlHelper.Execution setting = (RemoteControlHelper.Execution) commandValue;
                            switch (setting) {
                                case START_VIDEO_RECORD: {
                                    // Start and stop are guarded by isMovRecRunning, so a repeated
                                    // remote command does not start a second recording or stop an
                                    // idle one.
                                    if (!isMovRecRunning) {
                                        movieOnImageButton();
                                    }
                                    break;
                                }
                                case STOP_VIDEO_RECORD: {
                                    if (isMovRecRunning) {
                                        stopRecordingExecute();
                                    }
                                    break;
                                }
                                case TAKE_PICTURE: {
                                    takePicture();
                                    break;
                                }
                                case START_UPLOAD: {
                                    // Remote upload start persists the setting and creates the
                                    // service. It flags any one-touch upload as interrupted, then
                                    // triggers the remote start 3 s later on the main looper.
                                    if (!isAutoUpload) {
                                        mSettingManager.setAutoUpload(true);
                                        isAutoUpload = true;
                                        initAutoUploadService();
                                        UploadControlHelper.getInstance().checkOneTouchingUpload(UploadControlHelper.UploadState.INTERRUPTION);
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> UploadControlHelper.getInstance().handleOnRemoteCtrlAutoUploadStart(), 3000);
                                    }
                                    break;
                                }
                                case STOP_UPLOAD: {
                                    // Stopping drops the service reference after telling the
                                    // upload helper, so the path-change listener no longer uploads
                                    // finished files.
                                    if (isAutoUpload) {
                                        mSettingManager.setAutoUpload(false);
                                        UploadControlHelper.getInstance().handleOnRemoteCtrlAutoUploadStop();
                                        isAutoUpload = false;
                                        if (autoUploadService != null) {
                                            autoUploadService = null;
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case MOSAIC: {
                        if (commandValue instanceof RemoteControlHelper.MosaicSetting) {
                            RemoteControlHelper.MosaicSetting setting = (RemoteControlHelper.MosaicSetting) commandValue;
                            mSettingManager.setPrivacyMask(setting.getValid());
                            mSettingManager.setPrivacyMaskTarget(setting.getTarget());
                            // Mask style and size are stored only for the FACE target. The UI
                            // refresh and availability check run on the UI thread because this
                            // callback may come from elsewhere.
                            if (setting.getTarget() == SettingManager.PrivacyMaskTarget.FACE) {
                                mSettingManager.setFaceMaskStyle(setting.getStyle());
                                mSettingManager.setFaceMaskSize(setting.getSize());
                            }
                            runOnUiThread(() -> {
                                updatePrivacyMaskStatus(mSettingManager);
                                checkPrivacyMaskAvailable();
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onSetRemotePointerModePoint(@NonNull Point remotePoint, @NonNull ServerRequestJsonParser.RemotePointerSelect remotePointerSelect) {
                LogUtil.v("WebRtc:onSetRemotePointerModePoint", "remotePoint = " + remotePoint);
                final int PointX;
                final int PointY;
                // In smartphone-camera mode the point is mapped through ImageCoordinateMapper
                // against a 1080×1920 or 1920×1080 frame, depending on the portrait flag.
                if (isSmaphoCameraMode) {
                    final int previewWidth = isRemotePointerImagePortrait ? 1080 : 1920;
                    final int previewHeight = isRemotePointerImagePortrait ? 1920 : 1080;

                    Pair<Integer, Integer> pair = ImageCoordinateMapper.mapToOriginalImageCoordsForRemotePointer(
                            remotePoint.x, remotePoint.y, previewWidth, previewHeight);
                    PointX = pair.getFirst();
                    PointY = pair.getSecond();
                } else {
                    // Remote points use a 640-wide coordinate space, and both axes here scale by
                    // previewWidth / 640. For a 1920-wide preview, x = 320 gives 960, and outside
                    // the 480-high case y = 360 gives 1080.
                    PointX = remotePoint.x * LiveViewActivity.this.previewWidth / 640;
                    if (LiveViewActivity.this.previewHeight == 480) {
                        // 640x480: scale the height around the vertical center
                        PointY = (240) + (remotePoint.y - 240) * 3 / 4;
                    } else {
                        PointY = remotePoint.y * LiveViewActivity.this.previewWidth / 640;
                    }
                }
                isRemotePointerFreezeMode = true;
                ProcessedViewVisibility();
                binding.overlayView.setRemotePointerMode(isRemotePointerFreezeMode, PointX, PointY, remotePointerSelect.getSelect());
            }

            @Override
            public void onSetRemotePointerMode(boolean value) {
                LogUtil.i("WebRtc:RemotePointerMode", "mode = " + value);
                isRemotePointerFreezeMode = value;
                // QR mode resumes only when pointer mode ends and the QR setting is on, so QR
                // detection is off while a pointer is shown.
                isQrMode = !value && mSettingManager.isQrCodeMode().getValue();
                binding.overlayView.setRemotePointerMode(value, 0, 0, ServerRequestJsonParser.ColorSelect.YELLOW);
                // The overlay is always updated. The processed view and camera view visibility
                // change only when privacy masking is OFF and no timestamp is drawn, because in
                // those cases the processed view already owns the display.
                if (privacySettingsStatus != PrivacySettingsStatus.OFF) {
                    return;
                }
                binding.processedView.setRemotePointerMode(value);

                if (TimeStampUtil.isTimeStamp()) {
                    return;
                }
                runOnUiThread(() -> {
                    if (!isSmaphoCameraMode) {
                        // show CameraView/RTSPView
                        View cameraView = isWiredMode ? binding.cameraView : binding.rtspView;
                        // The wired camera view or the RTSP view is hidden while a pointer is
                        // shown, so the frozen processed frame is what is seen.
                        cameraView.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
                    }
                    ProcessedViewVisibility();

                    // when set Remote PointerMode to false, clear previous drawing (pointer)
                    if (!value && binding.processedView != null) {
                        binding.processedView.drawBlackBackground();
                    }
                });
            }

            @Override
            public void onReceiveSuperZoom(int magnification, int h_axis, int v_axis) {
                // A positive magnification stops mosaic tracking. The PTZ change is applied
                // locally only in smartphone-camera mode, with 640 as the reference width.
                if (mTrackManager != null && magnification > 0) {
                    mTrackManager.stop();
                }
                if (isSmaphoCameraMode) {
                    setPtzPhoneMode(magnification, h_axis, v_axis, 640);
                }
            }

            @Override
            public void onSetTouchAeControlPhoneCameraModel(boolean value) {
                setTouchAeControlSmaphoCameraModel(value);
            }

            @Override
            public void onGetLiveSupportConfigSucceed() {
                LogUtil.i("LiveViewActivity", "WebRtc:onGetLiveSupportConfigSucceed");
                WebRtc instance = WebRtc.Companion.getInstance();

                // select suitable video format
                SettingManager.LiveStreamingMaxResolution maxImageSize = mSettingManager.getLiveStreamingVideoResolution();
                // The requested live resolution is capped to the preview. For example, a 1920×1080
                // setting with a 1280×720 preview sends 1280×720; when the setting is smaller, it
                // is kept.
                int maxImageWidth = maxImageSize.width();
                int maxImageHeight = maxImageSize.height();
                int maxFps = mSettingManager.getLiveStreamingVideoFps().value();
                if (maxImageWidth > previewWidth) {
                    maxImageWidth = previewWidth;
                    maxImageHeight = previewHeight;
                }
                WebRtc.VideoFormat videoFormat = new WebRtc.VideoFormat(maxImageWidth, maxImageHeight, maxFps);

                WebRtc.Companion.getInstance().setMaxBitRate(mSettingManager.getLiveStreamingVideoBitRate());
                hideTabs();
                // Auto-start with the app setting enabled switches on reconnect mode and the
                // elapsed timer before connect, so connect receives the reconnect flag.
                if (isWebRtcAutoStart && isWebRtcAppSettingAvailable) {
                    isReconActive = true;
                    startWebRtcElapsedTimer();
                }
                instance.connect(mActivity, videoFormat, isReconActive);

                // The connecting dialog is shown only for user-started sessions that are not yet
                // connected; the inner runOnUiThread only queues the show again.
                runOnUiThread(() -> {
                    WebRtc.Status webRtcStatus = GetWebRtcStatus();
                    if (!isReconTimer && webRtcStatus != WebRtc.Status.Connected) {
                        runOnUiThread(connectingDialog::show);
                    }
                });
            }

            @Override
            public void onStatusChanged(WebRtc.Status status) {
                mWebRtcStatus = status;

                switch (status) {
                    case Authorized: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onStatusChanged Authorize");

                        // Live-and-VOD takes priority over WebRTC in every status branch, so only
                        // one mode's UI is updated for a given status.
                        if (checkLiveAndVodAvailable()) {
                            setDisplayWebrtcControl("LiveAndVod Authorized");
                            updateAwsStatus();
                            runOnUiThread(()->binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected));
                        } else if (checkWebRtcAvailable()) {
                            setDisplayWebrtcControl("WebRtc Authorized");
                            // In WebRTC auto-start mode, authorization alone starts the connection
                            // with a capped format, without a user click.
                            if (isWebRtcAutoStart && isWebRtcAppSettingAvailable) {
                                isReconActive = true;
                                WebRtc instance = WebRtc.Companion.getInstance();

                                // select suitable video format
                                SettingManager.LiveStreamingMaxResolution maxImageSize = mSettingManager.getLiveStreamingVideoResolution();
                                int maxImageWidth = maxImageSize.width();
                                int maxImageHeight = maxImageSize.height();
                                int maxFps = mSettingManager.getLiveStreamingVideoFps().value();
                                if (maxImageWidth > previewWidth) {
                                    maxImageWidth = previewWidth;
                                    maxImageHeight = previewHeight;
                                }
                                WebRtc.VideoFormat videoFormat = new WebRtc.VideoFormat(maxImageWidth, maxImageHeight, maxFps);

                                instance.connect(mActivity, videoFormat, isReconActive);
                            }
                        }
                        break;
                    }
                    case Unauthorized: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onStatusChanged Unauthorized");
                        if (checkLiveAndVodAvailable()) {
                            setDisplayWebrtcControl("LiveAndVod Unauthorized");
                        } else if (checkWebRtcAvailable()) {
                            setDisplayWebrtcControl("WebRtc Unauthorized");
                        }
                        // Unauthorized also runs the disconnect handling below
                    }
                    case Disconnected: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onStatusChanged Disconnected");
                        if (checkLiveAndVodAvailable()) {
                            setDisplayWebrtcControl("LiveAndVod Disconnected");
                            // A direct notification is raised only if the session was connected
                            // and the activity is paused, so the user learns of the drop while
                            // away.
                            if (isLiveAndVodConnect && isOnPause) {
                                dispDirectNotify(CallNotificationHelper.Status.VODError);
                            }
                        } else if (checkWebRtcAvailable()) {
                            setDisplayWebrtcControl("WebRtc Disconnected");
                            if (isWebRtcConnect && isOnPause) {
                                dispDirectNotify(CallNotificationHelper.Status.WebRtcError);
                            }
                        }
                        if (checkLiveAndVodAvailable()) {
                            runOnUiThread(() -> {
                                binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected);
                                setLiveIcon(R.drawable.ic_live_on, View.VISIBLE);
                                binding.awsGroup.setVisibility(View.INVISIBLE);
                            });
                            isLiveAndVodConnect = false;
                        } else if (checkWebRtcAvailable()) {
                            runOnUiThread(() -> binding.webrtcCtlBtn.setBackgroundResource(mWebrtcBtnBackground[0]));
                        }
                        // common disconnect logic
                        isWebRtcConnect = false;
                        runOnUiThread(() -> clearCallingElapsedTimer());
                        // If the user left the preview while a session was live, the gesture layer
                        // may still think it is in preview; when that session drops, the buttons
                        // are hidden, tabs return and the preview state is cleared.
                        if (!isPreview && mGestureLayer.getPreviewState()) { //Case leave from preview screen and disconnected by timeup
                            mGestureLayer.setPreviewState(false);
                            hideButton();
                            showTabs();
                            isBtnDsp = false;
                            mGestureLayer.setBtnDSP(false);
                        }
                        break;
                    }
                    case Connecting: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onStatusChanged Connecting"
                                + " webRtcMenuVisibility isWebRtcMenuShow : " + isWebRtcMenuShow
                                + ", isWebRtcAvailable : " + isWebRtcAvailable
                                + ", isLiveAndVodMenuShow : " + isLiveAndVodMenuShow
                                + ", isLiveAndVodAvailable : " + isLiveAndVodAvailable);

                        if (checkLiveAndVodAvailable()) {
                            runOnUiThread(()-> {
                                binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected);
                                binding.awsGroup.setVisibility(View.INVISIBLE);
                            });
                            isLiveAndVodConnect = true;
                            setDisplayWebrtcControl("LiveAndVod connecting");
                        } else if (checkWebRtcAvailable()) {
                            runOnUiThread(()-> {
                                binding.webrtcCtlBtn.setBackgroundResource(mWebrtcBtnBackground[2]);
                            if (binding.ibuttonLock.getVisibility() == View.VISIBLE) {
                                if (XacApplication.isSimpleMode) {
                                    binding.webRtcGroup.setVisibility(View.VISIBLE);
                                } else {
                                    binding.webRtcGroup.setVisibility(View.INVISIBLE);
                                    showView(binding.webrtcMenuBtnStyle2, binding.webrtcCtlBtn);
                                }
                            }
                            });
                            setDisplayWebrtcControl("WebRtc connecting");
                            // Reaching Connecting in reconnect mode clears any pending timer, arms
                            // a 420000 ms (seven minute) timer and resets the retry count, so a
                            // later error starts from 1 s retries again.
                            if (isReconActive) {
                                isReconTimer = false;
                                clearReconnectTimer();
                                // It is Timer for reconnection function
                                setReconnectTimer(420000);
                                webRetryCount = 0;
                            }
                            isWebRtcConnect = true;

                            runOnUiThread(()->binding.progressWebRtc.setVisibility(View.INVISIBLE));
                        }
                        runOnUiThread(() -> {
                            clearCallingElapsedTimer();
                            connectingDialog.dismiss();
                        });
                        break;
                    }
                    case Connected: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onStatusChanged Connected"
                                        + " webRtcMenuVisibility isWebRtcMenuShow : " + isWebRtcMenuShow
                                        + ", isWebRtcAvailable : " + isWebRtcAvailable
                                        + ", isLiveAndVodMenuShow : " + isLiveAndVodMenuShow
                                        + ", isLiveAndVodAvailable : " + isLiveAndVodAvailable);

                        LogUtil.i("LiveViewActivity", "    micBtn:" + binding.micBtn.isChecked()
                                + ", videoBtn:" + binding.videoBtn.isChecked()
                                + ", speakerBtn:" + binding.speakerBtn.getState().ordinal());
                        if (checkLiveAndVodAvailable()) {
                            runOnUiThread(() -> {
                                binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_connected);
                                binding.webRtcGroup.setVisibility(View.INVISIBLE);
                                binding.awsGroup.setVisibility(View.VISIBLE);
                                setLiveIcon(R.drawable.ic_live_on_ok, View.VISIBLE);
                                connectingDialog.dismiss();
                            });
                            isLiveAndVodConnect = true;

                            setDisplayWebrtcControl("LiveAndVod connected");
                        } else if (checkWebRtcAvailable()) {
                            runOnUiThread(() -> {
                                binding.webrtcCtlBtn.setBackgroundResource(mWebrtcBtnBackground[1]);
                                connectingDialog.dismiss();
                            });
                            // Reaching Connected cancels the reconnect timer.
                            // setCloudCameraSetting then sends the camera settings for the new
                            // WebRTC session, and the elapsed timer starts in both modes.
                            if (isReconActive) {
                                clearReconnectTimer();
                            }
                            isWebRtcConnect = true;
                            setCloudCameraSetting();
                        }
                        startCallingElapsedTimer();
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onError(WebRtc.ErrorDetail error) {
                switch (error) {
                    case InitializationError:
                    // Initialization and authorization errors share one path. It checks the
                    // availability fields instead of the check methods, hides the live icon, shows
                    // a toast for the active mode and resets its connected flag.
                    case AuthorizationError: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onError " + error.name());
                        if (isLiveAndVodAvailable) {
                            setDisplayWebrtcControl("LiveAndVod Authorization Error");
                        } else if (isWebRtcAvailable) {
                            setDisplayWebrtcControl("WebRtc Authorization Error");
                        }
                        runOnUiThread(() -> {
                            updateAwsStatus();
                            setLiveIcon(R.drawable.ic_live_on, View.INVISIBLE);
                            if (binding.ibuttonLock.getVisibility() != View.VISIBLE) {
                                binding.webrtcCtlBtn.setVisibility(View.INVISIBLE);
                            }
                            connectingDialog.dismiss();
                            stopWebRtcElapsedTimer();
                        });
                        if (isLiveAndVodAvailable) {
                            runOnUiThread(() -> {
                                Toast.makeText(appContext, getString(R.string.liveview_dialog_msg_liveandvod_enabled), Toast.LENGTH_SHORT).show();
                                binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected);
                                setLiveIcon(R.drawable.ic_live_on, View.VISIBLE);
                                binding.awsGroup.setVisibility(View.INVISIBLE);
                            });
                            isLiveAndVodConnect = false;
                        } else if (isWebRtcAvailable) {
                            runOnUiThread(() -> {
                                Toast.makeText(appContext, getString(R.string.liveview_dialog_msg_live_enabled), Toast.LENGTH_SHORT).show();
                                binding.webrtcCtlBtn.setBackgroundResource(mWebrtcBtnBackground[0]);
                                setLiveIcon(R.drawable.ic_live_on, View.INVISIBLE);
                            });
                            isWebRtcConnect = false;
                        }
                        break;
                    }
                    case AuthorizationEnd: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onError AuthorizationEnd");
                        break;
                    }
                    case IllegalSequence: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onError IllegalSequence");
                        if (isLiveAndVodAvailable) {
                            setDisplayWebrtcControl("LiveAndVod Illegal Sequence");
                        } else if (isWebRtcAvailable) {
                            setDisplayWebrtcControl("WebRtc Illegal Sequence");
                            // In WebRTC mode this error throws unless reconnect mode is active;
                            // the throw skips the flag resets at the end of onError.
                            if (!isReconActive) {
                                throw new UnsupportedOperationException("Invalid sequence error");
                            }
                        }
                        stopWebRtcElapsedTimer();
                        break;
                    }
                    case SignalingError: {
                        LogUtil.i("LiveViewActivity", "WebRtc:onError SignalingError");
                        if (isLiveAndVodAvailable) {
                            setDisplayWebrtcControl("LiveAndVod Signalling Error");
                        } else if (isWebRtcAvailable) {
                            setDisplayWebrtcControl("WebRtc Signalling Error");

                            // Outside reconnect mode a signalling error ends the attempt with a
                            // toast. In reconnect mode it retries: with the count incremented
                            // first, attempts 1 and 2 wait 1 s and attempt 3 onward wait 20 s.
                            if (!isReconActive) {
                                runOnUiThread(() -> {
                                    Toast.makeText(appContext, getString(R.string.liveview_dialog_msg_live_connection_error), Toast.LENGTH_SHORT).show();
                                    connectingDialog.dismiss();
                                });
                                stopWebRtcElapsedTimer();
                                break;
                            }
                            if (++webRetryCount < 3) {
                                setReconnectTimer(1000);
                            } else {
                                setReconnectTimer(20000);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Every handled error, including AuthorizationEnd, clears both authorizing flags
                // so a new authorization can start.
                isWebRtcAuthorizing = false;
                isLiveAndVodAuthorizing = false;
            }

            @Override
            public void onIceStateChange(PeerConnection.IceConnectionState state) {
                LogUtil.i("LiveViewActivity", "WebRtc:onIceStateChange state = " + state.ordinal());
                mWebRtcIceState = state;
                // Connected is derived from two separate callbacks: ICE must be CONNECTED while
                // signalling is STABLE. This path fires Connected only if the status is not
                // Connected already.
                if ((mWebRtcIceState == PeerConnection.IceConnectionState.CONNECTED) &&
                        (mWebRtcIceSigState == PeerConnection.SignalingState.STABLE)) {
                    isReconStartRequest = true;
                    if (mWebRtcStatus != WebRtc.Status.Connected) {
                        onStatusChanged(WebRtc.Status.Connected);
                    }
                } else if ((mWebRtcIceState == PeerConnection.IceConnectionState.FAILED) &&
                        (mWebRtcIceSigState == PeerConnection.SignalingState.STABLE)) {
                    if (isReconActive && isReconStartRequest) {
                        clearReconnectTimer();
                        setReconnectTimer(1000);
                        isReconStartRequest = false;
                    }
                }
            }

            @Override
            public void onSignalingStateChange(PeerConnection.SignalingState state) {
                LogUtil.i("LiveViewActivity", "WebRtc:onSignalingStateChange state = " + state.ordinal());
                mWebRtcIceSigState = state;
                // Unlike the ICE path, this fires Connected without checking the current status,
                // so the Connected handling runs again whenever signalling changes while ICE stays
                // connected.
                if ((mWebRtcIceState == PeerConnection.IceConnectionState.CONNECTED) &&
                        (mWebRtcIceSigState == PeerConnection.SignalingState.STABLE)) {
                    onStatusChanged(WebRtc.Status.Connected);
                }
            }
        };



        // The call button acts on the current WebRtc status: Disconnected starts authorization or
        // the live-support config check, Unauthorized re-authorizes, Authorized connects, and
        // Connecting or Connected asks before disconnecting.
        binding.webrtcCtlBtn.setOnClickListener(v -> {

            LogUtil.i("LiveViewActivity", "webrtcCtlBtn clicked!");
            if (binding.ibuttonLock.getVisibility() == View.VISIBLE) {
                v.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bounce_animation_image_button));
            }

            // With no network connection and no live session in either mode, only an error toast
            // is shown; the disconnect path stays reachable while a session exists even if the
            // network has dropped.
            if (!isConnected && !isWebRtcConnect && !isLiveAndVodConnect) {
                runOnUiThread(() -> Toast.makeText(appContext, getString(R.string.liveview_dialog_msg_live_connection_error), Toast.LENGTH_SHORT).show());
            } else {
                WebRtc instance = WebRtc.Companion.getInstance();

                // select suitable video format
                SettingManager.LiveStreamingMaxResolution maxImageSize = mSettingManager.getLiveStreamingVideoResolution();
                int maxImageWidth = maxImageSize.width();
                int maxImageHeight = maxImageSize.height();
                int maxFps = mSettingManager.getLiveStreamingVideoFps().value();
                if (maxImageWidth > previewWidth) {
                    maxImageWidth = previewWidth;
                    maxImageHeight = previewHeight;
                }
                WebRtc.VideoFormat videoFormat = new WebRtc.VideoFormat(maxImageWidth, maxImageHeight, maxFps);

                WebRtc.Companion.getInstance().setMaxBitRate(mSettingManager.getLiveStreamingVideoBitRate());

                switch (instance.getStatus()) {
                    case Disconnected: {
                        LogUtil.i("LiveViewActivity", "SetClickListener Disconnected"
                                + " webRtcMenuVisibility isWebRtcMenuShow : " + isWebRtcMenuShow
                                + ", isWebRtcAvailable : " + isWebRtcAvailable
                                + ", isLiveAndVodMenuShow : " + isLiveAndVodMenuShow
                                + ", isLiveAndVodAvailable : " + isLiveAndVodAvailable);

                        if (checkLiveAndVodAvailable()) {
                            binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected);
                            setLiveIcon(R.drawable.ic_live_on, View.VISIBLE);
                            binding.awsGroup.setVisibility(View.INVISIBLE);
                            webRtcAuth();
                            // Live-and-VOD needs authorization first; connect and kvsConnect run
                            // 500 ms later on the main looper, and both use the capped format.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                instance.connect(mActivity, videoFormat, false);
                                kvsConnect(mActivity, videoFormat);
                            }, 500L);
                        } else if (checkWebRtcAvailable()) {
                            // WebRTC connects in two steps: this call fetches the live-support
                            // config, and onGetLiveSupportConfigSucceed then performs the connect.
                            instance.checkLiveSupportConfig(LiveViewActivity.this, mSerial, webRtcListener);
                        }

                        break;
                    }
                    case Unauthorized: {
                        LogUtil.i("LiveViewActivity", "SetClickListener Unauthorized, start webRtcAuth()");
                        webRtcAuth();
                        break;
                    }
                    case Authorized: {
                        LogUtil.i("LiveViewActivity", "SetClickListener Authorized"
                                + " webRtcMenuVisibility isWebRtcMenuShow : " + isWebRtcMenuShow
                                + ", isWebRtcAvailable : " + isWebRtcAvailable
                                + ", isLiveAndVodMenuShow : " + isLiveAndVodMenuShow
                                + ", isLiveAndVodAvailable : " + isLiveAndVodAvailable);
                        hideTabs();

                        if (checkWebRtcAvailable()) {
                            if (!isReconTimer) {
                                runOnUiThread(connectingDialog::show);
                            }
                            if (isWebRtcAutoStart && isWebRtcAppSettingAvailable) {
                                isReconActive = true;
                            }
                            instance.connect(mActivity, videoFormat, isReconActive);
                        } else if (checkLiveAndVodAvailable()) {
                            binding.webrtcCtlBtn.setBackgroundResource(R.drawable.ic_liveandvod_disconnected);
                            setLiveIcon(R.drawable.ic_live_on, View.VISIBLE);
                            binding.awsGroup.setVisibility(View.INVISIBLE);
                            kvsConnect(mActivity, videoFormat);
                        }
                        break;
                    }
                    case Connecting:
                    case Connected: {
                        LogUtil.i("LiveViewActivity", "SetClickListener Connect"
                                + " webRtcMenuVisibility isWebRtcMenuShow : " + isWebRtcMenuShow
                                + ", isWebRtcAvailable : " + isWebRtcAvailable
                                + ", isLiveAndVodMenuShow : " + isLiveAndVodMenuShow
                                + ", isLiveAndVodAvailable : " + isLiveAndVodAvailable
                        );

                        // While paused there is no dialog; the session for the active mode is
                        // disconnected at once.
                        if (isOnPause) {
                            if (isLiveAndVodAvailable) {
                                kvsDisconnect(instance);
                            } else if (isWebRtcAvailable) {
                                webRtcDisconnectCommunication(instance);
                            }
                            break;
                        }
                        runOnUiThread(() -> {
                            ConfirmDialog confirmDisconnect = ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_liveviewsupport_end), "OK", "Cancel");
                            confirmDisconnect.setClickListener(status -> {
                                if (status == ConfirmDialog.ConfirmStatus.OK) {
                                    if (isLiveAndVodAvailable) {
                                        kvsDisconnect(instance);
                                    } else if (isWebRtcAvailable) {
                                        webRtcDisconnectCommunication(instance);
                                        isReconActive = false;
                                        isDisconnectOnWebRtc = false;
                                        stopWebRtcElapsedTimer();
                                    }
                                }
                            });
                            confirmDisconnect.show(getSupportFragmentManager(), "DisconnectFragment");
                        });
                        break;
                    }
                    default:
                        break;
                }

                // The counter listener is set again on every click; any state change of the
                // calling counter disconnects the session.
                binding.callingCounter.setStateChangeListener(state -> {
                    instance.disconnect();
                });
            }

            if (mCurrentControlStyle.isAutoHide()) {
                initVisibleTimer();
            }
        });

        // Video Insert
        binding.rtmpCtlBtn.setOnClickListener(v -> {
            LogUtil.i("LiveViewActivity", "rtmpCtlBtn clicked!");

            if (!isConnected || !isRtmpStreamingAvailable) {
                runOnUiThread(() -> Toast.makeText(appContext, getString(R.string.liveview_dialog_msg_live_connection_error), Toast.LENGTH_SHORT).show());
            }

            // When streaming, the stop dialog tears down in order on mic-less models: silent audio
            // thread (flag cleared, interrupted, joined), microphone, video encoder, audio
            // encoder, then the RTMP client. Models with a built-in mic disconnect first and then
            // stop both encoders.
            if (rtmpClient.isStreaming()) {
                ConfirmDialog confirmRtmpEnd = ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_rtmp_end),
                        "OK", "Cancel", null, null, ConfirmDialog.DialogType.TWO_OPTIONS);
                confirmRtmpEnd.setClickListener(status -> {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        if (CameraConfigManager.isMicNotBuiltIn(mModelName)) {
                            if (silentAudioThread != null) {

                                isSilentAudioRunning = false;
                                silentAudioThread.interrupt();
                                try {
                                    silentAudioThread.join();
                                } catch (InterruptedException e) {
                                }

                                silentAudioThread = null;
                            }
                            if (microphoneManager != null && microphoneManager.isRunning()) {
                                microphoneManager.stop();
                            }
                            if (videoEncoder != null) {
                                videoEncoder.stop();
                            }
                            if (audioEncoder != null) {
                                audioEncoder.stop();
                            }
                            rtmpClient.disconnect();
                        } else {
                            rtmpClient.disconnect();
                            videoEncoder.stop();
                            audioEncoder.stop();
                        }
                    }
                });
                confirmRtmpEnd.show(getSupportFragmentManager(), "confirmRtmpStop");
            } else {
                String rtmpStreamUrl = mSettingManager.getRtmpStreamUrl();
                String rtmpKey = mSettingManager.getRtmpStreamKey();

                // Streaming starts only when both URL and key are non-blank; the target is URL +
                // "/" + key.
                if (!(rtmpStreamUrl.isBlank() || rtmpKey.isBlank())) {
                    String streamUrl = rtmpStreamUrl + "/" + rtmpKey;
                    // Bitrate follows the preview size: 1080p in either orientation gets 4 × 1024
                    // × 1024 = 4,194,304 bps, 720p gets 2,097,152, and any other size keeps
                    // 1,048,576.
                    int bitRate = 1024 * 1024;
                    if (previewWidth == 1920 && previewHeight == 1080) {
                        bitRate = 1024 * 1024 * 4;
                    } else if (previewWidth == 1080 && previewHeight == 1920) {
                        bitRate = 1024 * 1024 * 4;
                    } else if (previewWidth == 1280 && previewHeight == 720) {
                        bitRate = 1024 * 1024 * 2;
                    } else if (previewWidth == 720 && previewHeight == 1280) {
                        bitRate = 1024 * 1024 * 2;
                    }
                    // Devices whose model name contains "Pixel" use surface input for the video
                    // encoder; all others use YUV420 semi-planar buffers.
                    FormatVideoEncoder formatVideo = Build.MODEL.contains("Pixel") ? FormatVideoEncoder.SURFACE : FormatVideoEncoder.YUV420SEMIPLANAR;

                    if (CameraConfigManager.isMicNotBuiltIn(mModelName)) {
                        // Mic-less
                        videoEncoder.prepareVideoEncoder(previewWidth, previewHeight, 30,
                                bitRate, 2, 2, formatVideo);
                        videoEncoder.start();
                        // Mic-less models replace the shared audio encoder with a 192000 bps, 44.1
                        // kHz one. If preparing it fails, the click returns with the video encoder
                        // already started and no RTMP connection made.
                        audioEncoder = new AudioEncoder(getAacData);
                        if (!audioEncoder.prepareAudioEncoder(192000, 44100, false, 1024 * 16)) {
                            return;
                        }
                        if (micSetting == MicSettings.MIC_ON.ordinal()) {
                            microphoneManager = new MicrophoneManager(audioEncoder);
                            microphoneManager.createMicrophone(1, 44100, false, false, false);
                            microphoneManager.start();
                        } else {
                            // Without a mic, a thread feeds 1024-byte blank PCM frames stamped in
                            // microseconds every 10 ms, so the AAC track keeps a steady timeline;
                            // clearing the flag or an interrupt ends the loop.
                            isSilentAudioRunning = true;
                            // Silent Audio
                            silentAudioThread = new Thread(() -> {
                                BlankAudioData silentAudio = new BlankAudioData(1024);
                                byte[] silentBuffer = silentAudio.getData();
                                while (isSilentAudioRunning) {
                                    audioEncoder.inputPCMData(new Frame(silentBuffer, 0, 1024, (System.nanoTime() / 1000)));
                                    try {
                                        Thread.sleep(10); // rough sync interval (e.g. 1024 sample = 23ms)
                                    } catch (InterruptedException e) {
                                        break;
                                    }
                                }
                            });
                            silentAudioThread.start();
                        }
                    } else {
                        // with Mic
                        videoEncoder.prepareVideoEncoder(previewWidth, previewHeight, 30,
                                bitRate, 0, 1, formatVideo);
                        videoEncoder.start();
                        // With a built-in mic, the existing audio encoder is prepared at 1024 ×
                        // 256 = 262,144 bps and 48 kHz, and camera audio is fed to it through the
                        // audio capture listener.
                        audioEncoder.prepareAudioEncoder(1024 * 256, 48000, false, 26880);
                    }
                    audioEncoder.start();
                    rtmpClient.connect(streamUrl);
                    setDisplayWebrtcControl("Rtmp Request Connect");
                    hideTabs();
                }
            }
            if (mCurrentControlStyle.isAutoHide()) {
                initVisibleTimer();
            }
        });
        String versionName = AppCameraUpdateUtil.INSTANCE.getVersionName(LiveViewActivity.this);

        informationNotifyViewModel = new ViewModelProvider(LiveViewActivity.this, new InformationNotifyViewModelFactory(XacApplication.informationRepository)).get(InformationNotifyViewModel.class);

        // When an information item arrives and automatic update is allowed (auto update on, and
        // either Wi-Fi is not required or Wi-Fi is connected), the app update confirmation opens
        // directly; otherwise a one-button dialog shows the title and message and OK leads to the
        // update page.
        Observer<InformationNotifyItem> showDialogObserver = informationItem -> {
            if (informationItem == null) {
                return;
            }
            runOnUiThread(() -> {
                if (Objects.equals("L30", "MDM")){
                    return;
                }

                if (mSettingManager.isAutoFwUpdate()
                        && (!mSettingManager.isAutoFwUpdateWifi() || networkMonitor.isWifiConnected(LiveViewActivity.this))) {

                    showAppUpdateConfirmDialog();

                } else {
                    ConfirmDialog confirmAppUpdate = ConfirmDialog.Companion.create(
                            (informationItem.getTitle() + "\n" + informationItem.getMessage()),
                            "OK", null, null, null, ConfirmDialog.DialogType.ONE_OPTION);

                    confirmAppUpdate.setClickListener(status -> {
                        if (status == ConfirmDialog.ConfirmStatus.OK) {
                            AppCameraUpdateUtil.INSTANCE.goToAppUpdateInduction(LiveViewActivity.this);
                        }
                    });
                    confirmAppUpdate.show(getSupportFragmentManager(), "information Fragment");
                }
            });
        };
        informationNotifyViewModel.getShowDialog().observe(LiveViewActivity.this, showDialogObserver);

        informationNotifyViewModel.updateInfoFromNetworkFirst(LiveViewActivity.this, versionName);

        // Any update-message change re-runs the orientation layout, which includes the update
        // text; errors from that layout pass are ignored.
        Observer<InformationNotifyRepository.InfoUpdate> tapUpdateObserver = infoUpdate -> {
            try {
                runOnUiThread(() -> updateLayoutForOrientation(getResources().getConfiguration().orientation));
            } catch (Exception e) {
                //no process
            }
        };

        informationNotifyViewModel.getUpdateMessage().observe(LiveViewActivity.this, tapUpdateObserver);

        firmwareUpdateViewModel = new ViewModelProvider(LiveViewActivity.this, new FirmwareUpdateViewModelFactory()).get(FirmwareUpdateViewModel.class);

        // Cancelling the progress dialog cancels the ViewModel procedure and also runs the
        // camera-side cancel handling.
        firmwareUpdateProgressDialog = new CustamProgressDialog(LiveViewActivity.this, v -> {
            firmwareUpdateViewModel.cancel();
            AppCameraUpdateUtil.INSTANCE.cameraFwUpdateCancel(LiveViewActivity.this, getSupportFragmentManager());
        });

        // Each progress ratio updates both the dialog and the streamer, so remote viewers see the
        // same firmware progress.
        Observer<Double> progressObserver = progressRatio -> {
            if (progressRatio == null) {
                return;
            }

            firmwareUpdateProgressDialog.changeProgress(progressRatio);
            firmwareUpdatingStreamer.update(progressRatio);
        };
        firmwareUpdateViewModel.getProgress().observe(LiveViewActivity.this, progressObserver);

        Observer<FirmwareUpdateProcedure.Status> statusObserver = newState -> {
            if (newState == null) {
                return;
            }

            runOnUiThread(() -> {
                // Start closes any open confirmation and shows progress. Download stops RTSP on
                // wireless cameras, and Update disables cancelling. Canceled or Finish hides the
                // dialog and ends streaming; only wireless cameras then restart the app.
                switch (newState) {
                    case Start:
                        if (confirmCameraUpdate != null && confirmCameraUpdate.isAdded()) {
                            confirmCameraUpdate.dismiss();
                        }

                        firmwareUpdateProgressDialog.firmwareUpdatingDialogShow();
                        firmwareUpdatingStreamer.start();
                        break;

                    case Download:
                        if (!isWiredMode) {
                            binding.rtspView.stop();
                        }
                        break;

                    case Update:
                        firmwareUpdateProgressDialog.grayedOutCancelButton(true);
                        break;
                    case Canceled:
                    case Finish:
                        firmwareUpdateProgressDialog.hide();

                        firmwareUpdatingStreamer.finish();

                        if (isWiredMode) {
                            break;
                        }
                        restartApp();
                        break;
                    default:
                        break;
                }
            });
        };
        firmwareUpdateViewModel.getStatus().observe(LiveViewActivity.this, statusObserver);

        Observer<FirmwareUpdateProcedure.Reason> reasonObserver = reason -> {
            if (reason == null) {
                return;
            }

            // The result reason always opens the finish dialog; its close callback does nothing.
            AppCameraUpdateUtil.INSTANCE.showFwUpdateFinishDialog(LiveViewActivity.this, getSupportFragmentManager(), reason, status -> {});
        };
        firmwareUpdateViewModel.getResultReason().observe(LiveViewActivity.this,reasonObserver);

        binding.updateText.setOnClickListener(v -> {
            InformationNotifyRepository.InfoUpdate infoUpdate = informationNotifyViewModel.updateMessageStr();
            if (infoUpdate == null) {
                return;
            }

            switch (infoUpdate) {
                case APP:
                    showAppUpdateConfirmDialog();
                    break;
                case CAMERA:
                case APP_CAMERA:
                    // Firmware updates from this text are skipped for models whose name starts
                    // with the prefix checked here. A WIRED_ONLY model over Wi-Fi gets an
                    // explanation dialog instead of an update.
                    if (mModelName.startsWith("CX-WE500")) {
                        return;
                    }

                    CameraConfigManager.Companion.UpdateState updateState =
                            CameraConfigManager.checkSupportFwUpdate(mModelName, mFW_version);

                    if (updateState == CameraConfigManager.Companion.UpdateState.WIRED_ONLY && !isWiredMode) {
                        AppCameraUpdateUtil.INSTANCE.showWifiUpdateNotAllowedDialog(LiveViewActivity.this, getSupportFragmentManager());
                        return;
                    }

                    // After confirmation the cancel button is hidden before the exclusive update
                    // starts, so the update cannot be cancelled from the progress dialog.
                    AppCameraUpdateUtil.INSTANCE.showFwUpdateTapedDialog(LiveViewActivity.this, getSupportFragmentManager(),
                            status -> {
                                if (status == ConfirmDialog.ConfirmStatus.OK) {
                                    if (firmwareUpdateProgressDialog != null) {
                                        firmwareUpdateProgressDialog.hideCancelBtn();
                                    }
                                    startExclusiveFwUpdate();
                                }
                            });
                    break;
                default:
                    break;
            }
        });

        // The channel name from the launch intent is stored after recreation, after an app
        // restart, or when auto-connect is off.
        if (savedInstanceState != null || isRestartAppCalled() || !isStartAutoWebRtcConnect()) {
            setLiveSupportChannelName(getIntent());
        }

        // Xaccma talks to the camera's CGI endpoint over the network. If the URL cannot be built,
        // xaccma stays null and only the error is logged.
        String xaccma_cgi_url = "http://192.168.1.1:50300/xaccma.cgi";
        try {
            xaccma = new Xaccma(new URL(xaccma_cgi_url));
        } catch (MalformedURLException e) {
            LogUtil.e("LiveViewActivity", e);
        }

        // Battery icon
        cameraBatteryViewModel = new CameraBatteryViewModel(xaccma);
        Observer<CameraBatteryStatus> batteryObserver = status -> binding.cameraBattery.setImageResource(status.batteryImageResourceId());
        cameraBatteryViewModel.getCameraBattery().observe(LiveViewActivity.this, batteryObserver);

        if (Objects.equals("V2_L30", "V2_MDM")) {
            smartBatteryViewModel = new SmartBatteryViewModel(appContext);
            Observer<SmartBatteryStatus> smartBatteryObserver = status -> binding.smartBattery.setImageResource(status.batteryImageResourceId());
            smartBatteryViewModel.getSmartBattery().observe(LiveViewActivity.this, smartBatteryObserver);

            Observer<Integer> batteryLevelObserver = integer -> {
                runOnUiThread(() -> {
                    int batteryLevel = integer;
                    // Levels above 100 have 100 subtracted before display; for example, 150 shows
                    // as 50%.
                    if(integer > 100){
                        batteryLevel = batteryLevel - 100;
                    }
                    binding.smartBatteryNum.setText(batteryLevel + "%"); });
            };
            smartBatteryViewModel.getBatteryLevel().observe(LiveViewActivity.this, batteryLevelObserver);
        }

        cameraListViewModel = new ViewModelProvider(LiveViewActivity.this, new CameraListViewModelFactory()).get(CameraListViewModel.class);
        // A successful list is stored as comma-joined serials in encrypted storage, and an empty
        // list leaves the stored value unchanged. The pending push channel is then handled once.
        Observer<CameraListResult> getCameraListObserver = getCameraListResult -> {
            if (getCameraListResult.getSuccess() != null) {
                ArrayList<String> serialList = new ArrayList<>();
                for (CameraItem cameraItem : getCameraListResult.getSuccess().getCameraList().getItems()) {
                    serialList.add(cameraItem.getCamera_serial());
                }
                if (!serialList.isEmpty()) {
                    String serials = TextUtils.join(",", serialList);
                    SharedPreferences cameraListShared = EncryptedSharedManager.Companion.create(getApplicationContext());
                    SharedPreferences.Editor editor = cameraListShared.edit();
                    editor.putString("cameraList", serials);
                    editor.apply();
                }
            }
            if (mLiveSupportChannelName == null) {
                return;
            }

            if (isWebRtcConnect || isLiveAndVodConnect) {
                mLiveSupportChannelName = null;
                return;
            }

            // The serial is taken from the channel name and the pending name cleared before
            // matching. A matching camera shows its name followed by ":"; a failed list request
            // shows the serial with an empty name.
            String serialNum = WebRtcPushNotificationInfo.INSTANCE.getSerialStr(mLiveSupportChannelName);
            mLiveSupportChannelName = null;

            if (getCameraListResult.getSuccess() != null) {
                getCameraListResult.getSuccess().getCameraList().getItems().forEach(cameraItem -> {
                    if (cameraItem.getCamera_serial().equals(serialNum)) {
                        String name = cameraItem.getName();
                        if (!name.isEmpty()) {
                            name = name + ":";
                        }
                        showToastPushNotificationCameraInfo(name, serialNum);
                    }
                });
            } else {
                showToastPushNotificationCameraInfo("", serialNum);
            }
        };
        cameraListViewModel.getCameraListResult().observe(LiveViewActivity.this, getCameraListObserver);

        // AWS
        userInformationViewModel = new ViewModelProvider(LiveViewActivity.this, new UserInformationViewModelFactory()).get(UserInformationViewModel.class);
        // A second observer on the same ViewModel: every result also reapplies the organization ID
        // and RTMP permission, as the earlier observer does on success.
        Observer<UserInformationResult> userInfoObserver = userInformationResult -> {
            if (userInformationResult.getSuccess() != null) {
                XacApplication.userAgentInfo.setOrganizationID(Integer.toString(userInformationResult.getSuccess().getOrganization_id()));
                Rtmp.Companion.getInstance().setRtmpPermission(userInformationResult.getSuccess().is_allow_rtmp());
            } else {
                XacApplication.userAgentInfo.setOrganizationID("0");
                Rtmp.Companion.getInstance().setRtmpPermission(false);
            }
        };
        userInformationViewModel.getUserInformationResult().observe(LiveViewActivity.this, userInfoObserver);

        // When live-and-VOD is available, a connection starts 10 s after creation using the full
        // preview size and rate, without the resolution cap used elsewhere.
        if (isLiveAndVodAvailable) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                android.app.AlertDialog autoConnectingDialog = new SpotsDialog(LiveViewActivity.this, getString(R.string.liveview_dialog_msg_live_connecting));
                WebRtc instance = WebRtc.Companion.getInstance();
                WebRtc.VideoFormat videoFormat = new WebRtc.VideoFormat(previewWidth, previewHeight, previewRate);

                runOnUiThread(autoConnectingDialog::show);
                instance.connect(mActivity, videoFormat, false);
                kvsConnect(mActivity, videoFormat);
            }, 10000);
        }

        mCameraHelper.setOnAudioCaptureListener(audioCaptureListener);

        // Blank frames and encoders are created after the preview size is final; the firmware
        // streamer shares this video encoder, so both must use the same preview dimensions.
        nv21BlankData = new BlankImageData(previewWidth, previewHeight, this);
        nv21BlankDataRev = new BlankImageData(previewHeight, previewWidth, this);

        rtmpClient = new RtmpClient(this);
        videoEncoder = new VideoEncoder(getVideoData);
        videoEncoder.setEncoderErrorCallback(encoderErrorCallback);
        audioEncoder = new AudioEncoder(getAacData);
        audioEncoder.setTsModeBuffer(false);

        firmwareUpdatingStreamer = new FirmwareUpdatingStreamer(appContext, getStreamingMode(), videoEncoder,
                previewWidth, previewHeight, previewRate);

        if (Objects.equals("V2_L30", "V2_MDM")) {
            runOnUiThread(() -> {
                checkSmartBattery(true);
            });
        }

        detectOverlay = new DetectOverlay(binding.graphicOverlay);
        binding.graphicOverlay.add(detectOverlay);
        verifyResultOverlay = new VerifyResultOverlay(binding.graphicOverlay);
        binding.graphicOverlay.add(verifyResultOverlay);
        // Overlay frame sizes are updated on every global layout pass, so detection boxes follow
        // the overlay after rotation or resizing.
        binding.graphicOverlay.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            detectOverlay.setFrame(previewWidth, previewHeight, binding.graphicOverlay.getWidth(), binding.graphicOverlay.getHeight());
            verifyResultOverlay.setFrame(binding.graphicOverlay.getWidth(), binding.graphicOverlay.getHeight());
        });

        barcodeUtils = new BarcodeUtils(barcodeListener);

        QrCodeUtils.getInstance().setContext(this);
        QrCodeUtils.getInstance().onCreate();
        // Base-image matching state is loaded from earlier data only when QR mode is on at
        // startup.
        if (isQrMode) {
            isqrBaseImageMatchingMode = QrCodeUtils.getInstance().loadQrBasePreviousData();
        }

        // Safety alerts from the QR utility show or clear the text view on the UI thread; both
        // callbacks return true.
        QrCodeUtils.getInstance().init(appContext, new QrCodeUtils.OnSafetyAlertListener() {
            @Override
            public boolean onDisplayAlert(String arg) {
                runOnUiThread(() -> {
                    binding.textView.setVisibility(View.VISIBLE);
                    binding.textView.setText(arg);
                });
                return true;
            }

            @Override
            public boolean onDisplayClear() {
                runOnUiThread(() -> {
                    binding.textView.setText("");
                    binding.textView.setVisibility(View.INVISIBLE);
                });
                return true;
            }
        });

        // Registers this activity as an observer of the whole process lifecycle, not just its own.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Pre-allocate YUV buffers sized for a FULL_HD NV21 frame
        int fullHdYuvSize = SettingManager.CameraResolution.FULL_HD.width() * SettingManager.CameraResolution.FULL_HD.height() * 3 / 2;
        YUVUtil.preAllocateBuffers(fullHdYuvSize);

        LogUtil.i("LiveViewActivity", "onCreate end");
    }

}
