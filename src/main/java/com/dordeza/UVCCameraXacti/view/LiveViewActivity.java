/*
 * Holds the state and constants of an Android screen (an AppCompatActivity subclass) that shows
 * and controls a USB camera. The constants cover numeric control codes, a button bit layout,
 * timeouts, preference keys, runtime-permission lists and lookup arrays. One static audio capture
 * listener passes each captured PCM buffer to the static audioEncoder, or passes an equal-length
 * blank buffer when Rtmp reports blank audio. Static fields such as isAwsRunning,
 * previousResolution and previousRotation are shared by every instance of the class. Blank final
 * fields (handlers, timer, locks, device listener, pending dialog list) must be assigned during
 * construction, and paired arrays must keep matching order.
 */
package com.dordeza.UVCCameraXacti.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraState;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import com.amazonaws.kinesisvideo.client.KinesisVideoClient;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.encoder.Frame;
import com.dordeza.UVCCameraXacti.encoder.audio.AudioEncoder;
import com.dordeza.UVCCameraXacti.encoder.input.audio.MicrophoneManager;
import com.dordeza.UVCCameraXacti.encoder.video.VideoEncoder;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessRetrackingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessTargetMatchingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicState;
import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManager;
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManager;
import com.dordeza.UVCCameraXacti.mosaic.TargetFeature;
import com.dordeza.UVCCameraXacti.mosaic.TrackManager;
import com.dordeza.UVCCameraXacti.rtmp.rtmp.RtmpClient;
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp;
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService;
import com.dordeza.UVCCameraXacti.ui.cameraBattery.CameraBatteryViewModel;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModel;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModel;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModel;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel;
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformationDao;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.smartBattery.SmartBatteryViewModel;
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModel;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.BarcodeUtils;
import com.dordeza.UVCCameraXacti.utils.BlankAudioData;
import com.dordeza.UVCCameraXacti.utils.BlankImageData;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.CameraConnectionIdentity;
import com.dordeza.UVCCameraXacti.utils.FaceDetectManager;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import org.webrtc.PeerConnection;

/**
 * Implements the camera-dialog, camera-view, network-state, gesture, connection-check, lifecycle
 * and timer-complete callback interfaces itself, so the activity instance can be passed wherever
 * any of those callback types is expected.
 */
public class LiveViewActivity extends AppCompatActivity implements
        CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener ,
        GestureLayer.GestureDetectListener,
        ConnectChecker,
        LifecycleObserver,
        AuthLoginStateHelper.OnTimerCompleteListener
{
    /**
     * A static final false, so every if (DEBUG) block is dead code and never runs until this is
     * set to true.
     */
    private static final boolean DEBUG = false;
    /**
     * getSimpleName() yields the bare class name without its package, so log lines are tagged
     * "LiveViewActivity".
     */
    private static final String TAG = LiveViewActivity.class.getSimpleName();

    /**
     * Package-private, so other classes in this package can read it; the safeModeState field
     * starts as null rather than NONE until code assigns it.
     */
    enum SafeModeState { NONE, IN, OUT }
    /**
     * Like the GPS enum below, the matching field (privacySettingsStatus) is null until assigned,
     * so a switch on it before then throws a NullPointerException.
     */
    private enum PrivacySettingsStatus{
        OFF,
        FACE,
        BACKGROUND
    }
    private enum GpsSettingsStatus{
        ALWAYS_ON,
        RECORDING_OFF,
        ALWAYS_OFF
    }
    // Controls
    public static final int XSTABILIZER_CONTROL = 0x40000001;
    /**
     * Public so other classes can use the same control codes; each code must stay distinct because
     * the value alone tells one control from another.
     */
    public static final int WHITE_BALANCE_CONTROL = 0x40000002;
    public static final int MIRROR_CONTROL = 0x40000008;
    public static final int ANGLE_MODE_CONTROL = 0x40004000;
    public static final int WIRELESS_BAND_MODE_CONTROL = 0x40100000;
    public static final int STANDBY_MODE_CONTROL = 0x40000004;
    public static final int REMOTE_IMAGE_QUALITY_MODE = 0x50000000;
    public static final int GIMBAL_CONTROL_DATA = 0x40020000;
    public static final int AUDIO_CONTROL = 0x40000020;
    public static final int CONNECTION_MODE_CONTROL = 0x40080000;
    public static final int MASS_STORAGE_CONTROL = 0x40000040;
    public static final int SAVE_SETTINGS_CONTROL = 0x40000010;
    public static final int SCENE_MODE_CONTROL = 0x40008000;
    public static final int EXPOSURE_COMPENSATION_CONTROL = 0x40010000;
    public static final int UAC_MODE_CONTROL = 0x40002000;
    public static final int DYNAMIC_RANGE_CONTROL = 0x40000200;
    public static final int ISO_LIMIT_CONTROL = 0x40000080;
    public static final int TOUCH_AE_CONTROL = 0x41000000;
    /**
     * As a Java int this hex literal has bit 31 set and is negative (-2147467264); widening it to
     * long sign-extends it to 0xFFFFFFFF80004000.
     */
    public static final int DIGITAL_MULT = 0x80004000;
    public static final int WLAN_COUNTRY_CODE = 0x60000000;

    // Button visibility bits (low 16 bits) and enabled bits (high 16 bits)
    private static final long BTN_SETTING_V = 1L;
    /**
     * Each visibility flag is a single bit (1, 2, 4, 8, 16), so several buttons can be marked
     * visible at once by OR-ing them, e.g. camera off plus movie on = 2 | 16 = 18.
     */
    private static final long BTN_CAMERA_OFF_V = 2L;
    private static final long BTN_CAMERA_ON_V = 4L;
    private static final long BTN_MOVIE_OFF_V = 8L;
    private static final long BTN_MOVIE_ON_V = 16L;
    /**
     * 65535 is 0xFFFF, a mask over all sixteen visibility bits; AND-ing a status with it keeps
     * only the visibility half.
     */
    private static final long BTN_VISIBILITY_MAX = 65535L;
    /**
     * Each enabled flag is its visibility flag shifted left by 16 (1 << 16 = 65536, 16 << 16 =
     * 1048576), so the setting button shown and enabled is 1 | 65536 = 65537.
     */
    private static final long BTN_SETTING_E = 65536L;
    private static final long BTN_CAMERA_OFF_E = 131072L;
    private static final long BTN_CAMERA_ON_E = 262144L;
    private static final long BTN_MOVIE_OFF_E = 524288L;
    private static final long BTN_MOVIE_ON_E = 1048576L;
    /**
     * 4294901760 is 0xFFFF0000, the mask over the enabled half; it is a long because bit 31 is set
     * and the value would be negative as an int.
     */
    private static final long BTN_ENABLED_MAX = 4294901760L;

    /**
     * Entries 0 to 2 follow the same button order as btnID (camera on, movie off, movie on); the
     * fourth entry is the whole visibility mask and has no matching id.
     */
    private static final long btnVisi[] = {
            BTN_CAMERA_ON_V,
            BTN_MOVIE_OFF_V,
            BTN_MOVIE_ON_V,
            BTN_VISIBILITY_MAX,
    };
    /**
     * Paired by index with btnVisi, so adding or reordering a button here needs the same change
     * there.
     */
    private static final int btnID[] = {
            R.id.ibutton_camera_on,
            R.id.ibutton_movie_off,
            R.id.ibutton_movie_on
    };
    // Values
    private static final String progType0 = "Connecting...";    // Type 0 Activity Startup
    private static final String progType1 = "Please Wait...";   // Type 1 Wait for Response
    private static final String progType2 = "Please Wait...";   // Type 2 Buffer Empty
    // Defines
    private static final long INTERVAL_TIME = 750;        // Control Interval
    /**
     * Request code passed with activity or permission requests; results carrying a different code
     * belong to some other request.
     */
    private static final int ACT_REQUEST_CODE = 1;
    /**
     * All durations here are in milliseconds, e.g. 5000 ms is 5 seconds for a button control to
     * time out, against 2000 ms for the settings button.
     */
    private static final long BTN_TIMEOUT = 5000;        // Button Control Timeout
    private static final long BTN_TIMEOUT_SETTING = 2000;
    private static final long DISP_TIMEOUT = 5000;        // Display Timeout
    private static final long WEB_RECON_TIME = 420000;        // 7min.
    private static final long maxWebDuration = 21600000;        // 6hr.
    /**
     * 5000 ms delay; together with WEB_RETRY_1ST and WEB_RETRY_2ND it is a plain millisecond
     * value, unlike WEB_RETRY_1ST_TIME, which is a count.
     */
    private static final long WEB_RECON_START = 5000;        // 5sec
    private static final long WEB_RETRY_1ST = 1000;        // 1sec,
    private static final long WEB_RETRY_2ND = 20000;        // 20sec,
    /**
     * A count kept as long, so comparing it with an int counter such as webRetryCount promotes the
     * int to long.
     */
    private static final long WEB_RETRY_1ST_TIME = 3;        // 3 times,
    /**
     * Inclusive range 1 to 370; with a %03d pattern every number in it fits in three digits.
     */
    private static final int START_FILE_INDEX = 1;        // Split File Start Number
    private static final int END_FILE_INDEX = 370;        // Split File End Number
    /**
     * The four message codes are distinct small ints, so a handler can tell them apart by value
     * alone.
     */
    private static final int  MESS_WAIT = 1;        // Thread Message(Wait)
    private static final int  MESS_START = 2;        // Thread Message(Start Connecting)
    private static final int  MESS_RESTART = 3;        // Thread Message(Restart Camera)
    private static final int  MESS_RECERROR = 4;        // Thread Message(Recording Error)
    /**
     * Declared int, unlike the long timeouts above; 20000 ms is 20 seconds.
     */
    private static final int CAMERA_CONNECT_TIMEOUT_WIRELESS = 20000;
    private static final int KEY_WIDE = 9;
    private static final int KEY_TELE = 10;
    private static final boolean SPLIT_CURRENT_TIME_BASE = true;
    private static final String INFO = ".inf";
    private static final String FRAME_DIR = "sample_frames";
    /**
     * %03d zero-pads to three digits, e.g. 7 gives frame-007.h264 and 370 gives frame-370.h264;
     * numbers above 999 would print wider.
     */
    private static final String IMAGE_FILENAME_FORMAT = "frame-%03d.h264";
    /**
     * Preference file name; it and the *_key strings below are persisted names, so renaming any of
     * them loses values already saved on a device.
     */
    private static final String PREF_ID_RECORDING_STOP = "recordingStop_prefs";
    private static final String PREF_KEY_SPLIT_START_TIME = "splitStartTime_key";
    private static final String PREF_KEY_COUNT_TIME = "countTime_key";
    private static final String PREF_KEY_TOTAL_DURATION = "totalDuration_key";
    private static final String PREF_KEY_MOV_INDEX = "movIndex_key";
    private static final String PREF_KEY_SPEAKER = "speaker";
    private static final String PREF_KEY_MIC = "mic";
    private static final String PREF_KEY_VIDEO = "video";
    private static final String RECORDING_STOP_REASON_DIALOG_TAG = "RecordingStopReasonDialog";
    private static final long UVCCAMERA_HANGUP_TIMEOUT = 1000;
    private static final String SMAPHO_CAMERA_NOT_SELECTABLE_DIALOG = "SmaphoCameraNotSelectableDialog";
    /**
     * Holds the permissions this screen asks for, filled from one of the static lists below.
     */
    private List<String> mActivityPermissions;

    /**
     * Static and read without a null check by the capture listener, so it must be assigned before
     * audio capture starts or each callback throws a NullPointerException.
     */
    private static AudioEncoder audioEncoder;
    private static File fileGps;
    /**
     * Package-private statics shared by all instances of the activity, so a new instance sees the
     * values a previous one left behind.
     */
    static boolean isAwsRunning;
    static boolean isMovRecRunning;
    private static String mLiveSupportChannelName = null;
    static boolean isLiveAndVodAvailableLived = false;
    static boolean isEncLived = false;

    // Feeds captured PCM (or silence when blank audio is requested) to the audio encoder
    private static final AbstractUVCCameraHandler.OnAudioCaptureListener audioCaptureListener = new AbstractUVCCameraHandler.OnAudioCaptureListener() {
        // The listener is static and holds no activity reference; it reaches the encoder only
        // through the static audioEncoder field.
        @Override
        public void OnAudioCapture(byte[] data) {
            // The blank-audio flag is read on every callback, so switching it in Rtmp takes effect
            // on the next captured buffer.
            if (!Rtmp.Companion.getInstance().isBlankAudio()) {
                // System.nanoTime() / 1000 gives a monotonic timestamp in microseconds, e.g.
                // 5,000,000,000 ns becomes 5,000,000 us; the whole buffer from offset 0 is sent.
                audioEncoder.inputPCMData(new Frame(data, 0, data.length, System.nanoTime() / 1000L));
            } else {
                // Uses a blank buffer of the same length and the same timestamp form as real
                // audio, so frame size and timing seen by the encoder do not change when blank
                // audio is switched on.
                audioEncoder.inputPCMData(new Frame(new BlankAudioData(data.length).getData(), 0,
                        data.length, System.nanoTime() / 1000L));
            }
        }
    };

    /**
     * Package-private, unlike most fields, so classes in this package can reach the camera helper
     * directly.
     */
    UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private Activity mActivity;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Blank final: every constructor must assign it exactly once, and it cannot be replaced later.
     */
    private final ExecutorService executorService;

    private AlertDialog mDialog;
    /**
     * Static, so its value is shared across instances.
     */
    private static long timeA = 0;
    private boolean isPreview;

    private long btnStatus = 0;        // Button View Status
    /**
     * Package-private counters alongside the private btnStatus, reachable from classes in this
     * package.
     */
    long btnCtrl = 0;        // Button Control Code
    long btnCtrlCnt = 0;        // Button Control Counter
    private long btnClrCnt;
    private boolean isBtnDsp;        // Button Display State

    private long cntChgRes;
    private boolean isChgRes;
    private boolean isRcvNew;

    private CallNotificationHelper notificationHelper;

    private boolean isRemotePointerFreezeMode;

    /**
     * Created once per instance and final, so these state objects are reused rather than replaced
     * during the activity's life.
     */
    private final BGMosaicState bgMosaicState = new BGMosaicState();
    private final BGMosaicProcessRetrackingState bgMosaicRocessRetrackingState = new BGMosaicProcessRetrackingState();
    private final BGMosaicProcessTargetMatchingState bgMosaicRocessTargetMatchingState = new BGMosaicProcessTargetMatchingState();

    private LocationCallback locationCallback;
    /**
     * Static, so the GPS-started flag survives from one instance of the activity to the next.
     */
    private static boolean isGpsLocationStarted = false;
    /**
     * Two distinct CPU kinds, 0 and 1, selected by value.
     */
    private static final int CPU_NORMAL = 0;
    private static final int CPU_MEDIATEK = 1;
    /**
     * Public statics seeded from SettingManager's FULL_HD and FPS30 enum values, and shared by all
     * instances.
     */
    public static int previousResolution = SettingManager.CameraResolution.FULL_HD.getValue();
    public static int previousFrameRate = SettingManager.CameraFrameRate.FPS30.getValue();

    private boolean isCameraStable = true;

    /**
     * mMainHandler and mTimer are blank finals, assigned once at construction.
     */
    private final Handler mMainHandler;
    private final Timer mTimer;
    private VerifyResultOverlay verifyResultOverlay;
    private DetectOverlay detectOverlay;
    private RectF mDetectedRect = null;
    private RectF retrackRect = null;

    LiveViewActivityBinding binding;

    private boolean requestedEndTracking;
    private GestureLayer mGestureLayer;
    private boolean isLongClick;
    private long mLockDuration;
    private boolean isButtonClickable;
    private boolean isRequest;

    /**
     * The three API-level variants of the V2 list hold the same five permissions, so picking one
     * over another does not change what is requested.
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V2 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };

    private static final String[] ACTIVITY_PERMISSION_LIST_V2_FROM_API31 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };

    private static final String[] ACTIVITY_PERMISSION_LIST_V2_FROM_API33 = {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.FOREGROUND_SERVICE
    };

    /**
     * The V2EXT list and the three V1 lists hold the same two permissions, MODIFY_AUDIO_SETTINGS
     * and FOREGROUND_SERVICE.
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V2EXT = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };

    private static final String[] ACTIVITY_PERMISSION_LIST_V1 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };

    private static final String[] ACTIVITY_PERMISSION_LIST_V1_FROM_API31 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };

    private static final String[] ACTIVITY_PERMISSION_LIST_V1_FROM_API33 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Static, so recording parameters are shared across instances.
     */
    private static RecordParams params;
    private RtmpClient rtmpClient;

    private boolean isTimerRunning;
    private ExecutorService mSmaphoCameraExecutor;
    private Observer<CameraState> mSmaphoCameraObserver;
    private boolean isPreviewVisible;
    private int previewWidth;
    private int previewHeight;
    int previewRate;
    private SharedPreferences appsettings;
    private SettingManager mSettingManager;
    private CameraConfigManager mCameraConfigManager;
    /**
     * Static pair of Integers; it stays null until assigned, so reading its parts before then
     * throws.
     */
    static Pair<Integer, Integer> previousRotation;
    private int navigationBarSize;
    private int screenWidth;
    private int screenHeight;

    private NetworkMonitor networkMonitor;
    boolean isDisconnectOnRecording;
    private boolean isHomeOrBackOnRecording;
    private boolean isRestartedRecording;
    /**
     * Starts as null, not SafeModeState.NONE, until assigned.
     */
    SafeModeState safeModeState;
    private AlertDialog mAlertDialog;
    boolean isRecording;
    boolean isRecordPathChanging;
    boolean isProgress;
    private FrameLayout.LayoutParams layoutParams;
    private boolean isFlashlightOn;
    private long recordDuration;
    private boolean isStopped;
    int mMovIndex;
    long mTotalDuration;
    private String mDeviceID;
    private String mModelName;
    private String mSerial;
    private String mFW_version;
    private String mShoottime;
    private String mSplitStartTime;
    private Calendar mComparison;
    long mDuration;
    long startTime;
    long unstableTime;
    private long maxDuration;
    /**
     * Boxed Boolean, null until assigned; using it in an if before assignment unboxes null and
     * throws a NullPointerException. The same holds for isBluetoothConnected, isGpsRec,
     * isPreviewWhenRestart and isQrSafetyAlertMode.
     */
    Boolean isZeroTimedRecorded;
    SharedPreferences mPrefRecordingStop;
    String mRectime;
    String mGpstime;
    String mLatitude;
    String mLongitude;
    String gpsPath;
    String picInfoPath;
    private String picPath;
    String videoInfoPath;
    String videoPath;
    MediaSource mMediaSource;
    private VideoEncoder videoEncoder;
    Timer progDiagDisTimer;
    AlertDialog progressDialog;
    AutoUploadService autoUploadService;
    private PrivacySettingsStatus privacySettingsStatus;
    private GpsSettingsStatus gpsSettingsStatus;
    private boolean isAIViewProhibited;
    private FaceDetectManager faceDetectManager;
    private TargetFeature currentTargetFeature;
    private TrackManager mTrackManager;
    private SegmentationManager mSegmentationManager;
    private FeatureMatchingManager mFeatureManager;
    private SharedPreferences.Editor prefWebRtcSettingEdit;
    private SharedPreferences camsettings;
    private Xaccma xaccma;
    private boolean isWiredMode;
    private boolean isPtzMode;
    private boolean isActive;
    private BarcodeUtils barcodeUtils;
    private CameraConnectionIdentity mCameraConnectionIdetity;
    private float currentBatteryLevel;
    private SettingManager.ControlStyle mCurrentControlStyle;
    private boolean isConnectionSupport;
    private CameraSettingData mCameraSetting;
    private CameraSettingData cachedCameraSetting;
    boolean isEmergencyStop;
    boolean isBatteryLevelLow;
    boolean isFreeSpaceNotEnough;
    private XacApplication xac;
    private FusedLocationProviderClient fusedLocationClient;
    private static final String PREF_ID_WEBRTC = "webRtc";
    private boolean isWebRtcAvailable;
    private boolean isWebRtcMenuShow;
    private byte[] mRtspYuvBuf;
    private byte[] mYuvBuf;
    /**
     * Final lock object, so every synchronized block on it uses the same monitor for the YUV
     * buffers.
     */
    private final Object mRtspYuvSync;
    boolean isWebRtcConnect;
    private int mResolutionId;
    private int mPid;
    boolean isOnPause;
    private boolean isFirstResume;
    private boolean isConnected;
    private WebRtc.Status mWebRtcStatus;
    private PeerConnection.IceConnectionState mWebRtcIceState;
    private PeerConnection.SignalingState mWebRtcIceSigState;
    private boolean isWebRtcAuthenticated;
    private int webRetryCount;
    private long restartTime;
    boolean isReconTimer;
    private boolean isReconActive;
    private long reconnectWebTrcTime;
    private boolean isDisconnectOnWebRtc;
    private boolean isWebRtcAuthorizing;
    /**
     * Blank final handler, assigned once at construction.
     */
    private final Handler reconHandler;
    private boolean isReconStartRequest;
    private boolean isWebRtcAppSettingAvailable;
    private boolean isWebRtcAutoStart;
    private boolean isWebRtcBackground;
    private WebRtc.StatusListener webRtcListener;

    Context appContext;
    private long faceDetectStartTime;
    private int faceDetectCount;
    private CameraBatteryViewModel cameraBatteryViewModel;
    private SmartBatteryViewModel smartBatteryViewModel;
    private CameraListViewModel cameraListViewModel;
    private ConfirmDialog confirmCameraUpdate;
    private ConfirmDialog confirmAppUpdate;
    private boolean isLiveAndVodAppSettingAvailable;
    private boolean isLiveAndVodAvailable;
    private boolean isLiveAndVodMenuShow;
    private boolean isLiveAndVodAuthorizing;
    private boolean isRtmpLiveStreamingAvailable;

    private boolean isRtmpStreamingAvailable;
    private boolean isRtmpLiveStreaming;
    private boolean isQrMode;
    private boolean isQrDataSave;
    private int numQrDetect;
    private boolean isqrBaseImageMatchingMode;
    private KinesisVideoClient mKinesisVideoClient;
    private boolean isSfuMode;
    private boolean isLiveAndVodAvailableAutoStart;
    private boolean isLiveAndVodAvailableBackground;
    private ItemCtrlViewModel itemCtrlViewModel;
    private BlankImageData nv21BlankData;
    private BlankImageData nv21BlankDataRev;
    private int wlanRetryCnt;
    private boolean isOpenedOnce;
    private Boolean isBluetoothConnected;
    private BroadcastReceiver monitorHeadsetReceiver;
    private BroadcastReceiver batteryReceiver;
    private boolean isDetached;
    private ItemInformationDao itemInformationDao;
    private Runnable mUVCCameraHangupCallback;
    /**
     * Blank final listener, assigned once at construction and never swapped.
     */
    private final UVCCameraHelper.OnMyDevConnectListener mDevConnectListener;
    String mStopReason;
    private InformationNotifyViewModel informationNotifyViewModel;
    private FirmwareUpdateViewModel firmwareUpdateViewModel;
    private UserInformationViewModel userInformationViewModel;
    private boolean isAllAutoUpload;
    private byte[] barcodeImageBytes;
    private Timer barcodeDisplayTimer;
    /**
     * Final lock object; code that reads or writes detection results under it always shares one
     * monitor.
     */
    private final Object detectResultsLock;
    boolean isMovStart;
    private MicrophoneManager microphoneManager;
    private Thread silentAudioThread;
    /**
     * Volatile, so a write on one thread is visible to reads on another without locking, which
     * matters because silentAudioThread runs apart from the main thread.
     */
    private volatile boolean isSilentAudioRunning = false;
    private boolean isAutoRec;
    private boolean isAutoUpload;
    String DCIM_PATH;
    private String GPS_PATH;
    private String detailedGpstime;
    private String lastGpstime;
    private String lastLatitude;
    private String lastLongitude;
    private Boolean isGpsRec;
    private boolean isTabChg;
    private int savePowerCommandresult;
    private Boolean isPreviewWhenRestart;
    private boolean isMenuTransit;
    private boolean isRemotePointerImagePortrait;
    private boolean isHandlingPaintProcess;
    /**
     * Holds one row of WEBRTC_BTN_BACKGROUND, indexed by the WEBRTC_BTN_BK_* constants.
     */
    private int[] mWebrtcBtnBackground;
    private final static int WEBRTC_BTN_BK_DISCONNECTED = 0;
    private final static int WEBRTC_BTN_BK_CONNECTED = 1;
    private final static int WEBRTC_BTN_BK_WAITING = 2;
    /**
     * Rows are icon sets and columns follow WEBRTC_BTN_BK_* order, e.g.
     * WEBRTC_BTN_BACKGROUND[1][WEBRTC_BTN_BK_WAITING] is ic_remote_live_wait.
     */
    private final static int[][] WEBRTC_BTN_BACKGROUND = {
            {R.drawable.wt_call2_1, R.drawable.wt_call2_3, R.drawable.wt_call2_2a },
            {R.drawable.ic_remote_live_disconnected, R.drawable.ic_remote_live_connected, R.drawable.ic_remote_live_wait }
    };

    private boolean isComingFromOnStart;

    private boolean isLiveAndVodConnect;
    private boolean exitLiveView;
    private boolean isNeedRecheckSafeMode;
    private boolean isSafeModeEnabled;
    private Boolean isQrSafetyAlertMode;
    private int micSetting;
    private long mLockDownTime;
    private TimerTask progDiagDisTask;

    /**
     * Paired by index with frameRate, e.g. index 2 is "10 fps" here and 10 there; both arrays must
     * keep the same order and length.
     */
    private static final String[] frameRateString = {
            "30 fps",
            "25 fps",
            "10 fps",
            "5 fps",
    };

    private static final int[] frameRate = {
            30,
            25,
            10,
            5
    };

    /**
     * Blank final list, assigned once at construction; only its contents can change afterwards.
     */
    private final List<Runnable> mPendingShowDialogList;
}
