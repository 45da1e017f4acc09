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
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager.Companion.UpdateState;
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
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.serenegiant.usb.encoder.biz.AACEncodeConsumer;
import com.dordeza.UVCCameraXacti.encoder.EncoderErrorCallback;
import com.dordeza.UVCCameraXacti.encoder.audio.GetAacData;
import com.dordeza.UVCCameraXacti.encoder.video.GetVideoData;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.CustamProgressDialog;
import com.dordeza.UVCCameraXacti.utils.AppCameraUpdateUtil;
import com.dordeza.UVCCameraXacti.utils.CpuHardwareInspector;
import com.dordeza.UVCCameraXacti.utils.DetectResult;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdatingStreamer;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.OverlayView;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.dordeza.UVCCameraXacti.awschime.AwsChime;
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity;
import com.dordeza.UVCCameraXacti.ui.networkStrength.CellularStrengthStatus;
import com.dordeza.UVCCameraXacti.ui.networkStrength.WifiStrengthStatus;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.location.LocationServices;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.data.CameraInformation;
import com.dordeza.UVCCameraXacti.data.model.CameraItem;
import com.dordeza.UVCCameraXacti.encoder.utils.yuv.YUVUtil;
import com.dordeza.UVCCameraXacti.encoder.video.FormatVideoEncoder;
import com.dordeza.UVCCameraXacti.mosaic.MosaicItems;
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManagerDelegate;
import com.dordeza.UVCCameraXacti.ui.cameraBattery.CameraBatteryStatus;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListResult;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.common.ToggleTriState;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyItem;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyRepository;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity;
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInfoDatabase;
import com.dordeza.UVCCameraXacti.ui.smartBattery.SmartBatteryStatus;
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationResult;
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.webCommand.ServerRequestJsonParser;
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager;
import com.dordeza.UVCCameraXacti.utils.ImageCoordinateMapper;
import com.dordeza.UVCCameraXacti.utils.OpenCVLoaderManager;
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers;
import com.dordeza.UVCCameraXacti.utils.RealmDBRebuildManager;
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper;
import com.dordeza.UVCCameraXacti.utils.ThermalStatusHelper;
import com.dordeza.UVCCameraXacti.utils.TimeStampUtil;
import com.dordeza.UVCCameraXacti.utils.UploadControlHelper;
import com.dordeza.UVCCameraXacti.utils.WebRtcPushNotificationInfo;
import dmax.dialog.SpotsDialog;
import java.net.MalformedURLException;
import java.net.URL;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import com.google.common.util.concurrent.ListenableFuture;
import com.dordeza.UVCCameraXacti.gesture.touch.adapter.GestureLiveviewTouchAdapterImpl;
import com.dordeza.UVCCameraXacti.ui.cameraGimbal.XStabilizerOffsetController;
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects;
import com.dordeza.UVCCameraXacti.utils.ImageRotator;
import com.dordeza.UVCCameraXacti.utils.JniHelper;
import java.util.concurrent.ExecutionException;
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState;
import com.dordeza.UVCCameraXacti.utils.AIMosaicHelper;
import com.dordeza.UVCCameraXacti.utils.NetworkUtils;
import android.content.pm.ActivityInfo;
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskTargetRepository;
import com.dordeza.UVCCameraXacti.utils.FilenameConverter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import androidx.camera.core.ExposureState;
import com.serenegiant.usb.Size;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import com.serenegiant.usb.encoder.CaptureParams;
import com.dordeza.UVCCameraXacti.utils.DateUtils;
import com.dordeza.UVCCameraXacti.utils.RecordingStopHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import android.content.res.Configuration;
import com.jiangdg.usbcamera.utils.FileUtils;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;
import com.serenegiant.usb.USBMonitor;
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor;
import com.dordeza.UVCCameraXacti.utils.UVCCommandHelper;
import android.annotation.SuppressLint;
import android.transition.Explode;
import android.view.Gravity;
import android.widget.PopupWindow;
import com.dordeza.UVCCameraXacti.data.CameraInformationData;
import com.dordeza.UVCCameraXacti.data.CameraSetting;
import com.dordeza.UVCCameraXacti.data.RemoteFunctionModel;
import com.dordeza.UVCCameraXacti.data.SuperZoomModel;
import com.dordeza.UVCCameraXacti.ui.common.CountTimer;
import com.dordeza.UVCCameraXacti.utils.CameraVersion;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.location.Location;
import android.os.StatFs;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.dordeza.UVCCameraXacti.data.AppConfig;
import java.io.BufferedReader;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import com.dalralix.utils.RtspCameraInfo;
import com.dordeza.UVCCameraXacti.mosaic.TrackManagerDelegate;
import com.dordeza.UVCCameraXacti.utils.ToolkitBlurUtils;
import org.webrtc.CapturerObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.SystemClock;
import com.google.mlkit.vision.common.InputImage;
import com.dordeza.UVCCameraXacti.utils.DeviceOrientationUtil;
import java.net.Socket;
import javax.net.SocketFactory;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;
import android.media.MediaCodecInfo;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;
import com.amazonaws.mobileconnectors.kinesisvideo.client.KinesisVideoAndroidClientFactory;
import com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file.ImageFileMediaSource;
import com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file.ImageFileMediaSourceConfiguration;
import com.amazonaws.regions.Regions;
import com.dordeza.UVCCameraXacti.data.CameraModel;
import com.dordeza.UVCCameraXacti.data.camera.Default;
import android.view.animation.Animation;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformation;
import com.dordeza.UVCCameraXacti.utils.WLANManager;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import android.bluetooth.BluetoothDevice;
import android.os.BatteryManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import com.serenegiant.usb.widget.UVCCameraTextureView;
import com.dordeza.UVCCameraXacti.databinding.BottomBarBinding;
import com.dordeza.UVCCameraXacti.ui.liveView.ProcessedView;
import com.dordeza.UVCCameraXacti.ui.webCommand.WebCommandCameraController;
import android.graphics.PointF;
import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManagerDelegate;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;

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

    /**
     * Internal copy of the GPS setting, built by comparing the stored int with
     * SettingManager.GpsSettings ordinals.
     */
    private enum GpsSettingsStatus {
        ALWAYS_ON, RECORDING_OFF, ALWAYS_OFF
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
     * Masks paired by index with btnID; 0xFFFF is a sentinel that ends the loops in showButton and
     * hideButton, so it must stay the last entry and btnID needs one id for every mask before it.
     */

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
     * Ids in the same order as the masks: index 0 is camera-on, 1 movie-off, 2 movie-on.
     */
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
     * Scratch list of permissions still ungranted, rebuilt on every checkAndRequestPermissions
     * call; it must be non-null before that call because it is cleared first.
     */
    /**
     * Holds the permissions this screen asks for, filled from one of the static lists below.
     */
    private List<String> mActivityPermissions;
    /**
     * Static, so one encoder is shared by every instance of this activity; onRtspAudio feeds it
     * PCM frames on every RTSP audio callback and expects it to be set before audio arrives.
     */
    /**
     * Static, so one encoder instance is shared across activity instances. onCreate creates it,
     * and the mic-less RTMP start path replaces it with a new encoder that feeds getAacData.
     */
    /**
     * Static; it is stopped together with the video encoder when an RTMP session is torn down on
     * disconnect.
     */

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
    /**
     * Static, so shared by every instance. isAwsRunning gates passing frames to the media source,
     * and isMovRecRunning gates file writing and the stop-limit checks in the encode callback.
     */
    /**
	 * Static, so these survive across activity instances. encodeStart returns early while
	 * isAwsRunning is set and kvsDisconnect clears it. isMovRecRunning decides whether encodeStart
	 * builds new RecordParams and whether encodeStop calls stopPusher.
	 */
    static boolean isAwsRunning = false;
    /**
     * Package-visible static flag that the remote START_VIDEO_RECORD and STOP_VIDEO_RECORD
     * commands read, so a repeated start or stop command is ignored.
     */

    /**
     * Static, so one value is shared by every instance of this activity; onResume uses it to allow
     * QR mode display while a movie recording is running.
     */
    static boolean isMovRecRunning = false;
    /**
     * Pending remote-support channel name. The camera-list observer consumes it once: it always
     * resets it to null, and shows a notification toast only if no live session is connected.
     */
    // Static, so the value outlives this activity instance; filled from the push intent's
    // "channelName" extra before the response dialog appears.
    //************ WebRTC fields ************
    /**
	 * Set from an incoming intent and cleared once a push is handled or rejected; null means no
	 * push is pending.
	 */
    private static String mLiveSupportChannelName = null;
    /**
     * Set once the streaming path forces the WebRtc status to Connected. After that, every
     * recorded frame that has data also sets isEncLived.
     */
    // Static; in simple mode, when no streaming path is available, it alone decides whether
    // awsGroup stays visible after a tap.
    /**
     * Static, so its value is shared by every instance; in the hidden-menu branch it decides
     * whether the aws group stays visible.
     */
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
     * When null, onStart takes its initialization branch; otherwise it reuses the existing helper
     * and only picks a source.
     */
    /**
     * Used to switch camera audio on or off and to encode RTSP frames while recording or while a
     * movie is started.
     */
    /**
     * In the non-wired path, processed frames are passed to its rtspYuvEncode, but only while
     * recording.
     */

    /**
     * Package-private, unlike most fields, so classes in this package can reach the camera helper
     * directly.
     */
    UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    /**
     * Background thread started in onCreate; mThreadHandler posts work onto its looper instead of
     * the UI thread.
     */
    private HandlerThread mThread;
    // onDestroy clears this handler without a null check, so it must be assigned before the
    // activity can be destroyed.
    private Handler mThreadHandler;
    private Activity mActivity;

    // Bluetooth
    private BluetoothHeadset mBluetoothHeadset = null;
    /**
     * Blank final: every constructor must assign it exactly once, and it cannot be replaced later.
     */
    /**
     * Runs the blur, overlay and remote-pointer work away from the calling thread; several steps
     * chain onto it a second time.
     */
    /**
     * Runs face detection and, in smartphone camera mode, frame rotation and sending, away from
     * the thread that delivered the frame.
     */

    /**
     * Pool size is twice the core count, e.g. 8 cores give 16 worker threads; the threads are
     * created lazily as tasks are submitted.
     */
    private final ExecutorService executorService
            = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    private AlertDialog mDialog;
    /**
     * Static, so its value is shared across instances.
     */
    private static long timeA = 0;
    /**
     * True while the live preview is showing. Tab navigation uses it to decide whether the Xaccma
     * session must be closed before leaving.
     */
    // プレビュー表示判定
    /**
     * Gates barcode scanning and the wait dialog; the timer clears it when the application reports
     * a crash.
     */
    // True from the first surface creation with the camera open until the surface is destroyed; it
    // guards both surface callbacks so each transition runs once.
    /**
     * Set by onConnectCamera. onDisconnectCamera runs its UI teardown only while this is true, and
     * clears it only when no resolution change is in progress.
     */
    private boolean isPreview = false;
    /**
     * Bitmask of button state: bits 0x4, 0x8 and 0x10 decide whether camera-on, movie-off and
     * movie-on are included when showButton and hideButton run, and the other bits are set and
     * cleared alongside them by the handlers; showInitButton gives the starting value.
     */

    private long btnStatus = 0;        // Button View Status
    /**
     * Holds one of the codes 0x0001 to 0x0010; the timer sets it back to 0 once btnCtrlCnt has
     * reached 6.
     */
    /**
     * onResume auto-starts recording on a tab change only while this counter is 0.
     */
    /**
     * Nonzero while a button action is pending. takePicture sets it to 4 and its capture callback
     * resets it to 0. Outside simple mode the record buttons do nothing until it is back to 0.
     */
    /**
     * Set to 16 when recording starts and to 8 in stopRecording; btnCtrlCnt is reset to 0 on start
     * and after each record result.
     */
    /**
     * Must be 0 for auto-recording to start on wireless connect. It is reset to 0 before resuming
     * a recording that the disconnect interrupted.
     */
    /**
     * Package-private counters alongside the private btnStatus, reachable from classes in this
     * package.
     */
    long btnCtrl = 0;        // Button Control Code
    long btnCtrlCnt = 0;        // Button Control Counter
    /**
     * Counts timer ticks while buttons are shown. The buttons start showing at a count of 0, the
     * count reaches 6 after six ticks, and they hide on the seventh tick, about 4.5 s at 750 ms.
     */
    /**
     * Reset to zero together with isBtnDsp in initVisibleTimer.
     */
    /**
     * Reset to 0 before each non-simple-mode photo capture.
     */
    private long btnClrCnt = 0;
    // Button Display State
    //************ Button display fields ************
    /**
     * Cleared on every disconnect and mirrored into the gesture layer.
     */
    private boolean isBtnDsp = false;
    /**
     * Reset to zero each time isChgRes is raised by a resolution or frame-rate change.
     */
    private long cntChgRes = 0;
    /**
     * The first non-empty frame clears this, and the posted wait-dialog check needs it to be
     * false.
     */
    /**
     * While a resolution change is in progress, a disconnect keeps isPreview set and does not show
     * the wait dialog.
     */
    private boolean isChgRes = false;
    private boolean isRcvNew = false;

    private CallNotificationHelper notificationHelper;
    /**
     * Set when a remote pointer point or pointer mode arrives, and passed to the overlay so the
     * pointer image stays drawn over the view.
     */
    /**
     * While true, handleSendFrameToWebRtcAndRtmp reuses previousRotation instead of computing a
     * new rotation from the current display.
     */

    private boolean isRemotePointerFreezeMode = false;
    /**
     * Mosaic state machines. The segmentation delegate's segmentError resets them to
     * TargetMatching with both sub-states at None, so the next frame starts matching again.
     */
    /**
     * These three mosaic states are reset on every start: the top level to TargetMatching and both
     * sub-states to None.
     */
    /**
     * Holds the next mosaic step. handleObjectMosaic reads it on every frame, and the TrackManager
     * delegate callbacks rewrite it.
     */
    // BGモザイク（背景をぼかす）

    /**
     * Created once per instance and final, so these state objects are reused rather than replaced
     * during the activity's life.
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
     * Kept so stopLocationUpdates can remove exactly the callback that was registered.
     */

    private LocationCallback locationCallback;
    /**
     * Static, so the flag is shared by every instance of this activity; it decides whether
     * location updates are started or stopped when settings are read, which avoids starting them
     * twice.
     */
    //************ Location state fields ************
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
     * Static defaults that survive activity recreation; in wired mode onCreate overwrites both
     * with the values held by CameraConfigManager.
     */
    /**
     * Static, so the value outlives this activity; the wired and phone-camera paths build their
     * settings from it rather than reading the resolution back from the device.
     */
    /**
	 * Baseline that checkResOrFpsIsChanged and executeRestartByResFpsChanged compare against
	 * CameraConfigManager. The restart path copies the new values in first, so the same change
	 * does not trigger twice.
	 */
    /**
     * Static, so the value outlives this activity instance. The wired severe-thermal path first
     * saves it as the value to restore, and then updateCameraSettings overwrites it with the
     * reduced value.
     */
    /**
     * Public statics seeded from SettingManager's FULL_HD and FPS30 enum values, and shared by all
     * instances.
     */
    public static int previousResolution = SettingManager.CameraResolution.FULL_HD.getValue();
    /**
     * Static like previousResolution; it supplies the frame rate for wired and phone-camera
     * settings.
     */
    public static int previousFrameRate = SettingManager.CameraFrameRate.FPS30.getValue();
    /**
     * Updated by the tracker through setCameraStable; while it is false, new target matching is
     * skipped but tracking continues.
     */

    private boolean isCameraStable = true;
    /**
     * mMainHandler and mTimer are blank finals, assigned once at construction.
     */
    /**
     * Handler that every delayed task in this class is posted to, so timed work such as the logout
     * after a login check runs on the main thread.
     */
    /**
     * Used in onStart to queue the wait-dialog recheck behind work already pending on its thread.
     */
    /**
     * Used to run camera-helper setup through post() from the settings reader instead of calling
     * the helper directly.
     */
    /**
     * Bound to the main looper so work finished on mThreadHandler, such as the battery warning
     * lookup, can show its dialog on the UI thread.
     */
    // Bound to the main looper; onDestroy removes everything pending on it, so no queued runnable
    // runs against a destroyed activity.
    /**
     * Used by createInfoFile to move the stop-reason dialog back onto the main thread after the
     * background handler produces its message.
     */
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread regardless of the
     * caller's thread.
     */
    /**
     * Posts delayed UI work, such as redrawing the processed view in black after a disconnect.
     */
    //Handler
    /**
     * Bound to the main looper, so callbacks posted here, such as the USB hang-up watchdog, run on
     * the UI thread whatever thread posts them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Scheduled only when isTimerRunning is false, so repeated starts do not add more tasks.
     */
    private final Timer mTimer = new Timer();
    private VerifyResultOverlay verifyResultOverlay;
    private DetectOverlay detectOverlay;
    /**
     * Null means no tracked target, so the whole frame is blurred; non-null means everything
     * except this rectangle is blurred.
     */
    private RectF mDetectedRect = null;
    /**
     * When non-null at a TrackingStart step, the tracker is restarted from this rectangle;
     * otherwise it just keeps running.
     */
    /**
     * Non-null only after setReTrackRect accepts a matched rect; every rejected or failed match
     * resets it to null.
     */
    // 再トラッキングのためのRect
    private RectF retrackRect = null;
    /**
     * View binding through which most methods reach buttons, tabs and the live-view container;
     * none of them checks it for null, so it must be set before any handler runs.
     */
    /**
     * Generated view binding that gives direct references to every view the layout routine moves.
     * It must already be inflated before updateLayoutForOrientation runs, because every branch
     * dereferences it without a null check.
     */
    // ViewBinding用のクラス
    //************ Views ************
    //region declaration

    LiveViewActivityBinding binding;

    private boolean requestedEndTracking = false;
    /**
     * Receives the normalized screen dimensions on every layout pass. It is called
     * unconditionally, so it must be non-null before the first orientation update.
     */
    /**
     * Created lazily by switchGestureLayer on first use; later calls only swap its touch adapter.
     */
    private GestureLayer mGestureLayer;
    /**
     * Set once a hold is accepted, so the release skips the short-tap bounce animation.
     */
    private boolean isLongClick = false;
    private long mLockDuration = 0;
    /**
     * False from a press until its one-second check runs; presses in that window only show the
     * hint.
     */
    private boolean isButtonClickable = true;
    /**
     * Reset to false in onCreate before any permission request made later in that method.
     */
    /**
     * On a start that is neither wired nor phone mode, a set flag makes onStart close the camera
     * and clear the flag.
     */
    /**
     * Set once USB permission has been granted for the attached camera; onAttachDev skips the
     * request while it is true, and onDetachDev closes the camera only when it is true, then
     * clears it.
     */
    private boolean isRequest = false;
    /**
     * Activity特有のパーミッションリスト(V2)
     */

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
    /**
     * Activity特有のパーミッションリスト(V2)(API31以上)
     */

    private static final String[] ACTIVITY_PERMISSION_LIST_V2_FROM_API31 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Activity特有のパーミッションリスト(V2)(API33以上)
     */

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
    /**
     * Activity特有のパーミッションリスト(V1)
     */

    private static final String[] ACTIVITY_PERMISSION_LIST_V1 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Activity特有のパーミッションリスト(V1)(API31以上)
     */

    private static final String[] ACTIVITY_PERMISSION_LIST_V1_FROM_API31 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Activity特有のパーミッションリスト(V1)(API33以上)
     */

    private static final String[] ACTIVITY_PERMISSION_LIST_V1_FROM_API33 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Static, so recording parameters are shared across instances.
     */
    /**
     * Static, so one RecordParams instance can outlive this activity. movieRecording replaces it
     * only when isAwsRunning is false and otherwise changes the existing object in place.
     */
	/**
	 * Shared by encodeStart and kvsDisconnect. kvsDisconnect dereferences it, so encodeStart must
	 * have run with a camera helper at least once before.
	 */
	private static RecordParams params= null;
    /**
     * Only used on disconnect, when RTMP streaming is available and the activity is not paused.
     */
    //variables for RTMP Streaming
    private RtmpClient rtmpClient;
    /**
     * Set the first time the timer is scheduled, which keeps later onStart calls from scheduling
     * it again.
     */
    private boolean isTimerRunning = false;
    /**
     * Created fresh on each start and shut down by stopSmaphoCamera; the analyzer runs on it, so
     * frames are processed one at a time off the main thread.
     */
    private ExecutorService mSmaphoCameraExecutor;
    private Observer<CameraState> mSmaphoCameraObserver = null;
    /*
    UI
     */
    private boolean isPreviewVisible = false;
    /**
     * Target frame size, used for the analysis resolution request, black replacement frames, the
     * NV21 buffer size and the gesture-layer margin.
     */
    /**
     * previewWidth, previewHeight and previewRate come from getCamSettingsFromSharedPre. They size
     * the helper, black replacement frames, barcode scans, the QR alert and timestamps.
     */
    /**
     * Preview dimensions are only compared with each other here. A preview taller than it is wide
     * is one of the four conditions that raise the portrait vertical bias from 0.1 to 0.13.
     */
    // Passed to the gesture layer as the original texture view size whenever a preview surface is
    // created.
    /**
     * Preview size and rate come from the active camera's settings and are passed to the gesture
     * layer and the timestamp utility on connect.
     */
    /**
     * Passed to the gesture layer's doResize when the RTSP view is initialised.
     */
    /**
     * Default 1920×1080 preview size; onConnectCheckCameraProperty returns these values to the UVC
     * handler, and QR scanning of RTSP frames also uses them.
     */
    private int previewWidth = 1920;
    private int previewHeight = 1080;
    int previewRate = 30;
    /**
     * Holds the pending upload list as a JSON array string under "autoUploadFilesList".
     */
    private SharedPreferences appsettings = null;
    // setting
    /**
     * Read unconditionally when the timestamp setting is fetched, so it must be assigned before
     * any layout pass.
     */
    //SettingManager
    private SettingManager mSettingManager = null;
    private CameraConfigManager mCameraConfigManager = null;
    /**
     * Static, so it is shared across instances; it is updated only while remote-pointer freeze
     * mode is off, so a frozen image keeps the orientation it had when the freeze began.
     */
    /**
     * Static pair of Integers; it stays null until assigned, so reading its parts before then
     * throws.
     */
    static Pair<Integer, Integer> previousRotation;
    private int navigationBarSize;
    private int screenWidth;
    private int screenHeight;

    private NetworkMonitor networkMonitor;
    /**
     * Restored from the saved instance state, and also forced true when recording-stop data is
     * found in preferences, so an interrupted recording is handled after recreation.
     */
    // The three flags below are written to saved state by onSaveInstanceState, but only the first
    // one that is true.
    /**
     * Cleared by the polling thread in restartRecordingOnCameraReConnected once isRecording turns
     * true.
     */
    /*
    Set when the camera is disconnected during recording
     */

    /*　レコーディング中のカメラ切断対応　*/
    boolean isDisconnectOnRecording = false;
    /**
     * Together with isDisconnectOnRecording, this picks stopTimer over resetTimer in both
     * elapsed-counter stop methods.
     */
    private boolean isHomeOrBackOnRecording = false;
    //************ VR/Video fields ************

    private boolean isRestartedRecording = false;
    /**
     * Starts as null, not SafeModeState.NONE, until assigned.
     */
    /**
     * When not NONE, createInfoFile leaves the split END empty, and on API 29 and later it reports
     * SAFE_IN or SAFE_OUT as the stop reason.
     */
    SafeModeState safeModeState = SafeModeState.NONE;

    private AlertDialog mAlertDialog = null;
    /**
     * While true, the timer skips its crash check, so a crash flag does not reset the preview
     * during recording.
     */
    //************ Recording State fields ************
    /**
     * If either this flag or isMovStart is true, the processed frames of the non-wired path are
     * handed to rtspYuvEncode; otherwise they are only stored in mRtspYuvBuf.
     */
    /**
     * Decides whether unlocking shows the movie-off button in place of movie-on.
     */
    boolean isRecording = false;
    boolean isRecordPathChanging = false;
    /**
     * While true, onConnectCamera does not turn on the QR display.
     */
    boolean isProgress = false;
    /**
     * Layout parameters used when the gesture layer's container is added to liveviewContent.
     */
    private FrameLayout.LayoutParams layoutParams;
    private boolean isFlashlightOn = false;
    //************ Timer fields ************

    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private long recordDuration = 10 * 60 * 1000; // 10分のデフォルトミリ秒　
    /**
     * When true, onStart skips registerUSB in wired mode and does not show the wait dialog.
     */
    private boolean isStopped = false;
    int mMovIndex;

    long mTotalDuration = 0;
    private String mDeviceID;
    private String mModelName;
    /**
     * In phone-camera mode this is read from "selectedSmartphoneCameraSerial"; an empty string
     * means no camera was chosen.
     */
    /**
     * Stored with every inserted item record; null is written as an empty string.
     */
    private String mSerial;
    private String mFW_version;
    private String mShoottime;
    private String mSplitStartTime;
    /**
     * Start of the current 10-minute window, rounded down in movieRecording just before
     * setNextSplitTime is called.
     */
    //************ Recording fields ************
    private Calendar mComparison;
    long mDuration;
    long startTime;
    /**
     * Counts frames during the start phase, not time.
     */
    long unstableTime;
    /**
     * Stop-recording limit in milliseconds, taken from the stop-recording time setting each time
     * settings are read.
     */
    /**
     * 480 × 60 × 1000 = 28,800,000 ms, computed as a long because of the L suffix.
     */
    private long maxDuration = 480 * 60 * 1000L; // 8時間のデフォルトミリ秒
    /**
     * Set by createInfoFile for each call; true only for a type-0 file whose stop reason is
     * DISCON_END and whose duration is under 1000 ms.
     */
    /**
     * Boxed Boolean, null until assigned; using it in an if before assignment unboxes null and
     * throws a NullPointerException. The same holds for isBluetoothConnected, isGpsRec,
     * isPreviewWhenRestart and isQrSafetyAlertMode.
     */
    Boolean isZeroTimedRecorded;
    /**
     * Holds recording state saved when the camera stops by force; a countTime of 0 counts as no
     * saved data.
     */
    /**
     * Holds the split start time, total duration and movie index under the keys movieRecording
     * reads when resuming after a disconnect.
     */
    /**
     * Holds recording-stop information: "countTime_key" is read back as restartTime on
     * reconnection, and the whole file is cleared once recording has resumed.
     */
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
    /**
     * Receives the rotated NV21 frames whenever RTMP permission is reported.
     */
    /**
     * Stopped together with audioEncoder and rtmpClient when a failed connection is still
     * streaming.
     */
    private VideoEncoder videoEncoder;
    // For states 2 and 3, each showProgDialog call replaces this timer and its task with a new
    // daemon Timer, so it never keeps the process alive on its own.
    Timer progDiagDisTimer;
    // Shown by showProgDialog for every state from 1 to 4; isProgress turns true once it is on
    // screen.
    AlertDialog progressDialog;
    //AutoUpload
    AutoUploadService autoUploadService;
    /**
     * Chooses the per-frame path: BACKGROUND goes to object mosaic, FACE to face mosaic, and any
     * other value to the remote pointer.
     */
    /**
     * OFF sends frames directly to WebRTC/RTMP. Any other value sends them through
     * handleRemotePointer, and only BACKGROUND lets handleBackgroundPrivacySettings reset
     * tracking.
     */
    /**
     * Any value other than OFF, including null, makes isProcessedViewEnable true.
     */
    private PrivacySettingsStatus privacySettingsStatus = PrivacySettingsStatus.OFF;
    /**
     * Only ALWAYS_OFF changes output: it keeps the GPS block of the info file at its placeholder
     * time and zero coordinates.
     */
    private GpsSettingsStatus gpsSettingsStatus = GpsSettingsStatus.ALWAYS_ON;
    /**
     * When true on a mosaic path, the frame is replaced with an all-black image before processing.
     */
    private boolean isAIViewProhibited = false;
    /**
     * Runs face detection for handleFaceMosaic and reports the result asynchronously through a
     * DetectionCallback.
     */
    private FaceDetectManager faceDetectManager;
    /**
     * Cached by getTargetFeature so that getTargetFeatureInfo can report whether a target has been
     * built.
     */
    private TargetFeature currentTargetFeature = null;
    private TrackManager mTrackManager;
    private SegmentationManager mSegmentationManager;
    private FeatureMatchingManager mFeatureManager;
    private SharedPreferences.Editor prefWebRtcSettingEdit = null;
    private SharedPreferences camsettings = null;
    private Xaccma xaccma;
    /**
     * Selects the camera control path: true sends commands through UVCCameraHelper over USB, false
     * sends them through Xaccma over the network with RTSP preview.
     */
    // Chooses the wired or wireless wait message. It decides whether onDestroy stops rtspView or
    // schedules termination, and it gates swipe pan/tilt.
    //************ Wired/Wireless fields ************
    /**
     * Only wired mode outside smartphone camera mode returns processed YUV through the
     * OnYuvProcessedListener; every other combination takes the local RTSP encode and buffer
     * route.
     */

    /**
     * Decides the frame route: wired mode outside smartphone-camera mode hands frames to the YUV
     * listener, otherwise they go to the RTSP buffer. It is also one condition for the speaker
     * exclusion.
     */
    private boolean isWiredMode = false;
    // Recomputed on each tap while previewing; true only for a wired, non-smartphone camera that
    // supports the command and is in PT angle mode.
    private boolean isPtzMode;
    /**
     * Gates every dialog show in this class: when false, the show request is queued rather than
     * displayed.
     */
    private boolean isActive;
    private BarcodeUtils barcodeUtils;
    private CameraConnectionIdentity mCameraConnectionIdetity = null;
    /**
     * Battery charge as a fraction from 0 to 1, rounded to two decimals by updateBatteryLevel.
     */
    private float currentBatteryLevel = 1;
    /**
     * setInvisiById and hideButton call isAutoHide on it and movieOffButton dereferences it
     * directly, so it must be non-null before those run.
     */
    // isAutoHide() decides whether a tap brings back the record buttons and the streaming menus.
    /**
     * Its isLocking() decides whether WebRTC controls appear on unlock when WebRTC is not
     * available.
     */
    private SettingManager.ControlStyle mCurrentControlStyle;
    /**
     * When false, wirelessAPConnect reports false at once without touching the network.
     */

    /**
     * Enables the first-connection challenge and the expired-connection dialog; the expired
     * dialog's third option clears it.
     */
    private boolean isConnectionSupport = false;
    /**
     * The wired and phone-camera paths assign the same object to this field and to
     * cachedCameraSetting, while the wireless path sets only this one, and may set it to null.
     */
    private CameraSettingData mCameraSetting;
    /**
     * Read each time a supplier from getSettingsMap is called rather than when the map is built,
     * so it must be non-null by then, and a later reassignment is picked up.
     */
    /**
     * Written by the zoom poll only on the wired, non-phone path, where it was set to the same
     * object as mCameraSetting.
     */
    private CameraSettingData cachedCameraSetting;
    boolean isEmergencyStop = false;
    boolean isBatteryLevelLow = false;
    boolean isFreeSpaceNotEnough = false;
    private XacApplication xac;
    //************ Location fields ************
    private FusedLocationProviderClient fusedLocationClient;
    private static final String PREF_ID_WEBRTC = "webRtc";
    /**
     * The availability flags choose which service webRtcAuth authorizes, and the matching
     * authorizing flags stop a second auth request from being sent while one is pending.
     */
    /**
     * When true, WebRTC controls are shown on unlock even if the current control style is locking.
     */
    private boolean isWebRtcAvailable = false;
    private boolean isWebRtcMenuShow = false;
    /**
     * Latest YUV frame from a non-UVC source. takePicture clones it under mRtspYuvSync, so the
     * capture gets its own copy that later writes under the same lock cannot alter.
     */
    /**
     * Latest frame kept for RTSP; only the array reference is stored, so a later change to that
     * array is visible here.
     */
    /**
     * Holds a reference to the latest processed NV21 frame from the non-wired path; any reader has
     * to synchronize on mRtspYuvSync, just as the writers do.
     */
    private byte[] mRtspYuvBuf;
    /**
     * Always set to the newest frame, including frames whose processing is skipped.
     */
    private byte[] mYuvBuf;
    /**
     * Lock object guarding every write of mRtspYuvBuf.
     */
    /**
     * Final lock object, so every synchronized block on it uses the same monitor for the YUV
     * buffers.
     */
    private final Object mRtspYuvSync;
    /**
     * True from the Connecting or Connected status until a Disconnected or error status clears it;
     * the call button uses it to allow actions even when isConnected is false.
     */
    boolean isWebRtcConnect = false;
    /**
     * Row position last picked in the resolution dialog, counted over the list after null sizes
     * are dropped.
     */
    /**
     * Set from the wireless camera's reported resolution, or to the HD value when the camera
     * reports none.
     */
    private int mResolutionId;
    private int mPid;
    /**
     * Read by restartApp, which calls dispNotify only while this flag is set.
     */
    /**
     * When paused, the stream teardown on disconnect runs on the calling thread and skips the RTMP
     * branch; otherwise it is posted to the UI thread.
     */
    /**
     * While true, processed bitmaps are not pushed to processedView, but frames are still sent to
     * every stream output.
     */
    //UVC関連
    boolean isOnPause = false;
    private boolean isFirstResume = true;
    /**
     * Last network state reported to onNetworkStateChange; it still holds the previous value while
     * a new callback is checked, which is how a false-to-true transition is detected.
     */
    /**
     * Once true, checkWebRtcAvailable stops querying the network and keeps reporting connected.
     */
    //アプリケーション状態
    private boolean isConnected = false;
    //webrtc mStatus
    private WebRtc.Status mWebRtcStatus = WebRtc.Status.Authorized;
    private PeerConnection.IceConnectionState mWebRtcIceState = PeerConnection.IceConnectionState.FAILED;
    private PeerConnection.SignalingState mWebRtcIceSigState = PeerConnection.SignalingState.CLOSED;
    private boolean isWebRtcAuthenticated;
    /**
     * Counts consecutive signalling errors while reconnecting: the first two retry after 1 s and
     * later ones after 20 s, and it is reset to 0 when a reconnecting session reaches Connecting.
     */
    private int webRetryCount = 0;
    private long restartTime;
    /**
     * Checked before scheduling another reconnect timer or showing the connecting dialog, so that
     * automatic reconnects stay silent and are not doubled.
     */
    /**
	 * True while a reconnect task counts as pending. setReconnectTimer posts only when it is
	 * false, and clearReconnectTimer resets it as it removes the task.
	 */
    boolean isReconTimer = false;
    /**
     * Reconnect mode for WebRTC. When true, connect is called with the reconnect flag, signalling
     * errors schedule retries instead of ending the session, and an IllegalSequence error does not
     * throw.
     */
    private boolean isReconActive = false;
    private long reconnectWebTrcTime;
    private boolean isDisconnectOnWebRtc = false;
    private boolean isWebRtcAuthorizing = false;
    /**
     * Blank final handler, assigned once at construction.
     */
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity.
     */
    private final Handler reconHandler = new Handler();
    /**
     * Set when ICE reaches CONNECTED with STABLE signalling. A later ICE FAILED triggers only one
     * fast reconnect, because the flag is cleared when that reconnect is scheduled.
     */
    private boolean isReconStartRequest = false;
    /**
     * Live-support availability flags: the AppSetting flag with isWebRtcAutoStart decides whether
     * reconnect mode (isReconActive) is entered on Authorized or on config success.
     */

    // for web rtc
    private boolean isWebRtcAppSettingAvailable = false;
    private boolean isWebRtcAutoStart = false;
    private boolean isWebRtcBackground = false;
    /**
     * webRtcAuth does nothing while this is null.
     */
    /**
     * Receives the touch-AE validity computed at the end of setPtzPhoneMode.
     */
    private WebRtc.StatusListener webRtcListener;

    Context appContext = null;
    /**
     * Reset to zero on every start.
     */
    private long faceDetectStartTime = 0;
    private int faceDetectCount = 0;
    private CameraBatteryViewModel cameraBatteryViewModel;
    private SmartBatteryViewModel smartBatteryViewModel;
    private CameraListViewModel cameraListViewModel;
    private ConfirmDialog confirmCameraUpdate;
    private ConfirmDialog confirmAppUpdate;

    private boolean isLiveAndVodAppSettingAvailable = false;
    /**
     * Checked only after isWebRtcAvailable in webRtcMenuVisibility, so WebRTC controls take
     * precedence over live/VOD controls.
     */
    private boolean isLiveAndVodAvailable = false;
    private boolean isLiveAndVodMenuShow = false;

    private boolean isLiveAndVodAuthorizing = false;
    /**
     * The last of the four conditions that must all hold for the raised 0.13 portrait bias.
     */
    // rtmp spec
    private boolean isRtmpLiveStreamingAvailable = false;
    /**
     * Chooses which controls an unlock reveals: mic, video and RTMP buttons when true, WebRTC
     * controls when false.
     */
    private boolean isRtmpStreamingAvailable = false;
    /**
     * Set true only in onConnectionSuccess; set false on failure, disconnect and auth error.
     */
    private boolean isRtmpLiveStreaming = false;

    private boolean isQrMode = false;
    private boolean isQrDataSave = false;
    /**
     * Passed unchanged to QrCodeUtils.qrVerifyImageButton; this class only sets it to 0.
     */
    private int numQrDetect = 0;
    private boolean isqrBaseImageMatchingMode = false;

    private KinesisVideoClient mKinesisVideoClient = null;
    /**
     * Chooses between sending frames to the SFU video source and sending them to the WebRTC
     * capturer observer; it is also passed to WebRtc.auth.
     */

    private boolean isSfuMode = false; // SFU(サーバを使った1対多接続)使用の場合、true
    /**
     * Combined with checkLiveAndVodAvailable() in isStartAutoLiveAndVodConnect.
     */

    private boolean isLiveAndVodAvailableAutoStart = false;
    private boolean isLiveAndVodAvailableBackground = false;

    private ItemCtrlViewModel itemCtrlViewModel = null;
    /**
     * Blank NV21 frames sized from the preview; the second has width and height swapped, to serve
     * the rotated orientation.
     */
    private BlankImageData nv21BlankData = null;
    /**
     * Replacement frames used when RTMP blank video is on: nv21BlankData replaces portrait input
     * and nv21BlankDataRev replaces landscape input.
     */
    private BlankImageData nv21BlankDataRev = null;
    /**
     * Counts wireless open retries. A successful access-point join adds one and a failed join adds
     * two, so retrying stops once the count reaches two. It is reset after a successful open.
     */
    private int wlanRetryCnt = 0;
    /**
     * The expired-connection dialog is offered only if no wireless open has ever succeeded.
     */
    private boolean isOpenedOnce = false;
    /**
     * Boxed Boolean passed to WebRtc.setSpeakerMode; it is filled by the headset profile listener
     * registered in onCreate.
     */
    /**
     * Boxed value; onRequestSpeakerNormalExclude unboxes it whenever the device is on the
     * exclusion list and in wired mode, so it must be set before then.
     */
    /**
     * Stays null until the first ACL broadcast; both handlers set it before passing it to
     * setSpeakerMode.
     */
    private Boolean isBluetoothConnected = false;
    /**
     * Kept so register calls are skipped while a receiver is active and so unregister can release
     * exactly the instance that was registered.
     */
    private BroadcastReceiver monitorHeadsetReceiver = null;
    private BroadcastReceiver batteryReceiver;
    /**
     * Set true in the phone-camera and wireless branches of onStart.
     */
    private boolean isDetached;
    //DB
    private ItemInformationDao itemInformationDao;
    private Runnable mUVCCameraHangupCallback;
    /**
     * Blank final listener, assigned once at construction and never swapped.
     */
    private final UVCCameraHelper.OnMyDevConnectListener mDevConnectListener;
    /**
     * Reason recorded for the end of the current recording: movieRecording presets "ERROR" and
     * stopRecordingExecute overwrites it with "NORMAL_END".
     */
    // Set to "FORCE_END" by onDestroy when a recording is still running at teardown.
    /**
     * Set to "DISCON_END" just before stopRecording when the wireless link drops while recording.
     */
    String mStopReason;
    /**
     * May be null, in which case update-notice handling is skipped and the layout treats the
     * update text as hidden, using the smaller top margins.
     */
    private InformationNotifyViewModel informationNotifyViewModel;
    private FirmwareUpdateViewModel firmwareUpdateViewModel;
    private UserInformationViewModel userInformationViewModel;
    /**
     * Gates loadAutoUploadList; when false, the saved pending list is neither reloaded nor
     * started.
     */
    private boolean isAllAutoUpload = false;
    /**
     * The last frame handed to the barcode scanner, written from the analyzer thread.
     */
    /**
     * Holds the last frame handed to the barcode scanner.
     */
    private byte[] barcodeImageBytes;
    /**
     * At most one pending timer is kept; starting a new countdown cancels the previous one.
     */
    private Timer barcodeDisplayTimer;
    /**
     * Final monitor object; enableQrModeDisp reads the QR detection results only while holding it.
     */
    /**
     * Held while the QR detect results are counted and written, so the count check and the
     * base-image write in qrBaseImageButton see the same results.
     */
    /**
     * Final lock object; code that reads or writes detection results under it always shares one
     * monitor.
     */
    private final Object detectResultsLock;
    /**
     * Together with isRecording, decides whether raw RTSP audio is also sent to the camera
     * helper's recording encoder.
     */
    /**
     * True from the start of a recording (mode 1) until more than 8 type-1 frames have arrived.
     * While it is true, frames are counted but not written.
     */
    boolean isMovStart;
    private MicrophoneManager microphoneManager;
    private Thread silentAudioThread;
    /**
     * Volatile because the silent-audio thread reads it in its loop while the UI thread clears it
     * to stop that loop.
     */
    /**
     * Volatile, so a write on one thread is visible to reads on another without locking, which
     * matters because silentAudioThread runs apart from the main thread.
     */
    private volatile boolean isSilentAudioRunning = false;

    private boolean isAutoRec = false;
    private boolean isAutoUpload = false;
    /**
     * Joined with a folder name by plain string concatenation, so any separator has to be part of
     * one of the two strings.
     */
    String DCIM_PATH;
    private String GPS_PATH;
    private String detailedGpstime;
    private String lastGpstime;
    private String lastLatitude;
    private String lastLongitude;
    private Boolean isGpsRec;
    /**
     * While true the analyzer drops every frame without processing it.
     */
    /**
     * While true, track callbacks leave mDetectedRect alone, and a wireless disconnect does not
     * close xaccma.
     */
    /**
     * A tab change cancels the connect poll timer and suppresses the expired-connection dialog.
     */
    private boolean isTabChg = false;
    private int savePowerCommandresult;
    /**
     * Used as a lock object, so it must be non-null before onStart runs after a pause, or the
     * synchronized block throws NullPointerException.
     */
    private Boolean isPreviewWhenRestart;
    private boolean isMenuTransit;
    /**
     * Set from the shape of each face-processed bitmap: true when it is taller than it is wide.
     */
    /**
     * Updated from each overlay result so other code can tell whether the processed image is
     * portrait.
     */
    private boolean isRemotePointerImagePortrait = false;
    /**
     * Busy flags. Each one is set before its asynchronous work starts and cleared in that work's
     * callback; any frame that arrives while a flag is set is dropped, not queued.
     */

    /**
     * True from the start of handleRemotePointer until its overlay callback runs; frames that
     * arrive in between are skipped.
     */
    private boolean isHandlingPaintProcess = false;
    /**
     * Entry 0 is applied to the WebRTC button when availability changes from false to true.
     */
    /**
     * onResume uses index 0 as the WebRTC button background while WebRTC is not connected.
     */
    /**
     * Holds one row of WEBRTC_BTN_BACKGROUND, indexed by the WEBRTC_BTN_BK_* constants.
     */
    private int[] mWebrtcBtnBackground;
    private final static int WEBRTC_BTN_BK_DISCONNECTED = 0;
    private final static int WEBRTC_BTN_BK_CONNECTED = 1;
    private final static int WEBRTC_BTN_BK_WAITING = 2;
    /**
     * Two rows of three drawables for the WebRTC button; the constructor selects row 0 as
     * mWebrtcBtnBackground.
     */
    /**
     * Button backgrounds for the live-support control. Row 0 is used in simple mode and row 1
     * otherwise; columns are indexed 0 for disconnected, 1 for connected and 2 for waiting. For
     * example, the Connecting status in simple mode picks the drawable at row 0, column 2.
     */
    /**
     * Rows are icon sets and columns follow WEBRTC_BTN_BK_* order, e.g.
     * WEBRTC_BTN_BACKGROUND[1][WEBRTC_BTN_BK_WAITING] is ic_remote_live_wait.
     */
    private final static int[][] WEBRTC_BTN_BACKGROUND = {
            {R.drawable.wt_call2_1, R.drawable.wt_call2_3, R.drawable.wt_call2_2a },
            {R.drawable.ic_remote_live_disconnected, R.drawable.ic_remote_live_connected, R.drawable.ic_remote_live_wait }
    };

    private boolean isComingFromOnStart;

    private boolean isLiveAndVodConnect = false;
    private boolean exitLiveView = false;
    private boolean isNeedRecheckSafeMode = false;
    private boolean isSafeModeEnabled = false;
    /**
     * Unboxed in the frame listener, so it must be non-null once frames arrive.
     */

    private Boolean isQrSafetyAlertMode = false;
    /**
     * Compared against MicSettings ordinals: MIC_OFF configures the AAC consumer and MIC_ON
     * selects a real microphone for mic-less RTMP streaming.
     */
    /**
     * Holds a MicSettings ordinal: 0 for MIC_OFF, 1 for MIC_ON.
     */
    /**
     * Holds a MicSettings ordinal, so 0 is MIC_OFF and 1 is MIC_ON.
     */
    /**
     * Holds the value last read from "micsetting" in RtspStart, which is compared against
     * MicSettings ordinals.
     */
    /**
     * Stores the enum ordinal rather than the enum, so any comparison against it must also use
     * MicSettings ordinals.
     */
    private int micSetting = MicSettings.MIC_ON.ordinal();
    //button LockDown Time
    private long mLockDownTime;
    private TimerTask progDiagDisTask;
    /**
     * Labels for the frame-rate dialog; entry i must describe frameRate[i], because the click
     * handler uses the row position directly as an index into frameRate.
     */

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
    /**
     * Rates handed to mCameraHelper.updateFramerate; the same length and order as frameRateString.
     */
    /*
    FPS30, FPS25, FPS10, FPS5
     */

    private static final int[] frameRate = {
            30,
            25,
            10,
            5
    };
    /**
     * Holds dialog-show actions deferred while isActive is false; each entry re-invokes the show
     * method with the same arguments.
     */
    //************ Pending dialog fields ************

    /**
     * Blank final list, assigned once at construction; only its contents can change afterwards.
     */
    private final List<Runnable> mPendingShowDialogList;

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
    /**
     * The activity is itself the listener for camera dialogs, the camera view, network changes,
     * gestures, connection checks, lifecycle events and the auth timer, so those callbacks all read
     * and write the same instance fields.
     */

    // ファームウェアアップデートのダイアログ
    private CustamProgressDialog firmwareUpdateProgressDialog = null;
    /**
     * While it reports a firmware update, sendFrameToWebRtcAndRtmp drops frames before any stream
     * output sees them.
     */
    private FirmwareUpdatingStreamer firmwareUpdatingStreamer = null;
    /**
     * In phone-camera mode it is told the connection is not wired; when null, only a warning is
     * logged.
     */

    private AACEncodeConsumer aec = null;

    private ConfirmDialog confirmCameraReconnectDialog = null;
    /**
     * Set when a preview sees the network drop, and read on the next callback to trigger a rejoin
     * or reset; it changes only while isPreview is true.
     */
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
    // 自機カメラManage
    /**
     * CameraX camera whose CameraControl setPtzPhoneMode uses to apply linear zoom, so it must be
     * set before any positive zoom arrives.
     */

    // 写スマカメラモード関連
    Camera cameraControl = null;
    ProcessCameraProvider smaphoCameraProvider = null;
    ImageAnalysis imageAnalysis = null;
    // Property--------------------------------------------------------------------------------------
    /**
     * When true, camera-related update notices are dropped or reduced to the app-only notice
     * before they are shown.
     */
    //************ SmaphoCamera fields ************
    /**
     * Smartphone camera mode rotates outgoing frames to the device orientation, sends them from
     * executorService, and prevents RtspStart from starting.
     */
    /**
     * One of the four conditions that make isProcessedViewEnable true.
     */
    boolean isSmaphoCameraMode = true;
    /**
     * 【SMAPHO】利用するカメラの種類
     */
    boolean isSmaphoCameraFrontMode = false;
    /**
     * Only in this mode does lock or unlock change the flashlight button's visibility.
     */
    boolean isSmaphoCameraRearMode = false;
    /**
     * Set as soon as startSmaphoCamera passes its guard, before the provider future resolves, so a
     * second call during setup returns early; only stopSmaphoCamera clears it.
     */
    boolean isSmaphoCameraStarted = false;

    private ConfirmDialog confirmSucceededQrTargetDialog = null;
    private ConfirmDialog confirmMissingQrTargetDialog = null;
    private ConfirmDialog confirmManyQrTargetDialog = null;
    // Alert Dialog Handler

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
    //************ Dialog fields ************
    private ConfirmDialog mRecordingStopReasonDialog = null;
    /**
     * searchAndDeleteFile appends one directory per call and then scans every stored entry, so
     * directories from earlier calls are scanned again.
     */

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
                    WirelessCameraConnect(CAMERA_CONNECT_TIMEOUT_WIRELESS);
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
    /**
     * Guards handleBlurAndProcess against running a second blur at the same time.
     */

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
    /**
     * Non-null only while the prohibition dialog is showing. checkPrivacyMaskAvailable tests it to
     * avoid stacking a second copy, and the dialog's click handler resets it.
     */


    @Nullable ConfirmDialog privacyMaskNotAvailableDialog = null;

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
                    mMainHandler.postDelayed(mUVCCameraHangupCallback, UVCCAMERA_HANGUP_TIMEOUT);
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
                        setReconnectTimer(WEB_RECON_START);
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

    /*
     * Activity that, in the code here, reacts to login-check completion, runtime permissions and
     * network changes around a live camera preview that may be streamed over WebRTC or an SFU meeting.
     * Network callbacks update the shared flags isConnected, isAfterDisconnect, isPreview,
     * isReconActive and the WebRTC flags. They then decide whether to rejoin, restart a reconnect
     * timer or stop the WebRTC connection. All delayed work runs through mMainHandler, so the flags
     * are read and written on the main thread by the posted tasks. A helper maps rectangles from
     * camera-image coordinates onto the display.
     */

    @Override
    public void onAuthLoginCheckDone() {
        // The outer post picks the delay when this runs on the main thread, not when the delayed
        // task fires.
        mMainHandler.post(() -> {
            long delay = 3000;
            if (FirmwareUpdateProcedure.Companion.getInstance().isRunning()) {
                // While a firmware update is running, the logout waits 600000 ms (10 minutes)
                // instead of 3000 ms.
                delay = 10 * 60 * 1000;
            }

            mMainHandler.postDelayed(() -> {
                // Recording is stopped before WebRTC is torn down and before moving to the login
                // screen. Any exception is logged and swallowed, so a failure here leaves the
                // activity in place.
                try {
                    if (isRecording) {
                        stopRecording();
                    }
                    StopWebRtcConnect();
                    navigateToSettingMenu(LoginActivity.class, true);

                } catch ( Exception e) {
                    LogUtil.e("LiveViewActivity", "Error during login check", e);
                }
            }, delay);
        });
    }
    /**
     * Checks only the CAMERA permission, not the full list that checkAndRequestPermissions covers.
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }


    private void showCameraReconnectDialog() {
        // One-button dialog with an OK label and no callbacks. The instance is kept in a field and
        // shown under a fixed fragment tag.
        confirmCameraReconnectDialog = ConfirmDialog.Companion.create(
                getString(R.string.settings_fwup_not_permitted), "OK", null,
                null, null, ConfirmDialog.DialogType.ONE_OPTION);
        confirmCameraReconnectDialog.show(getSupportFragmentManager(), "confirmCameraReconnectDialog");
    }

    private void showOpenCvInfo(String mOpenCvVersionString) {

        TextView tvOpenCvInfo = findViewById(R.id.opencv_info);
        // A null version keeps whatever text the view already has, but the view is still made
        // visible.
        if(mOpenCvVersionString != null) {
            tvOpenCvInfo.setText("OpenCV " + mOpenCvVersionString);
        }
        // Only an INVISIBLE view is switched on; a GONE view stays hidden.
        if (tvOpenCvInfo.getVisibility() == View.INVISIBLE) {
            tvOpenCvInfo.setVisibility(View.VISIBLE);
        }
    }

    private Rect adjustRect(Rect inputRect, int evfImageWidth, int evfImageHeight, int displayWidth, int displayHeight) {
        // スケーリングファクターを計算
        int imgWidth = evfImageWidth;
        int imgHeight = evfImageHeight;

        float widthScale = displayWidth / (float) imgWidth;
        float heightScale = displayHeight / (float) imgHeight;
        // Taking the smaller scale fits the whole image inside the display (letterbox), and the
        // leftover space is split evenly as padding. For example, a 1920x1080 image on a 1080x1080
        // display gives scales 0.5625 and 1.0, so the scale is 0.5625, paddingWidth is 0 and
        // paddingHeight is (1080 - 607.5) / 2 = 236.25.
        float scaleFactor = Math.min(widthScale, heightScale);

        // 表示領域の余白を考慮
        float paddingWidth = (displayWidth - imgWidth * scaleFactor) / 2.0F;
        float paddingHeight = (displayHeight - imgHeight * scaleFactor) / 2.0F;

        // 矩形座標を調整
        int adjustedLeft = (int) (inputRect.left * scaleFactor + paddingWidth);
        int adjustedTop = (int) (inputRect.top * scaleFactor + paddingHeight);
        int adjustedRight = (int) (inputRect.right * scaleFactor + paddingWidth);
        int adjustedBottom = (int) (inputRect.bottom * scaleFactor + paddingHeight);

        return new Rect(adjustedLeft, adjustedTop, adjustedRight, adjustedBottom);
    }

    private void checkAndRequestPermissions(){
        // 権限リクエスト用のパーミッションリストをクリア
        mActivityPermissions.clear();

        String[] activityPermissionList = {};

        if(Objects.equals("V2", "V1")){
            if(Build.VERSION.SDK_INT >= 33) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V1_FROM_API33;
            }else if(Build.VERSION.SDK_INT >= 31) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V1_FROM_API31;
            }else{
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V1;
            }
        }else {
            // The list is chosen by SDK level: 33 and above, then 31 to 32, then everything older.
            if(Build.VERSION.SDK_INT >= 33) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V2_FROM_API33;
            }else if(Build.VERSION.SDK_INT >= 31) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V2_FROM_API31;
            }else{
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V2;
            }
        }

        // Only permissions not yet granted are collected, so an already granted set leads to no
        // request at all.
        for (String per : activityPermissionList) {
            if (ContextCompat.checkSelfPermission(this, per)
                    != PackageManager.PERMISSION_GRANTED) {
                // パーミッションが未許可の場合は権限リクエスト用のパーミッションリストに追加
                mActivityPermissions.add(per);
            }
        }

        // 権限リクエスト用のパーミッションリストが空でない場合
        if (!mActivityPermissions.isEmpty()){
            // パーミッションをリクエスト
            ActivityCompat.requestPermissions(
                    this,
                    mActivityPermissions.toArray(new String[mActivityPermissions.size()]),
                    1
            );
        }
    }

    @Override
    public void onNetworkStateChange(boolean isConnect, boolean isChangedNetwork, int transportType, CellularStrengthStatus cellularStrengthState, WifiStrengthStatus wifiStrengthState) {
        // Compares against the stored previous state, so the version notice fires only when the
        // network goes from disconnected to connected.
        if (!isConnected && isConnect) {
            // ネットワーク復帰時にバージョンを通知する
            if (informationNotifyViewModel != null) {
                informationNotifyViewModel.onNetworkConnected(AppCameraUpdateUtil.INSTANCE.getVersionName(this));
            }
        }
        isConnected = isConnect;
        String strNwConnection = isConnect ? "Connected" : "Disconnected";
        LogUtil.i("LiveViewActivity", "onNetworkStateChange isConnect = " + isConnect +", transportType = " + transportType);
        setDisplayNetStatus(strNwConnection, transportType);

        // Record the connection type in the user agent info
        if(isConnect) {
            // Transport type 0 is recorded as LTE, and every other value as WF.
            if (transportType == 0) {
                XacApplication.userAgentInfo.setInternetConnection("LTE");
            } else {
                XacApplication.userAgentInfo.setInternetConnection("WF");
            }
        }
        // Reads isAfterDisconnect before the preview block below may reset it, so an SFU session
        // that is back online after a drop is told to leave and retry.
        if (isSfuMode && isWebRtcAvailable) {
            if (isConnected) {   // Network up => Connected
                if (isAfterDisconnect) {
                    // Rejoin after recovering from an offline state
                    AwsChime.Companion.getInstance().notifyLeaveMeetingToWebRetry();
                }
            }
        }

        if (isPreview) {
            // A changed network counts as recovery even when isConnect is false, so a network
            // switch takes this branch rather than the teardown branch.
            if (isConnected || isChangedNetwork) {
                if (isWebRtcAvailable) {
                    // After a drop, the WebRTC status is forced to Disconnected before any
                    // reconnect timer starts, so the reconnect starts from a clean state.
                    if (isAfterDisconnect) {
                        WebRtc.Companion.getInstance().setMStatus(WebRtc.Status.Disconnected);

                        isAfterDisconnect= false;
                    }
                    if (isReconActive) {
                        // An active reconnect cycle is restarted with a 5000 ms timer.
                        setReconnectTimer(WEB_RECON_START);
                    }
                }
                isAfterDisconnect = false;
            }
            else {
                // Teardown is skipped while an SFU meeting is still connected or a firmware update
                // is running. In those cases only isAfterDisconnect is set.
                if (!AwsChime.Companion.getInstance().isSfuMeetingConnected() && !FirmwareUpdateProcedure.Companion.getInstance().isRunning() ) {
                    if (isReconActive) {
                        // Stop reconnecting and disconnect.
                        clearReconnectTimer();
                        StopWebRtcConnect();
                    } else if (isWebRtcAvailable && !isWebRtcAutoStart) {
                        // Disconnect when auto start is off.
                        StopWebRtcConnect();
                    }
                }
                isAfterDisconnect = true;
            }
        }

        // Signal-strength indicators are refreshed on every callback, whether or not the preview
        // is active.
        setDisplayNetwork(cellularStrengthState, wifiStrengthState);
    }

    @Override
    public void onNetworkStrengthChanged(CellularStrengthStatus cellularStrengthState, WifiStrengthStatus wifiStrengthState){
        // Strength-only updates change only the display and never touch connection state.
        setDisplayNetwork(cellularStrengthState, wifiStrengthState);
    }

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
                    reAuthHandler.postDelayed(new Runnable() { @Override public void run() { setReconnectTimer(WEB_RECON_START); } }, 0);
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
            mCameraHelper.setModelValue(DIGITAL_MULT, KEY_TELE);
            initVisibleTimer();
        });

        binding.ibuttonZoomWide.setOnClickListener(v -> {
            mCameraHelper.setModelValue(DIGITAL_MULT, KEY_WIDE);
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
                                setReconnectTimer(WEB_RECON_TIME);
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
                            if (++webRetryCount < WEB_RETRY_1ST_TIME) {
                                setReconnectTimer(WEB_RETRY_1ST);
                            } else {
                                setReconnectTimer(WEB_RETRY_2ND);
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

            // Without a network or RTMP availability only the stop path of a running stream
            // stays reachable.
            if (!isConnected || !isRtmpStreamingAvailable) {
                runOnUiThread(() -> Toast.makeText(appContext, getString(R.string.liveview_dialog_msg_live_connection_error), Toast.LENGTH_SHORT).show());
                if (!rtmpClient.isStreaming()) return;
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

                    if (updateState == UpdateState.WIRED_ONLY && !isWiredMode) {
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
        String xaccma_cgi_url = Xaccma.getXaccmaUrl();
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

    /*
     * Shows a live view from either a wired camera view or the phone's own camera through CameraX. For
     * the phone camera, startSmaphoCamera binds an RGBA ImageAnalysis use case. Its analyzer converts
     * each frame to NV21, rotates it to match sensor and display orientation, and passes it to mosaic,
     * remote-pointer or barcode processing according to the privacy and QR flags. A CameraState
     * observer reacts to the camera opening by updating the UI on the main handler, creating the
     * gesture layer and possibly starting recording. stopSmaphoCamera tears these pieces down and
     * clears the started flag, so a later start is not skipped.
     */
    /**
     * The activity is the lifecycle owner for both the CameraX binding and the camera-state observer,
     * so both end with its lifecycle unless stopSmaphoCamera removes them first.
     */

    /**
     * RTMP takes precedence: if RTMP is available the result is Rtmp whatever isSfuMode says,
     * otherwise SFU mode gives SFU, and with both false the result is PeerToPeer.
     */
    private FirmwareUpdatingStreamer.StreamingMode getStreamingMode(){
        return isRtmpStreamingAvailable
            ? FirmwareUpdatingStreamer.StreamingMode.Rtmp
            : isSfuMode
            ? FirmwareUpdatingStreamer.StreamingMode.SFU
            : FirmwareUpdatingStreamer.StreamingMode.PeerToPeer;
    }
    /**
     * Carries an NV21 frame with the width and height it has after rotation, since a 90 or 270
     * degree turn swaps them.
     */

    static class ConvertedNv21 {
        byte[] data;
        int width;
        int height;

        public ConvertedNv21(byte[] nv21, int width, int height) {
           // The array reference is stored as given, so later writes to the caller's array show
           // through this object.
           data  = nv21;
           this.width = width;
           this.height = height;
        }
    }
    /**
     * Clears the verify-result overlay after sec seconds, and any pending timer is cancelled
     * first, so only the latest result's countdown clears it. The cast to long before multiplying
     * keeps large sec values from overflowing int; for example, sec 3 gives a 3000 ms delay.
     */
    private void BarcodeDisplayTimerStart(int sec) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                verifyResultOverlay.setResult(VerifyResultOverlay.RESULT.NONE);
                this.cancel();
                // Clears the field so the next start finds no pending timer to cancel.
                barcodeDisplayTimer = null;
            }
        };
        if(barcodeDisplayTimer != null)
            barcodeDisplayTimer.cancel();
        barcodeDisplayTimer = new Timer();
        barcodeDisplayTimer.schedule(task, (long)sec*1000);
    }

    /**
     * 設定画面に遷移する
     * @param activityClass 遷移先のActivity class名
     */
    private void navigateToSettingMenu(Class<?> activityClass, boolean isUpdateClass) {
        // Drops the auto-upload change listeners and references before leaving, but only when an
        // upload service is held.
        if(autoUploadService != null) {
            UploadObjects.INSTANCE.removeAllObjectsChangeListener();
            UploadObjects.INSTANCE.getRealm().removeAllChangeListeners();
            if(itemCtrlViewModel != null){
                itemCtrlViewModel = null;
            }
            autoUploadService = null;
        }
        Intent intent = new Intent(appContext, activityClass);
        // With REORDER_TO_FRONT, an existing instance of the target activity is brought forward
        // instead of a new one being created.
        if (isUpdateClass) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        if (binding.organizationName.getVisibility() == View.VISIBLE) {
            binding.organizationName.setVisibility(View.INVISIBLE);
        }

        // The phone camera is released before the next screen starts, and the started flag is
        // cleared so the camera can be bound again later.
        stopSmaphoCamera();
        isMenuTransit = true;
        startActivity(intent);
    }

    /**
     * Forwards to the shared controller instance, passing the current wired-mode flag with the
     * pitch and yaw offsets; the outcome is reported only through callback.
     */
    private void setXStabilizerOffsetByValue(int offsetPitch, int offsetYaw, XStabilizerOffsetController.ResultCallback callback){
        XStabilizerOffsetController.Companion.getInstance().setXStabilizerOffsetByValue(
            offsetPitch,
            offsetYaw,
            isWiredMode,
            callback
        );
    }

    /**
     * カメラ強制停止時に保存された録画停止データがあるかチェックするメソッド
     * @return チェックしてデータが0の場合はfalse、データが0でない場合はtrueを返す
     */
    private boolean isRecordingStopDataExists() {
        // A stored countTime of 0 and a missing key both read as 0, so either counts as no saved
        // data.
        return mPrefRecordingStop.getLong("countTime_key", 0) != 0;
    }

    /**
     * 録画停止時のデータをSharedPreferenceに保存する。
     */
    private void saveCameraDisconnectRecordingData(long countTime, String splitStartTime, long totalDuration, int movIndex) {
        // The four values are written in one edit and saved with apply, which does not block the
        // caller.
        SharedPreferences.Editor editor = mPrefRecordingStop.edit();
        editor.putLong("countTime_key", countTime);
        editor.putString("splitStartTime_key", splitStartTime);
        editor.putLong("totalDuration_key", totalDuration);
        editor.putInt("movIndex_key", movIndex);
        editor.apply();
    }

    /**
     * Ensures Videos and Photos folders exist under both the DCIM path and the camera helper's
     * root path; mkdirs also creates missing parent folders, and its result is not checked.
     */
    private void checkDirectory() {
        File file = new File(DCIM_PATH + "Xacti Pro/Videos/");
        if (!file.exists()) file.mkdirs();
        file = new File(DCIM_PATH + "Xacti Pro/Photos/");
        if (!file.exists()) file.mkdirs();
        // 本体保存ディレクトリのチェック
        file = new File(UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/");
        if (!file.exists()) file.mkdirs();
        file = new File(UVCCameraHelper.ROOT_PATH + "Xacti Pro/Photos/");
        if (!file.exists()) file.mkdirs();
    }

    private void initGesture(ViewGroup liveviewContent) {
        // Touches attach to the wired camera view only for a wired connection without phone-camera
        // mode; every other case uses the RTSP view.
        if (isWiredMode && !isSmaphoCameraMode) {
            mGestureLayer = new GestureLayer(this, new GestureLiveviewTouchAdapterImpl(binding.cameraView), this);
        } else {
            mGestureLayer = new GestureLayer(this, new GestureLiveviewTouchAdapterImpl(binding.rtspView), this);
        }


        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Centres the layer horizontally by half the width left after scaling the preview to
        // screen height. Example: screenWidth 2000, navigationBarSize 100, screenHeight 1080 and
        // preview 1920x1080 give 1080*1920/1080 = 1920 and a margin of (2100-1920)/2 = 90. The
        // multiply runs before the divide, so truncation happens only at the divisions.
        layoutParams.leftMargin = (screenWidth + navigationBarSize - (screenHeight * previewWidth / previewHeight)) / 2;
        mGestureLayer.deliverscreenHeight(screenHeight, screenWidth);
        mGestureLayer.deliverWidthHeight(previewWidth, previewHeight);

        liveviewContent.addView(mGestureLayer.getContainer(), layoutParams);
    }

    /**
     * Does nothing unless phone-camera mode is on and no start is already under way. The provider
     * future completes on the main executor, where the analysis use case, camera selector and
     * state observer are built and bound to this activity.
     */
    private void startSmaphoCamera() {
        if(!isSmaphoCameraMode || isSmaphoCameraStarted) return;
        isSmaphoCameraStarted = true;
        LogUtil.d("LiveViewActivity", "startSmaphoCamera");
        CameraManager cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        try{
            // Only logs the stream configuration of the first listed camera; any failure here is
            // logged and setup continues.
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[0]);
            StreamConfigurationMap configMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            LogUtil.e("LiveViewActivity", "Size List:"+configMap);
        }catch (Exception e) {
            LogUtil.e("LiveViewActivity", "Err, in camera: err is", e);
        }

        final ListenableFuture<ProcessCameraProvider> smaphoCameraProviderFuture = ProcessCameraProvider.getInstance( /* context= */ LiveViewActivity.this);
        smaphoCameraProviderFuture.addListener(
                (() -> {
                    try
                    {
                        smaphoCameraProvider = smaphoCameraProviderFuture.get();
                        final ImageAnalysis.Builder imageAnalysisBuilder = new ImageAnalysis.Builder();
                        // RGBA output places the whole frame in one plane, and keep-only-latest
                        // drops frames that arrive while the analyzer is still busy.
                        imageAnalysisBuilder.setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
                        // Requests a landscape size whatever the preview orientation, so a
                        // 720x1280 preview asks for 1280x720. The closest higher size is
                        // preferred, then the closest lower one, with 16:9 and automatic aspect
                        // fallback.
                        final var scanningWidth = Math.max(previewWidth, previewHeight);
                        final var scanningHeight = Math.min(previewWidth, previewHeight);
                        final var imageAnalysisResolutionSelector = new ResolutionSelector.Builder()
                                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                                .setResolutionStrategy(new ResolutionStrategy(new android.util.Size(scanningWidth,scanningHeight), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
                                .build();
                        imageAnalysisBuilder.setResolutionSelector(imageAnalysisResolutionSelector);
                        mSmaphoCameraExecutor = Executors.newSingleThreadExecutor();
                        imageAnalysis =
                                imageAnalysisBuilder.build();
                        imageAnalysis.setAnalyzer(mSmaphoCameraExecutor, new ImageAnalysis.Analyzer() {
                            @Override
                            public void analyze(ImageProxy imageProxy) {
                                // Every exit path closes the ImageProxy, because CameraX delivers
                                // no further frames until the current one is closed.
                                if (isTabChg){
                                    imageProxy.close();
                                    return;
                                }
                                var pp = imageProxy.getPlanes();
                                var bb = pp[0].getBuffer();
                                var bout = new byte[bb.remaining()];
                                int originalWidth = imageProxy.getWidth();
                                int originalHeight = imageProxy.getHeight();
                                bb.get(bout);
                                // An empty buffer counts as a failed frame and is skipped; any
                                // non-empty frame marks the preview as visible.
                                if(0 < bb.limit()) {
                                    isPreviewVisible = true;
                                } else {
                                    handlePreviewError();
                                    imageProxy.close();
                                    return;
                                }

                                // NV21 needs a full-size Y plane plus half as many interleaved V
                                // and U bytes; for example, 1280x720 gives 921600 + 460800 =
                                // 1382400 bytes.
                                byte[] outNv21 = new byte[previewWidth*previewHeight*3/2];
                                int resultWidth = previewWidth;
                                int resultHeight = previewHeight;

                                // Privacy mode picks the consumer: background mode goes to
                                // handleObjectMosaic, face mode to the face mosaic thread, and any
                                // other value to the remote pointer thread. In the two mosaic
                                // modes, if AI view is prohibited, a black frame of preview size
                                // is sent instead of the camera image.
                                switch(privacySettingsStatus) {
                                    case BACKGROUND:
                                        if(isAIViewProhibited) {
                                            outNv21 = OverlayView.createBlackNV21Image(previewWidth, previewHeight);
                                            resultWidth = previewWidth;
                                            resultHeight = previewHeight;
                                        }
                                        else{
                                            ConvertedNv21 r=convertNv21FromRGBA(bout, originalWidth, originalHeight);
                                            outNv21=r.data;resultWidth=r.width;resultHeight=r.height;
                                        }
                                        handleObjectMosaic(outNv21, resultWidth, resultHeight, null);
                                        break;
                                    case FACE:
                                        if(isAIViewProhibited) {
                                            outNv21 = OverlayView.createBlackNV21Image(previewWidth, previewHeight);
                                            resultWidth = previewWidth;
                                            resultHeight = previewHeight;
                                        }
                                        else{
                                            ConvertedNv21 r=convertNv21FromRGBA(bout, originalWidth, originalHeight);
                                            outNv21=r.data;resultWidth=r.width;resultHeight=r.height;
                                        }
                                        startFaceMosaicProcessingThread(outNv21, resultWidth, resultHeight, null);
                                        break;
                                    default:
                                        {ConvertedNv21 r=convertNv21FromRGBA(bout, originalWidth, originalHeight);
                                            outNv21=r.data;resultWidth=r.width;resultHeight=r.height;}
                                        startRemotePointerThread(outNv21, resultWidth, resultHeight, null);
                                        break;
                                }

                                // Barcode scanning sees the same processed frame that went to the
                                // mosaic or pointer step, and runs only while the camera reports
                                // open.
                                if((isQrMode || isQrSafetyAlertMode) && isPreview) {
                                    barcodeImageBytes = outNv21;
                                    barcodeUtils.scanBarcodes(outNv21, resultWidth, resultHeight);
                                }
                                imageProxy.close();
                            }

                            // 空フレーム受信時は何もしない
                            private void handlePreviewError() {
                            }
                        });
                        // Lens facing follows isSmaphoCameraFrontMode, the same flag
                        // calcSmaphoCameraRotation uses to choose which camera ID to read.
                        final CameraSelector.Builder cameraSelectorBuilder =  new CameraSelector.Builder();
                        if(isSmaphoCameraFrontMode)cameraSelectorBuilder.requireLensFacing(CameraSelector.LENS_FACING_FRONT);
                        else cameraSelectorBuilder.requireLensFacing(CameraSelector.LENS_FACING_BACK);

                        final CameraSelector cameraSelector =  cameraSelectorBuilder.build();
                        // Unbinding first leaves the analysis use case as the only one bound to
                        // this activity.
                        smaphoCameraProvider.unbindAll();
                        cameraControl = smaphoCameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
                        mSmaphoCameraObserver = new Observer<CameraState>() {
                            @Override
                            public void onChanged(CameraState cameraState) {
                                switch (cameraState.getType()) {
                                    case PENDING_OPEN:
                                        LogUtil.w("LiveViewActivity", "Smapho Camera State: PENDING_OPEN");
                                        break;
                                    case OPENING:
                                        LogUtil.d("LiveViewActivity", "Smapho Camera State: OPENING");
                                        break;
                                    case OPEN:
                                        LogUtil.i("LiveViewActivity", "Smapho Camera State: OPEN");
                                        // isPreview becomes true here and false on CLOSED or in
                                        // stopSmaphoCamera; the analyzer's QR scan depends on it.
                                        isPreview = true;
                                        checkPrivacyMaskAvailable();
                                        mMainHandler.post(() -> {
                                            binding.layoutWaitDialog.setVisibility(View.INVISIBLE);
                                            hideAlertDialog();
                                            toggleIconsVisibility();
                                            toggleViewsVisibility();
                                            // The gesture layer is built on the first OPEN only;
                                            // later OPEN states re-save its texture view size, and
                                            // setPreviewState then runs on whichever layer exists.
                                            if(mGestureLayer == null)
                                                initGesture(binding.liveviewContent);
                                            else
                                                mGestureLayer.saveOriginalTextureViewParams(previewWidth, previewHeight);
                                            mGestureLayer.setPreviewState(isPreview);
                                            // Recording starts automatically only when auto-record
                                            // is on, btnCtrl is 0 and AI view is not prohibited;
                                            // isRecording is cleared just before movieRecording is
                                            // called.
                                            if(isAutoRec && btnCtrl == 0 && !isAIViewProhibited) {
                                                LogUtil.i("LiveViewActivity","Automatically starts recording when connected smapho.");
                                                isRecording = false;
                                                movieRecording();
                                            }
                                        });
                                        break;
                                    case CLOSING:
                                        LogUtil.d("LiveViewActivity", "Smapho Camera State: CLOSING");
                                        break;
                                    case CLOSED:
                                        LogUtil.i("LiveViewActivity", "Smapho Camera State: CLOSED");
                                        isPreview = false;
                                        break;
                                }

                                // Errors are only logged, whatever the state type.
                                CameraState.StateError error = cameraState.getError();
                                if (error != null) {
                                    Throwable cause = error.getCause();
                                    if(cause != null)
                                        LogUtil.e("LiveViewActivity", "Smapho Camera State Error: ",cause);
                                }
                            }
                        };
                        // Observing with the activity as owner ends updates when it is destroyed;
                        // stopSmaphoCamera removes the observer earlier.
                        cameraControl.getCameraInfo().getCameraState().observe(this, mSmaphoCameraObserver);
                    }
                    catch (InterruptedException | ExecutionException e)
                    {
                    }

                }),
                ContextCompat.getMainExecutor(this)
        );
    }

    /**
     * Undoes startSmaphoCamera in order: detach the analyzer, remove the state observer, unbind
     * all use cases, then interrupt and drop the executor. Each step is skipped when its object is
     * null, so a call before any start does nothing. The started flag is cleared outside the try,
     * so a failed teardown still allows the next start.
     */
    private void stopSmaphoCamera() {
        LogUtil.d("LiveViewActivity", "stopSmaphoCamera");
        try {
            if( imageAnalysis != null) {
                imageAnalysis.clearAnalyzer();
                imageAnalysis = null;
            }
            if(cameraControl != null){
                cameraControl.getCameraInfo().getCameraState().removeObserver(mSmaphoCameraObserver);
            }
            if(smaphoCameraProvider != null) {
                smaphoCameraProvider.unbindAll();
                smaphoCameraProvider = null;
                isPreview = false;
            }
            if(mSmaphoCameraExecutor != null){
                mSmaphoCameraExecutor.shutdownNow();
                mSmaphoCameraExecutor = null;
            }
        }
        catch (Exception e) {
            LogUtil.e("LiveViewActivity", "An error occurred while shutting down the camera.", e);
        }
        isSmaphoCameraStarted = false;
    }

    /**
     * Converts an RGBA frame to NV21 in native code, then rotates it by calcSmaphoCameraRotation.
     * The rotated bytes are copied back into the same NV21 array, which requires them to be no
     * longer than it. The returned width and height come from the rotation result.
     */
    private ConvertedNv21 convertNv21FromRGBA(byte[] bout, int rgbaWidth, int rgbaHeight){
        byte[] nv21 = JniHelper.argbByteToNv21(bout, rgbaWidth, rgbaHeight);
        var r = new ConvertedNv21(nv21, rgbaWidth, rgbaHeight);
        var rotation = calcSmaphoCameraRotation() % 360;
        // For 90 and 270, the width and height handed to the rotator are swapped.
        var rotatedWidth = (rotation == 90 || rotation == 270) ? rgbaHeight : rgbaWidth;
        var rotatedHeight = (rotation == 90 || rotation == 270) ? rgbaWidth : rgbaHeight;
        ImageRotator.RotationResult result = ImageRotator.rotate(nv21, rotatedWidth, rotatedHeight, rotation);
        System.arraycopy(result.getData(), 0, r.data, 0, result.getData().length);
        r.width = result.getWidth();
        r.height = result.getHeight();
        return r;
    }

    /**
     * Combines sensor orientation with display rotation into an angle from 0 to 359. Example: a
     * back camera with sensor 90 on a display at ROTATION_0 starts at 0, becomes 0 - (-90) = 90,
     * and returns (90 + 720) % 360 = 90. A front camera with sensor 270 at ROTATION_0 gives 0 - 90
     * = -90, returned as 270.
     */
    private int calcSmaphoCameraRotation() {
        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        int cameraOrientation = 0;
        try {
            // 使用するカメラの情報を取得する
            var cameraIndex = isSmaphoCameraFrontMode ? 1 : 0;
            // Front mode reads the second ID in the camera list and back mode the first, so the
            // result depends on the device's ID order.
            CameraCharacteristics camera = manager.getCameraCharacteristics(manager.getCameraIdList()[cameraIndex]);
            cameraOrientation = camera.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            // If the camera cannot be read, the orientation stays 0 and the sensor-0 case applies.
            LogUtil.e("LiveViewActivity", "error in camera", e);
        }

        // 画像の回転角度
        int rotateDegree = 0;

        // センサーの向きと前面/背面カメラの別から回転角度を決める
        switch (cameraOrientation) {
            case 0:
                rotateDegree = isSmaphoCameraFrontMode ? 270 : -90;
                break;
            case 90:
                rotateDegree = isSmaphoCameraFrontMode ? 180 : 0;
                break;
            case 180:
                rotateDegree = isSmaphoCameraFrontMode ? 90 : -270;
                break;
            case 270:
                rotateDegree = isSmaphoCameraFrontMode ? 0 : -180;
                break;
        }

        int displayRotate = getWindowManager().getDefaultDisplay().getRotation();

        // 画像の回転角度計算
        switch (displayRotate) {
            case Surface.ROTATION_0:
                rotateDegree -= isSmaphoCameraFrontMode ? 90 : -90;
                break;
            case Surface.ROTATION_90:
                rotateDegree += 0;
                break;
            case Surface.ROTATION_180:
                rotateDegree -= isSmaphoCameraFrontMode ? 270 : -270;
                break;
            case Surface.ROTATION_270:
                rotateDegree -= isSmaphoCameraFrontMode ? 180 : -180;
                break;
        }
        // 計算の重複で負数が発生してしまうので、回転角度を360に足しこんでから360で剰余を取る
        return (rotateDegree + 720) % 360;
    }

    /**
     * 映像のorientationと画面の回転から、ムービー用の回転角度を取得する.
     * @param attachedW 映像のorientation(0〜3)
     * @return 映像を回転させる角度
     */
    private int calcMovieRotation(int attachedW) {
        // Looks up the angle by attachedW row and display-rotation column; for example, attachedW
        // 1 with ROTATION_0 gives 270. Any index outside 0 to 3 gives 0.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int attachedOrientation = wm.getDefaultDisplay().getRotation();

        // テーブルで幾ら回転すべきを調べる
        // = [attachedW][attachedOrientation]
        int rotateAngleTable[][] = {
                { 0, 90,  0,270},
                {270, 0, 90,  0},
                {0 ,270,  0, 90},
                {90,  0,270,  0},
        };
        if( (0<=attachedW&& attachedW <=3) && (0<=attachedOrientation&& attachedOrientation <=3) ) {
            return rotateAngleTable[attachedW][attachedOrientation];
        }
        else {
            return 0;
        }
    }

    /**
     * Called when this existing instance receives a new intent. Buttons and tabs are hidden again
     * if a preview is running, the gesture layer is resized to the preview size, and the channel
     * name is read from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i("LiveViewActivity", "onNewIntent start! ");
        super.onNewIntent(intent);
        if(isPreview) {
            hideButton();
            hideTabs();
        }
        if(mGestureLayer != null) {
            mGestureLayer.doResize(previewWidth, previewHeight);
        }
        setLiveSupportChannelName(intent);
        LogUtil.i("LiveViewActivity", "onNewIntent end!");
    }

    /*
     * Runs a live camera preview screen. On every start it reloads settings and chooses one of three
     * sources: a phone camera, a wired USB camera through UVCCameraHelper, or the rtspView for a
     * wireless camera. It also installs a frame listener that sends each NV21 frame to background
     * mosaic, face mosaic or remote-pointer processing, and to barcode scanning when a QR mode is on.
     * A 750 ms timer, scheduled once, watches the application crash flag and counts ticks to auto-hide
     * buttons. Boolean fields carry shared state between onStart, the frame callback and that timer
     * thread.
     */
    /**
     * One instance receives camera dialog, camera view, network, gesture, connection-check, lifecycle
     * and login-timer callbacks, so the fields below are the state those callbacks share.
     */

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
                WirelessCameraConnect(CAMERA_CONNECT_TIMEOUT_WIRELESS);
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
            }, 0, INTERVAL_TIME);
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
            SharedPreferences encryptedSharedManager =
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
    /**
     * Only the ordinals are used; they are stored in micSetting as plain ints.
     */
    /**
     * micSetting stores one of these ordinals, so reordering the constants would change what an
     * existing micSetting value means.
     */

    /**
     * The ordinal of each constant is what gets stored under "micsetting" and compared in
     * RtspStart, so reordering the constants would change the meaning of values already saved.
     */
    private enum MicSettings {
        MIC_OFF,
        MIC_ON
    }

    /**
     * Returns true only when the Live&VOD app setting is on, a token is stored, WebRTC is
     * authenticated, the LIVEANDVOD permission is allowed and supported, and a connection is
     * known. When the setting is off, availability is cleared and the network is not checked.
     */
    private boolean checkLiveAndVodAvailable(){
        if(isLiveAndVodAppSettingAvailable) {
            SharedPreferences encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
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
            SharedPreferences encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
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
            SharedPreferences encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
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
    /**
     * Besides the Activity lifecycle, the class receives camera dialog, preview, network state,
     * gesture, connection and login timer callbacks. Its many flags are therefore shared between
     * onResume and those callbacks.
     */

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
                setReconnectTimer(WEB_RECON_START);
            }
            isFirstResume = false;
        }
        if (isOnPause) {
            if (isStartAutoWebRtcConnect() && isReconActive) {
                // Connect to webrtc after 5sec.
                setReconnectTimer(WEB_RECON_START);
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
                        setReconnectTimer(WEB_RECON_START);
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

    /*
     * Drives the live-view screen of a USB camera app. It applies remote brightness requests to the
     * phone camera, a wired UVC camera or a wireless camera, and lets the user pick a preview
     * resolution or frame rate from list dialogs. It also keeps the capture, movie and setting buttons
     * and the bottom tabs in step with recording state. A long bitmask, btnStatus, records which of
     * three buttons take part in show and hide passes: the button handlers set and clear its bits, and
     * showButton and hideButton walk the btnVisi and btnID tables to act on them. Most view changes
     * are posted to the main thread, and both dialogs re-check that mCameraHelper has the camera open
     * on every click.
     */
    /**
     * Implements several listener interfaces, so camera dialog, camera view, network, gesture,
     * connection, lifecycle and timer callbacks all land on this one activity and share its fields.
     */
    /**
     * States passed to webRtcMenuVisibility; hideButton asks only for Invisible, and only in
     * auto-hide style outside simple mode.
     */
    // onSingleTapped passes Unfolded to webRtcMenuVisibility when the control style auto-hides.


    //***************************************************************************
    //**
    //** Inner-Class
    //**
    //***************************************************************************

    private enum WebRtcMenuStatus {
        /**
         * Folded shows the action buttons (when the network is active) and hides the open control;
         * Unfolded shows the open control but hides the action buttons; Invisible hides the WebRTC
         * group outside simple mode.
         */
        Folded, Unfolded, Invisible
    }

    /**
     * Brightness Setting
     */
    private void brightnessSetting(RemoteControlHelper.Brightness brightness) {
        // An unknown cloud string gives null, and the request is dropped for every camera type
        // before any mode check.
        SettingManager.CameraBrightness camBrightness = SettingManager.CameraBrightness.Companion.fromCloudString(brightness.getValue());
        if (camBrightness == null) {
            return;
        }

        // Three targets, tried in this order: the phone camera through CameraX, a wired UVC
        // camera, then the wireless camera through xaccma.
        if (isSmaphoCameraMode) {
            if (cameraControl == null) {
                return;
            }

            ExposureState exposureState = cameraControl.getCameraInfo().getExposureState();
            Rational exposureCompensationStep = exposureState.getExposureCompensationStep();
            // Guards the division below, which turns the rational step into a float.
            if (exposureCompensationStep.getDenominator() == 0) {
                return;
            }

            float exposureCompensationStepFloat = (float) exposureCompensationStep.getNumerator() / exposureCompensationStep.getDenominator();
            // Float.valueOf parses both string values, so a non-numeric one throws
            // NumberFormatException; subtracting the PLUS_MINUS0 value makes the neutral level map
            // to index 0.
            float modifiedBrightness = Float.valueOf(brightness.getValue()) - Float.valueOf(RemoteControlHelper.Brightness.PLUS_MINUS0.getValue());
            // The cast truncates toward zero: a difference of 1.0 with a step of 1/2 gives index
            // 2, and 0.7 with the same step gives 1.
            int exposureCompensationIndex = (int) (modifiedBrightness / exposureCompensationStepFloat);

            // check min and max range
            if (exposureCompensationIndex < exposureState.getExposureCompensationRange().getLower()) {
                exposureCompensationIndex = exposureState.getExposureCompensationRange().getLower();
            } else if (exposureCompensationIndex > exposureState.getExposureCompensationRange().getUpper()) {
                exposureCompensationIndex = exposureState.getExposureCompensationRange().getUpper();
            }

            cameraControl.getCameraControl().setExposureCompensationIndex(exposureCompensationIndex);
        } else if (isWiredMode) { // wired
            // The code treats -1 as no result, and then nothing changes; otherwise the returned
            // value, not the requested one, is stored in mCameraSetting.
            int result = mCameraHelper.setModelValue(0x40010000, camBrightness.getValue());
            if (result != -1) {
                mCameraSetting.setBrightness(SettingManager.CameraBrightness.Companion.fromInt(result));
                RemoteControlHelper.Brightness rcBrightness = SettingManager.CameraBrightness.Companion.toCloudFromInt(result);
                // The remote state is echoed only when the value the camera ended on maps back to
                // exactly the requested level, so a substituted value is kept locally but not
                // reported.
                if (rcBrightness != null && brightness == rcBrightness) {
                    RemoteControlHelper.Companion.getInstance().setBrightness(rcBrightness);
                }
            }
        } else { // wireless
            // The result arrives in a callback; on Success the brightness is read back from
            // xaccma's own setting data rather than taken from the request, and any other result
            // leaves mCameraSetting unchanged.
            xaccma.setExpCompCtrl(5000, camBrightness.getString(), new Xaccma.ResultCallback() {
                @Override
                public void onResult(XaccmaResult xaccmaResult) {
                    if (xaccmaResult == XaccmaResult.Success) {
                        SettingManager.CameraBrightness bright = xaccma.getMCameraSettingData().getBrightness();
                        mCameraSetting.setBrightness(bright);
                        // A null brightness has already been stored in mCameraSetting; only the
                        // remote update is skipped.
                        if (bright != null) {
                            RemoteControlHelper.Brightness fromValue = RemoteControlHelper.Brightness.Companion.fromValue(bright.getString());
                            if (fromValue != null && brightness == fromValue) {
                                RemoteControlHelper.Companion.getInstance().setBrightness(fromValue);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Show the resolution selection dialog
     */
    private void showResolutionListDialog() {
        //Listダイアログ生成
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        //ダイアログに表示するリストのレイアウトを作成
        View view = LayoutInflater.from(appContext).inflate(R.layout.layout_dialog_list, null);
        //レイアウトからListViewを設定
        ListView list = (ListView) view.findViewById(R.id.listview_dialog);
        //Resolutionリスト（1280*720,960*720など）
        List<String> listString = getResolutionList();
        //アダプター作成
        ArrayAdapter adapter = new ArrayAdapter(appContext, android.R.layout.simple_list_item_1, listString);
        list.setAdapter(adapter);
        //リストクリック処理
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The camera may have closed while the dialog was open; the click is then ignored
				// and the dialog stays up.
				if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
					return ;
				}
                int newResolutionId = position;
                // Updated before the row text is validated, so it changes even if the row then
                // fails to parse.
                mResolutionId = newResolutionId;
                String itemString = (String)parent.getItemAtPosition(position);
                // Rows have the "WxH" form built by getResolutionList, so index 0 is the width and
                // index 1 the height, whatever the variable name says.
                String[] heightAndWidth = itemString.split("x");
                if (heightAndWidth == null || heightAndWidth.length < 2) {
                    mDialog.dismiss();
                    return;
                }

                // Integer.valueOf throws NumberFormatException on non-digit text; rows from
                // getResolutionList are two ints joined by "x".
                int nowW = Integer.valueOf(heightAndWidth[0]);
                int nowH = Integer.valueOf(heightAndWidth[1]);
                if (previewWidth != nowW) {
                    previewWidth = nowW;
                }

                if (previewHeight != nowH) {
                    previewHeight = nowH;
                }
                //ダイアログのボタン等を非表示とする
                btnCtrl = 1;
                // With btnCtrl at 1, settingImageButton ignores taps until btnCtrl is back at 0;
                // the count starts at 2 here but at 0 in settingImageButton.
                btnCtrlCnt = 2;
                //ライブビュー転送を停止するフラグをフォーカスレイヤーへ渡す
                isPreview = false;
                mGestureLayer.setPreviewState(isPreview);
                //解像度変更
                mCameraHelper.updateResolution(nowW, nowH);
                binding.liveviewContent.removeView(mGestureLayer.getContainer());
                // The container is removed and re-added so these params take effect. The left
                // margin centres a screen-tall frame of the new aspect ratio across the screen
                // width plus the navigation bar: with screenWidth 2000, navigationBarSize 160,
                // screenHeight 1080 and 1280x720, the scaled width is 1080*1280/720 = 1920 and the
                // margin is (2000+160-1920)/2 = 120, with integer division dropping any remainder.
                FrameLayout.LayoutParams layoutParamsResizeRec =
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                //解像度縦横比に応じたLayoutに変更
                layoutParamsResizeRec.leftMargin = (screenWidth + navigationBarSize - (screenHeight * nowW / nowH)) / 2;
                binding.liveviewContent.addView(mGestureLayer.getContainer(), layoutParamsResizeRec);
                //フォーカスレイヤーへディスプレイサイズを渡す（解像度変更時のピント枠用）
                mGestureLayer.deliverscreenHeight(screenHeight, screenWidth);
                // Both the display size and the new resolution are passed so the gesture layer can
                // place its focus frame for the new aspect.
                mGestureLayer.deliverWidthHeight(nowW, nowH);
                //解像度調整終了フラグをセット
                isChgRes = true;
                cntChgRes = 0;
                //ボタンとタブを非表示とする
                hideButtonsAndTabs();
                // hideButtonsAndTabs only posts its work, so the dialog is dismissed here before
                // buttons and tabs are hidden and isPreview is restored.
                hideAlertDialog();
                mDialog.dismiss();
            }
        });
        //ダイアログ表示
        builder.setView(view);
        // mDialog is shared by both list dialogs and replaced whenever one opens; each click
        // handler dismisses whichever was created last.
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Get Resolution List
     *
     * @return List<String> supported preview sizes as "WxH", or null if none
     */
    private List<String> getResolutionList() {
        // Null sizes are skipped, so row positions count only non-null entries; the result is
        // null, not an empty list, when the helper reports no sizes.
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        List<String> resolution = null;
        if (list != null && list.size() != 0) {
			resolution = new ArrayList<>();
            for (Size size : list) {
                if (null != size) {
                    resolution.add(size.width + "x" + size.height);
                }
            }
        }
        return resolution;
    }
    /**
     * Show the frame rate selection dialog
     */
    private void showFramerateListDialog() {
        //Listダイアログ生成
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        //ダイアログに表示するリストのレイアウトを作成
        View view = LayoutInflater.from(appContext).inflate(R.layout.layout_dialog_list, null);
        //レイアウトからListViewを設定
        ListView list = (ListView) view.findViewById(R.id.listview_dialog);
        // Labels follow frameRateString in index order, which lets the click handler index
        // frameRate by row position.
        List<String> listString = getFramerateList();
        //アダプター作成
        ArrayAdapter adapter = new ArrayAdapter(appContext, android.R.layout.simple_list_item_1, listString);
        list.setAdapter(adapter);
        //リストクリック処理
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
					return ;
				}
                // Row position maps one-to-one to frameRate; for example, row 2 gives 10.
                int nowFramerate = frameRate[position];
                if (previewRate != nowFramerate) {
                    previewRate = nowFramerate;
                }
                // No layout change is needed here, since only the rate changes and the preview
                // size stays the same.
                isChgRes = true;
                cntChgRes = 0;
                isPreview = false;
                mGestureLayer.setPreviewState(isPreview);
                //ダイアログのボタン等を非表示とする
                btnCtrl = 1;
                // Same btnCtrl and count values as the resolution path.
                btnCtrlCnt = 2;
                mCameraHelper.updateFramerate(nowFramerate);
                hideButtonsAndTabs();
                hideAlertDialog();
                mDialog.dismiss();
            }
        });
        //ダイアログ表示
        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    private void hideButtonsAndTabs() {
		// Posts to the main looper rather than running at once. The comparison of two equal
		// literals always holds, so the block always runs.
		new Handler(Looper.getMainLooper()).post(() -> {
            if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
                hideButton();
                hideTabs();
                binding.bottomBar.tvTabLiveview.setTextColor(Color.parseColor("#0099FF"));
                binding.bottomBar.ivTabLiveview.setImageResource(R.drawable.liveview_blue);
                // isPreview returns to true here, ending the pause that the resolution and
                // frame-rate handlers start by setting it false.
                isPreview = true;
                mGestureLayer.setPreviewState(isPreview);
				// QR display is turned back on after the tabs are hidden whenever QR mode is
				// active.
				if (isQrMode) {
					enableQrModeDisp();
				}
            }
        });
    }

    /**
     * Generate Framerate List
     * @return List<String> : Directly return to outer
     */
    private List<String> getFramerateList() {
        List<String> list = new ArrayList<>();
        // Loops over frameRate's length but reads frameRateString, relying on both arrays having
        // equal length.
        for (int num = 0; num < LiveViewActivity.frameRate.length; num++) {
            list.add(LiveViewActivity.frameRateString[num]);
        }
        return list;
    }
    /**
     * Make the view with the given id visible on the UI thread
     *
     * @param id view id
     */
    private void setVisiById(int id) {
        // findViewById runs on the calling thread; only the visibility change is posted.
        View view;
        view = findViewById(id);
        runOnUiThread(() -> view.setVisibility(View.VISIBLE));
    }

    /**
     * Make the view with the given id invisible on the UI thread (auto-hide style only)
     *
     * @param id view id
     */
    private void setInvisiById(int id) {
        View view;
        view = findViewById(id);
        runOnUiThread(() -> {
            // The style is checked when the posted task runs, not when it is posted, so outside
            // auto-hide style the view stays visible.
            if (mCurrentControlStyle.isAutoHide()) {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Get the visibility of the view with the given id
     *
     * @return int : visibility of the view
     */
    private int getVisiById(int id) {
        // Unlike the setters, this reads on the calling thread without posting, so a change still
        // queued by setVisiById or setInvisiById is not seen yet.
        View view;
        view = findViewById(id);
        return view.getVisibility();
    }

    /**
     * Enable the view with the given id and clear its grey-out filter
     *
     * @param id view id
     */
    private void setEnableById(int id) {
        View view;
        view = findViewById(id);
        runOnUiThread(() -> {
            view.setEnabled(true);
            // Only ImageButtons carry the grey filter that setDisableById adds; other views are
            // just re-enabled.
            if (view instanceof ImageButton) {
                ((ImageButton) view).clearColorFilter();
            }
        });
    }

    /**
     * Disable the view with the given id and grey it out
     *
     * @param id view id
     */
    private void setDisableById(int id) {
        View view;
        view = findViewById(id);
        runOnUiThread(() -> {
            view.setEnabled(false);
            // setEnableById clears this filter again.
            if (view instanceof ImageButton) {
                ((ImageButton) view).setColorFilter(0xAA808080);
            }
        });
    }

    /**
     * Image Button Click Action(for Setting)
     *
     * @param view Directly argument
     */
    public void settingImageButton(View view) {
        // Acts only while btnCtrl is 0 and sets it to 1 below, so further taps are ignored until
        // it is cleared.
        if (btnCtrl == 0) {		/* Command : Setting Button */
            // Capture and movie buttons stay disabled while the popup is open; both the item
            // listener and the dismiss listener re-enable them.
            setDisableById(R.id.ibutton_camera_on);
            setDisableById(R.id.ibutton_movie_on);
            isBtnDsp = false;
            mGestureLayer.setBtnDSP(isBtnDsp);
            LogUtil.i("LiveViewActivity", "settongImageButton isBtnDsp = " + isBtnDsp);
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.context_menu, popup.getMenu());
            popup.show();
            btnCtrl = 1;
            btnCtrlCnt = 0;
            FrameLayout layout = new FrameLayout(this);
            layout.setBackgroundColor(Color.LTGRAY);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // The resolution and frame-rate entries open their dialog only if the camera
                    // is open; otherwise a short message is shown.
                    switch (item.getItemId()) {
                        case R.id.menu_resolution:
                            if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                                showShortMsg("sorry,camera open failed");
                            } else {
                                showResolutionListDialog();
                            }
                            break;
                        case R.id.menu_framerate:
                            if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                                showShortMsg("sorry,camera open failed");
                            } else {
                                showFramerateListDialog();
                            }
                            break;
                        case R.id.menu_version:
                            showVersionLicencePopup();
                            break;
                        default:
                            break;
                    }
                    // After any item, unknown ids included, the buttons are restored, and
                    // returning true marks the click as handled.
                    btnClrCnt = 0;
                    isBtnDsp = true;
                    mGestureLayer.setBtnDSP(isBtnDsp);
                    setEnableById(R.id.ibutton_camera_on);
                    setEnableById(R.id.ibutton_movie_on);
                    return true;
                }
            });
            // Closing the popup without a choice restores the same state as choosing an item.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                public void onDismiss(PopupMenu menu) {
                    btnClrCnt = 0;
                    isBtnDsp = true;
                    mGestureLayer.setBtnDSP(isBtnDsp);
                    setEnableById(R.id.ibutton_camera_on);
                    setEnableById(R.id.ibutton_movie_on);
                }
            });
        }
    }

    /**
     * Image Button Camera On Clicked.
     */
    private void cameraOnButton() {
        // In simple mode the button is greyed directly through the binding on the calling thread;
        // otherwise the setting button is disabled and the mask updated.
        if (XacApplication.isSimpleMode) {
            binding.ibuttonCameraOn.setEnabled(false);
            binding.ibuttonCameraOn.setColorFilter(0xAA808080);
        } else {
            setDisableById(R.id.ibutton_setting_style2);
            // Clears 0x10000 and 0x4 and sets 0x2, so camera-on drops out of the show and hide
            // loops; from the starting value 0x150015 this gives 0x140013.
            btnStatus = (btnStatus & (~0x10000 & ~0x00004)) | 0x2;
        }
    }

    /**
     * Image Button Camera Off Clicked.
     */
    final void cameraOffButton() {
        // Undoes cameraOnButton for each mode.
        if (XacApplication.isSimpleMode) {
            binding.ibuttonMovieOn.setEnabled(true);
            isBtnDsp = mGestureLayer.getBtnDSP();
            binding.ibuttonCameraOn.setEnabled(true);
            binding.ibuttonCameraOn.clearColorFilter();
        } else {
            setEnableById(R.id.ibutton_movie_on);
            setEnableById(R.id.ibutton_setting_style2);
            btnStatus &= ~0x02;
            // Copies isBtnDsp back from the gesture layer so the local flag matches it.
            isBtnDsp = mGestureLayer.getBtnDSP();
            setEnableById(R.id.ibutton_camera_on);
            // Restores the bits cameraOnButton cleared: 0x140013 with 0x2 cleared above becomes
            // 0x150015.
            btnStatus |= 0x10004;
        }
    }

    /**
     * Swaps movie-on for movie-off when recording starts and hides the tabs.
     */
    private void movieOnButton() {
        if (XacApplication.isSimpleMode) {
            binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
            binding.ibuttonMovieOff.setVisibility(View.VISIBLE);
            if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
                hideTabs();
            }
        } else {
            setDisableById(R.id.ibutton_setting_style2);
            btnStatus &= ~0x10;
            btnStatus &= ~0x10000;
            btnStatus &= ~0x40000;
            // Together with the clears above, movie-off takes movie-on's place in the show and
            // hide loops: 0x150015 becomes 0x10000D.
            btnStatus |= 0x8;
            if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
                hideTabs();
            }
            binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
            binding.ibuttonMovieOn.setEnabled(false);
            binding.ibuttonMovieOff.setVisibility(View.VISIBLE);
            binding.ibuttonMovieOff.setEnabled(true);
            // Puts movie-off on top of its siblings in drawing order.
            binding.ibuttonMovieOff.bringToFront();
        }
    }

    private void movieOffButton() {

        // When the activity is paused, a record-error notification is raised before the buttons
        // are restored.
        if (isOnPause) {
            LogUtil.i("LiveViewActivity", "movieOffButton call dispDirectNotify");
            dispDirectNotify(CallNotificationHelper.Status.RcordError);
        }
        // The view changes are posted, so this method can be called from any thread.
        runOnUiThread(() -> {
            if (XacApplication.isSimpleMode) {
                binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                binding.ibuttonMovieOn.setVisibility(View.VISIBLE);
                binding.ibuttonCameraOn.setEnabled(true);
            } else {
                setInvisiById(R.id.ibutton_movie_off);
                isBtnDsp = mGestureLayer.getBtnDSP();
                setEnableById(R.id.ibutton_camera_on);
                setEnableById(R.id.ibutton_setting_style2);
                // Clears 0x8 and sets 0x40000, 0x10000, 0x10, 0x4 and 0x1, putting movie-on and
                // camera-on back in the loops: 0x10000D becomes 0x150015, the starting value.
                btnStatus = (btnStatus & (~0x8)) | 0x40000 | 0x10000 | 0x00010 | 0x00004 | 0x00001;
                binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                binding.ibuttonMovieOff.setEnabled(false);
                binding.ibuttonMovieOn.setVisibility(View.VISIBLE);
                binding.ibuttonMovieOn.setEnabled(true);
                binding.ibuttonMovieOn.bringToFront();
            }
        });

        // Called outside the posted block; hideButton posts its own UI work, so off the main
        // thread it queues behind the restore above.
        if (mCurrentControlStyle.isAutoHide()) {
            hideButton();
        }
    }

    /**
     * The literals compared differ, so the else branch always applies, giving 0x150015, which
     * includes camera-on and movie-on but not movie-off.
     */
    private void showInitButton() {
        if (Objects.equals("V2", "V1")) {
            btnStatus = (0x10000 | 0x00001);
        } else {
            btnStatus = (0x150000 | 0x00010 | 0x00004 | 0x00001);
        }
    }

    /**
     * Walks btnVisi up to the 0xFFFF sentinel and shows each button whose bit is set; with
     * 0x150015, camera-on (0x4) and movie-on (0x10) are shown and movie-off (0x8) is not.
     */
    private void showButton() {
        int num = 0;
        while (btnVisi[num] != 0xFFFF) {
            if ((btnStatus & btnVisi[num]) > 0) {
                setVisiById(btnID[num]);
            }
            num++;
        }
    }

    /**
     * Same walk as showButton, but it hides through setInvisiById, so nothing in the loop is
     * hidden unless the style is auto-hide.
     */
    private void hideButton() {
        int num = 0;
        while (btnVisi[num] != 0xFFFF) {
            if ((btnStatus & btnVisi[num]) > 0) {
                setInvisiById(btnID[num]);
            }
            num++;
        }

        runOnUiThread(() -> {
            boolean isAutoHide = mCurrentControlStyle.isAutoHide();
            boolean isSimpleMode = XacApplication.isSimpleMode;
            // Flashlight and PTZ group are hidden in every style.
            binding.ibuttonFlashlight.setVisibility(View.INVISIBLE);

            // Hide PTZ
            binding.ptzGroup.setVisibility(View.INVISIBLE);

            // The RTMP button is hidden when neither WebRTC nor RTMP streaming is available, and
            // always in auto-hide style.
            if ((!(isWebRtcConnect || isRtmpLiveStreamingAvailable)) || isAutoHide) {
                binding.rtmpCtlBtn.setVisibility(View.INVISIBLE);
            }

            // Only the record button matching isRecording is hidden; movieOnButton and
            // movieOffButton already set the other one invisible.
            if (isAutoHide) {
                if (isRecording) {
                    binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                } else {
                    binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
                }
            }

            // Simple mode hides the WebRTC button and group directly; otherwise the menu status
            // helper does it.
            if (isSimpleMode) {
                // Hide WebRTC only if auto hide style
                if (isAutoHide) {
                    binding.webrtcCtlBtn.setVisibility(View.INVISIBLE);
                    binding.webRtcGroup.setVisibility(View.INVISIBLE);
                }
            } else { // not simple mode
                if (isAutoHide) {
                    webRtcMenuVisibility(WebRtcMenuStatus.Invisible);
                }
            }
        });
    }

    private void showTabs() {
        Handler handler = new Handler(Looper.getMainLooper());
        // A zero-delay postDelayed queues the work for a later turn of the main loop even on the
        // main thread, whereas runOnUiThread runs at once there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Objects.equals("V2", "V2")) {
                    binding.bottomBar.layoutTabItemctrl.setVisibility(View.VISIBLE);
                }
                binding.bottomBar.layoutTabLiveview.setVisibility(View.VISIBLE);
                binding.bottomBar.layoutTabSetting.setVisibility(View.VISIBLE);
                // Reverts the live-view tab label colour and icon that hideButtonsAndTabs sets.
                binding.bottomBar.tvTabLiveview.setTextColor(Color.parseColor("#888888"));
                binding.bottomBar.ivTabLiveview.setImageResource(R.drawable.liveview);
            }
        }, 0);
    }

    private void hideTabs() {
        // Runs at once on the UI thread and is posted otherwise; the label colour is left alone,
        // since hideButtonsAndTabs sets that separately.
        runOnUiThread(() -> {
            if(Objects.equals("V2", "V2")) {
                binding.bottomBar.layoutTabItemctrl.setVisibility(View.INVISIBLE);
            }
            binding.bottomBar.layoutTabLiveview.setVisibility(View.INVISIBLE);
            binding.bottomBar.layoutTabSetting.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Only logs; its public (View) signature fits a layout onClick handler.
     */
    public void cameraOffImageButton(View view) {
        LogUtil.i("LiveViewActivity", "cameraOffImageButton start! ");
    }

    /*
     * Runs the live view screen. It starts and stops movie recording, takes still photos and does QR
     * base/verify matching on frames from a UVC camera, the rtspView source or the phone's own camera.
     * The button handlers first check battery level and free space. They then call movieRecording or
     * takePicture, which fill RecordParams or CaptureParams and pass them to UVCCameraHelper. Info
     * files stamped with GMT time are written beside saved media. Outside simple mode, btnCtrl keeps
     * button actions from overlapping, and the latest YUV frame is shared through mRtspYuvBuf under
     * mRtspYuvSync.
     */
    /**
     * Recording, capture and QR state live in plain fields shared by the handlers below. Only the YUV
     * buffer and the QR detect results are accessed under lock objects.
     */

    /**
     * Starts a recording after the pre-checks; a failed check shows a toast and returns without
     * touching recording state.
     */
    private void movieOnImageButton() {

        LogUtil.i("LiveViewActivity", "movieOnImageButton start! ");

        // The battery level is a fraction. At or below 0.05 the start is refused; up to 0.10 the
        // start goes on after a warning, so 0.08 warns and records.
        if (isBatteryLow()) {
            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_mov_err_battery), Toast.LENGTH_SHORT).show();
            LogUtil.i("LiveViewActivity", "Battery is low.");
            return;
        } else if (isBatteryWarning()) {
            handleBatteryWarning();
        }

        if (isMemoryNotEnough()) {
            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_mov_err_storage), Toast.LENGTH_SHORT).show();
            LogUtil.i("LiveViewActivity", "Capacity limit error.");
            return;
        }

        // With GPS set to RECORDING_OFF, location updates pause while recording and
        // stopRecordingExecute starts them again.
        if( (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106"))
                && (gpsSettingsStatus == GpsSettingsStatus.RECORDING_OFF)
        ) {
            stopLocationUpdates();
        }

        // Simple mode ignores btnCtrl. Otherwise a pending photo capture (btnCtrl 4) turns the
        // press into a no-op. isRecording is cleared so movieRecording takes its start branch.
        if (XacApplication.isSimpleMode) {
            isRecording = false;
            movieRecording();
        } else {
            if (btnCtrl == 0) {
                isRecording = false;
                movieRecording();
            }
        }
    }

    /**
     * Both modes show the same confirmation, and only OK reaches stopRecordingExecute. Outside
     * simple mode the dialog is not shown while btnCtrl is nonzero.
     */
    private void movieOffImageButton() {

        LogUtil.i("LiveViewActivity", "movieOffImageButtion start! ");


        if (XacApplication.isSimpleMode) {
            ConfirmDialog recordingStopFragment =
                    ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_mov_end),
                            "OK", "Cancel");

            recordingStopFragment.setClickListener(confirmStatus -> {

                if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                    stopRecordingExecute();
                }
            });

            recordingStopFragment.show(getSupportFragmentManager(), "RecordingStopFragment");

        } else {
            if (btnCtrl == 0) {
                ConfirmDialog recordingStopFragment =
                        ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_mov_end),
                                "OK", "Cancel");

                recordingStopFragment.setClickListener(confirmStatus -> {

                    if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                        stopRecordingExecute();
                    }
                });

                recordingStopFragment.show(getSupportFragmentManager(), "RecordingStopFragment");
            }
        }
    }

    /**
     * Finishes a confirmed stop. It waits briefly, marks the end as normal, stops recording,
     * restores location updates, closes the GPS file and clears the resume flags. The wait blocks
     * the calling thread in 100 ms steps and gives up after 25 steps even if the path change is
     * still running.
     */
    private void stopRecordingExecute() {
        int nLoop = 0;

        // Wait up to 2.5 s for a pending record path change to finish
        while (isRecordPathChanging) {
            if (nLoop >= 25) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown unchecked, which skips every stop step
                // below.
                throw new RuntimeException(e);
            }
            nLoop = nLoop+1;
        }
        // Set before stopRecording so this end is recorded as normal rather than with the "ERROR"
        // value preset by movieRecording.
        mStopReason = "NORMAL_END";

        if(isAwsRunning) {
            stopRecording();
        } else {
            stopRecording();
        }

        if( (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106"))
                && (gpsSettingsStatus == GpsSettingsStatus.RECORDING_OFF)
        ) {
            startLocationUpdates();
        }
        closeGps(gpsPath);

        // Clearing these makes the next movieRecording start fresh instead of reloading split
        // time, duration and index from preferences.
        isDisconnectOnRecording = false;
        isRestartedRecording = false;
    }

    /**
     * Flips the flag first and passes it to the torch, so the icon tracks the requested state.
     * With no bound camera nothing changes and only a warning is logged.
     */
    private void backFlashLightToggle() {

        if (cameraControl != null) {
            isFlashlightOn = !isFlashlightOn;

            cameraControl.getCameraControl().enableTorch(isFlashlightOn);


            binding.ibuttonFlashlight.setImageResource(isFlashlightOn
                    ? R.drawable.icon2_flashlight_on
                    : R.drawable.icon2_flashlight_off);

        } else {
            LogUtil.w("LiveViewActivity", "cameraControl is null in backFraslLightToggle");
        }
    }

    /**
     * Registers a QR base image only when exactly the expected number of codes is detected: one
     * before any base exists, two in matching mode. For example, in matching mode a count of 2
     * succeeds, 1 shows the missing dialog and 3 shows the too-many dialog.
     */
    public void qrBaseImageButton(final View view){
        LogUtil.i("LiveViewActivity", "qrBaseImageButton start! ");

        if (!isQrMode) {
            return;
        } else {
            int detect = 1;

            // In matching mode the base and the verify target are both expected
            if (isqrBaseImageMatchingMode) {
                detect = 2;
            } else {
                detect = 1;
            }

            // The count, base swap and image write all happen under the lock, so the detect
            // results cannot change between the check and the write.
            synchronized (detectResultsLock) {
                int count = QrCodeUtils.getInstance().getDetectResultsSize();

                if(count == detect) {
                    runOnUiThread(() -> binding.ibuttonQrbase.setImageResource(R.drawable.ic_button_qrbase_a));
                    if(isqrBaseImageMatchingMode) {
                        // Only an existing matching session swaps the base; on the first
                        // registration there is nothing to replace.
                        int int_val = QrCodeUtils.getInstance().changeDetectResultBase();
                        LogUtil.d("LiveViewActivity", "QR_Change_retval: " + int_val);
                    }

                    // From here on, verify presses are accepted and the next base press expects
                    // two detections.
                    isqrBaseImageMatchingMode = true;

                    String path = QrCodeUtils.getInstance().qrBaseImageButtonWriteBaseImage(isQrDataSave, previewWidth, previewHeight, barcodeImageBytes);
                    // A null path means no image was written, so no info file is made. Otherwise
                    // the info file is the image path with ".inf" appended.
                    if (path != null) {
                        mShoottime = getTimeForInfoFile();
                        createInfoFile(path + ".inf", 1);
                    }

                    if (isQrDataSave) {
                        if (autoUploadService != null) {
                            onePhotoFileUpload();
                        }
                    }

                    showSucceedQrTargetDialog();
                } else {
                    if (count == (detect - 1)) {
                        showMissingQrTargetDialog(0);
                    } else {
                        showManyQrTargetDialog();
                    }
                }
            }
        }
    }

    /**
     * Only acts once a base image exists. A single detection means only one code is in view, so
     * the missing dialog is shown with a delay of 1000. Otherwise the verify image is written,
     * optionally uploaded, and the barcode display timer is started with 5.
     */
    public void qrVerifyImageButton(final View view){
        LogUtil.i("LiveViewActivity", "qrVerifyImageButton start! ");

        if (!isQrMode) {
            return;
        } else if (!isqrBaseImageMatchingMode) {
            return;
        } else {

            // Read without detectResultsLock, unlike the count in qrBaseImageButton.
            if (QrCodeUtils.getInstance().getDetectResultsSize() == 1) {
                showMissingQrTargetDialog(1000);
                return;
            }

            String path = QrCodeUtils.getInstance().qrVerifyImageButton(numQrDetect, isQrDataSave, verifyResultOverlay, previewWidth, previewHeight, barcodeImageBytes, mSerial, mLatitude, mLongitude);
            if (path!=null) {
                mShoottime = getTimeForInfoFile();
                createInfoFile(path + ".inf", 1);
            }
            if (isQrDataSave) {
                if (autoUploadService !=null) {
                    onePhotoFileUpload();
                }
            }

            BarcodeDisplayTimerStart(5);

        }
    }


    /**
     * All three QR dialogs are one-button dialogs shown under the same tag, and each keeps its
     * last instance in a field.
     */
    private void showSucceedQrTargetDialog() {

        confirmSucceededQrTargetDialog =
                ConfirmDialog.Companion.create(
                        getString(R.string.liveview_dialog_title_qr_register),
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION
                );
        confirmSucceededQrTargetDialog.show(getSupportFragmentManager(),
                getString(R.string.settings_qr_system_all));

    }
    /**
     * A delay of 0 or less is passed as -1L, so only positive values reach the dialog as a delay.
     */
    private void showMissingQrTargetDialog(int delay) {

        confirmMissingQrTargetDialog =
                ConfirmDialog.Companion.create(
                        getString(R.string.liveview_dialog_title_qr_missing),
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION,
                        delay > 0 ? delay : -1L
                );
        confirmMissingQrTargetDialog.show(getSupportFragmentManager(),
                getString(R.string.settings_qr_system_all));
    }

    private void showManyQrTargetDialog() {

        confirmManyQrTargetDialog =
                ConfirmDialog.Companion.create(
                        getString(R.string.liveview_dialog_title_qr_toomany),
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION
                );
        confirmManyQrTargetDialog.show(getSupportFragmentManager(),
                getString(R.string.settings_qr_system_all));
    }

    /**
     * Returns the current time in GMT as yyyy-MM-dd HH:mm:ss. A new formatter is built on each
     * call because SimpleDateFormat keeps mutable state.
     */
    final String getTimeForInfoFile() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        String mtimeStamp = simpleDateFormat.format(date);

        return mtimeStamp;
    }

    /**
     * Converts milliseconds to HH:mm:ss with hours wrapped at 24. For example, 3,725,000 ms gives
     * "01:02:05", and 90,000,000 ms (25 h) gives "01:00:00".
     */
    private String getTimeInfoMs(long mTotalDuration) {
        long hours = (mTotalDuration / (1000 * 60 * 60)) % 24;
        long minutes = (mTotalDuration / (1000 * 60)) % 60;
        long seconds = (mTotalDuration / 1000) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Inverse of getTimeInfoMs for exactly three colon-separated fields: "01:02:05" gives
     * 3,725,000. Any other field count throws IllegalArgumentException, and non-numeric fields
     * throw NumberFormatException.
     */
    private long getTimeInMillis(String timeString) {
        String[] timeParts = timeString.split(":");
        if (timeParts.length != 3) {
            throw new IllegalArgumentException("Invalid time format");
        }

        int hours = Integer.parseInt(timeParts[0]);
        int minutes = Integer.parseInt(timeParts[1]);
        int seconds = Integer.parseInt(timeParts[2]);

        long millis = TimeUnit.HOURS.toMillis(hours) +
                TimeUnit.MINUTES.toMillis(minutes) +
                TimeUnit.SECONDS.toMillis(seconds);

        return millis;
    }

    /**
     * True at 0.05 or below; it shares its scale with isBatteryWarning's 0.10 limit, so every low
     * level is also a warning level.
     */
    final boolean isBatteryLow(){
        boolean isBatteryLow = false;
        if(currentBatteryLevel <= 5/100f){
            isBatteryLow = true;
        }
        return isBatteryLow;
    }

    private boolean isBatteryWarning(){
        boolean ret = false;
        if(currentBatteryLevel <= 10/100f){
            ret = true;
        }
        return  ret;
    }

    /**
     * Does nothing unless the recording-stop notification setting is ON. The reason lookup runs on
     * mThreadHandler, and its callback posts the dialog back through mMainHandler.
     */
    private void handleBatteryWarning(){

        if(mSettingManager.getRecordingStopNotification() != SettingManager.RecordingStopNotification.ON){
            return;
        }

        mThreadHandler.post(() -> {
            RecordingStopHelper.handleRecordingStop(
                    "LOW_BATTERY_WARNING",
                    appContext,
                    reasonMessage -> {
                        mMainHandler.post(() -> {
                            showRecordingStopReasonDialog(reasonMessage);
                        });
                        // The callback's interface expects a return value; null is returned
                        // because the result is not used.
                        return null;
                    }
            );
        });
    }

    /**
     * Recording needs more than 500 as reported by checkFreeSpace for the app folder, while a
     * photo needs more than 20. A capture can therefore still run where a recording is refused.
     */
    final boolean isMemoryNotEnough(){
        boolean isMemoryNotEnough = false;

        long availByteNum=checkFreeSpace(UVCCameraHelper.ROOT_PATH+"Xacti Pro");
        if (availByteNum<=500){
            isMemoryNotEnough=true;
        }else {
            isMemoryNotEnough=false;
        }
        return isMemoryNotEnough;
    }

    private boolean isMemoryNotEnoughForCapture(){
        boolean isMemoryNotEnoughForCapture = false;

        long availByteNum=checkFreeSpace(UVCCameraHelper.ROOT_PATH+"Xacti Pro");
        if (availByteNum<=20){
            isMemoryNotEnoughForCapture=true;
        }else {
            isMemoryNotEnoughForCapture=false;
        }
        return isMemoryNotEnoughForCapture;
    }

    /**
     * Captures one still image. It sets btnCtrl so record presses are held off until the capture
     * callback clears it, then writes the info file, notifies the media scanner on old APIs and
     * queues an upload.
     */
    private void takePicture() {
        if (!(mCameraHelper!=null&&mCameraHelper.isCameraOpened()||
                (binding.rtspView!=null&&binding.rtspView.isStarted())||
                !isSmaphoCameraMode||
                isPreview)
        ) {
            showShortMsg("sorry,camera open failed");
            return;
        }

        if(isMemoryNotEnoughForCapture()){
            Toast.makeText(appContext,getString(R.string.liveview_dialog_title_mov_err_storage), Toast.LENGTH_SHORT).show();
            LogUtil.i("LiveViewActivity", "Capacity limit error.");
            return;
        }

        LogUtil.i("LiveViewActivity", "takePicture start!");

        // Photo and info paths share one UTC timestamp name but differ in root: picPath is under
        // UVCCameraHelper.ROOT_PATH and picInfoPath under DCIM_PATH.
        String timeStamp =DateUtils.INSTANCE.getUtcTimestamp()+".jpg";

        mShoottime = getTimeForInfoFile();
        picPath = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Photos/" + timeStamp;
        picInfoPath = DCIM_PATH + "Xacti Pro/Photos/" + timeStamp;

        btnCtrl = 4;

        cameraOnButton();

        CaptureParams params = new CaptureParams();
        params.path = picPath;

        // Frames not coming from the UVC camera are captured from the last YUV buffer
        if(isSmaphoCameraMode){

            synchronized (mRtspYuvSync) {
                params.yuv = mRtspYuvBuf.clone();
            }
            // Phone camera frames are always taken as 1920x1080, the same size movieRecording
            // records in that mode.
            params.width = 1920;
            params.height = 1080;


        }else{
            // For a running rtspView source the copied frame uses the preview size. For a UVC
            // source no yuv is set, so the helper supplies the frame itself.
            if (binding.rtspView.isStarted()){
                synchronized (mRtspYuvSync) {
                    params.yuv = mRtspYuvBuf.clone();
                }
                params.width = previewWidth;
                params.height = previewHeight;
            }
        }

        // The result may arrive off the main thread, so btnCtrl is reset there and all UI work is
        // posted to the main looper.
        mCameraHelper.capturePicture(params, new AbstractUVCCameraHandler.OnCaptureListener() {

            @Override

            public void onCaptureResult(String path) {

                btnCtrl = 0;

                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cameraOffButton();

                        // An empty path means the capture failed: only a toast is shown, with no
                        // info file, scan or upload.
                        if (TextUtils.isEmpty(path)) {
                            btnCtrl = 0;
                            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_pict_save_err), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The info file replaces the last extension, so "name.jpg" becomes
                        // "name.inf" under the DCIM-based folder. Without a dot, no info file is
                        // written.
                        int infstr = picInfoPath.lastIndexOf(".");
                        if (infstr != -1) {
                            String basePath = picInfoPath.substring(0, infstr);
                            createInfoFile(basePath + ".inf", 1);
                        }

                        // Below Android Q the media scanner is asked to index the new file so it
                        // shows up in gallery apps.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            File file = new File(path);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }



                        if("L30".equals("MDM")) {
                            showAlertWithAutoDismiss(getString(R.string.liveview_dialog_title_pict_normal) + "\n/DCIM/Xacti Pro/Photos", 3000);
                        } else {
                            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_pict_normal) + "\nPath:" + path, Toast.LENGTH_SHORT).show();
                        }

                        if(isOnPause) {
                            dispDirectNotify(CallNotificationHelper.Status.RcordError);
                        }

                        btnCtrlCnt = 0;


                        if(autoUploadService !=null){
                            onePhotoFileUpload();
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows a buttonless, non-cancelable dialog and dismisses it after duration milliseconds. The
     * timer ticks every second but acts only on finish, and skips the dismiss if the dialog is no
     * longer visible.
     */
    final void showAlertWithAutoDismiss(String message, long duration) {
        ConfirmDialog dialog = ConfirmDialog.Companion.create(
                message,
                "OK",
                null,
                null,
                null,
                ConfirmDialog.DialogType.WO_BUTTON
        );
        dialog.setCancelable(false);

        dialog.setClickListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onDialogClick(ConfirmDialog.ConfirmStatus confirmStatus) {
            }
        });

        runOnUiThread(() -> {
            dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
        });

        new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                runOnUiThread(() -> {
                    if (dialog.isVisible()) {
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * Starts a recording. It checks the audio input, routes the mic, sets up split timing and
     * paths, fills the shared RecordParams and hands it to frameProc. When isRecording is already
     * true, only the audio checks and mic routing run.
     */
    private void movieRecording(){
        if (!((mCameraHelper!=null&&mCameraHelper.isCameraOpened())||
                (binding.rtspView!=null&&binding.rtspView.isStarted())||
                !isSmaphoCameraMode||
                isPreview)
        ) {
            showShortMsg("Camera open failed");
            return;
        }

        LogUtil.i("LiveViewActivity", "movieRecording start! ");



        // Scans input devices and stops at the first one whose name contains "USB-Audio" or whose
        // type is a USB device. With no input devices the flag stays false.
        boolean isUSBInputDeviceConnected = false;
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        AudioDeviceInfo[]devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo deviceInfo:devices) {
            String productName =deviceInfo.getProductName().toString();
            deviceInfo.getId();
            int type =deviceInfo.getType();
            if(productName.contains("USB-Audio")||type== AudioDeviceInfo.TYPE_USB_DEVICE) {
                isUSBInputDeviceConnected = true;
                break;
            }else{
                isUSBInputDeviceConnected = false;
            }
        }

        // In wired UVC mode, a mic setting of ON with no USB audio input stops the start and shows
        // the UAC warning instead.
        if (Objects.equals("V2", "V2")&&isWiredMode&&!isSmaphoCameraMode){
            if(micSetting == MicSettings.MIC_ON.ordinal() && !isUSBInputDeviceConnected){
                showUacSettingWarningDialog();
                return;
            }
        }

        // Unboxes the Boolean field, so it must be set before recording starts.
        if (isBluetoothConnected) {
            setBluetoothMicOn();
        }else {
            setBluetoothMicOff();
        }


        if (!isRecording) {
            // Restarts after a disconnect or after home/back pass 3 to the progress dialog; fresh
            // starts pass 2.
            if ((isDisconnectOnRecording) || (isHomeOrBackOnRecording)){
                showProgDialog(3);
            } else {
                showProgDialog(2);
            }
            isMovRecRunning = true;

            String timeStamp = DateUtils.INSTANCE.getUtcTimestamp() + ".mp4";

            mRectime = getTimeForInfoFile();

            // Resume the split and duration state saved when the camera was disconnected
            if (isDisconnectOnRecording) {
                mSplitStartTime = mPrefRecordingStop.getString("splitStartTime_key", mRectime);
                mTotalDuration = mPrefRecordingStop.getLong("totalDuration_key", 0);
                mMovIndex = mPrefRecordingStop.getInt("movIndex_key", 0);
            } else {
                mSplitStartTime = mRectime;
                mMovIndex = 0;
                mTotalDuration = 0;
            }


            // Preset so that any end not going through stopRecordingExecute is recorded as an
            // error.
            mStopReason = "ERROR";

            // Round down to the last full 10 minutes for the split timing
            Calendar now = Calendar.getInstance();
            mComparison = now;
            // Example: at 14:37:42 the minute becomes 30 and the seconds 0, giving 14:30:00 with
            // milliseconds left as they were. mComparison and now are the same object.
            mComparison.set(Calendar.MINUTE, (now.get(Calendar.MINUTE) / 10) * 10);
            mComparison.set(Calendar.SECOND, 0);

            setNextSplitTime();

            videoPath = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/" + timeStamp;
            videoInfoPath = DCIM_PATH + "Xacti Pro/Videos/" + timeStamp;


            // Creates an empty "name.tmp" next to the future info file, so "name.mp4" gets
            // "name.tmp". createNewFile leaves an existing file alone, and failures are only
            // logged.
            int infstr = videoInfoPath.lastIndexOf(".");
            if (infstr != -1) {
                File tmpFile = new File(videoInfoPath.substring(0, infstr) + ".tmp");
                try {
                    tmpFile.createNewFile();
                } catch (Exception ex) {
                    LogUtil.e("LiveViewActivity", "Error creating tmp file with same name.", ex);
                }
            }

            // With isAwsRunning the existing static params and the helper's path are reused and
            // only redirected to the new file.
            if(!isAwsRunning) {
                params = new RecordParams();
            } else {
                mCameraHelper.changePath(videoPath);
            }

            params.setRecordPath(videoPath);
            params.setRecordDuration(0);
            params.setAutoSave(true);
            params.setKeyFlag(true);
            params.setModifyHeader(true);

            if (isLiveAndVodAvailable) {
                params.setBitRateMode(2);
            } else {
                params.setBitRateMode(-1);
            }

            // rtspView and phone camera sources mute sound only when the mic setting is off.
            if (binding.rtspView.isStarted() || isSmaphoCameraMode) {
                if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
                    params.setVoiceClose(micSetting == MicSettings.MIC_OFF.ordinal());
                }
            } else {
                // UVC sources mute sound when UAC input is unavailable, when the mic setting is
                // off, or on one specific device model at API level 30.
                params.setVoiceClose((!Objects.equals("V2", "V2") && !Objects.equals("V2", "TA106")) || (Build.MODEL.equals("Pixel 4a") && Build.VERSION.SDK_INT == 30) || !AbstractUVCCameraHandler.isUacAvailable || (micSetting == MicSettings.MIC_OFF.ordinal()));
            }


            if (isSmaphoCameraMode) {
                params.setRecordWidth(1920);
                params.setRecordHeight(1080);
            } else {
                params.setRecordWidth(previewWidth);
                params.setRecordHeight(previewHeight);
            }
            // The frame rate comes from previewRate in every mode, even where the size is fixed at
            // 1920x1080.
            params.setRecordRate(previewRate);

            isMovRecRunning = true;
            params.setMovRecRunning(isMovRecRunning);

            // The flag is set before being copied into params, so frameProc receives params
            // already marked as recording.
            frameProc(params, 1);
        }
    }

    /*
     * Drives live view, recording and live streaming from a UVC camera. frameProc starts the camera
     * helper's encoder with a callback that handles each encoded frame: it writes frames to the
     * recording file, splits files and stops recording on low battery, low storage or the time limit,
     * and passes frames to the Kinesis Video media source. The static flags isMovRecRunning and
     * isAwsRunning decide which of these paths a frame takes. stopRecording ends a recording, and the
     * record-result callback then shows the outcome, writes the .inf file and deletes the .tmp file.
     * Configuration changes recolor the bottom bar and resize the gesture layer, and update notices
     * open firmware and app update dialogs; a firmware update always stops any running recording
     * first.
     */

    /**
     * Waits 500 ms on the main handler, then starts the encoder pusher with a listener that serves
     * both recording and streaming. Only mode 1 also puts the activity into the recording start
     * phase; other modes only start the pusher.
     */
    private void frameProc(RecordParams params, int mode)
    {
        WebRtc webRtc = WebRtc.Companion.getInstance();

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraHelper.startPusher(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                    @Override
                    public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                        if (isMovRecRunning) {
                            boolean isBatteryLow = isBatteryLow();
                            boolean isMemoryNotEnough = isMemoryNotEnough();
                            Boolean isMaxLimitReached = isMaxRecordingTime();
                            // Emergency stop fires only once per recording, because
                            // isEmergencyStop blocks repeats, and only after hasElapsed(5000).
                            // When several limits hold at once, the later assignment wins the
                            // reason. For example, low battery together with the time limit gives
                            // mStopReason RECTIME_LIMIT, but isBatteryLevelLow stays true, so the
                            // result toast shows the battery message.
                            if ((isBatteryLow || isMemoryNotEnough || isMaxLimitReached) && !isEmergencyStop && hasElapsed(5000)) {
                                if (isBatteryLow) {
                                    isBatteryLevelLow = true;
                                    mStopReason = "LOW_BATTERY";
                                }
                                if (isMemoryNotEnough) {
                                    isFreeSpaceNotEnough = true;
                                    mStopReason = "LOW_CAPACITY";
                                }
                                if (isMaxLimitReached) {
                                    LogUtil.i("LiveViewActivity", "The recording time limit has been reached.");
                                    mStopReason = "RECTIME_LIMIT";
                                }
                                isEmergencyStop = true;
                                // The return leaves onEncodeResult entirely, so the frame that
                                // triggered the stop is neither written nor streamed.
                                stopRecording();
                                return;
                            }

                            // Flags are cleared while no stop is pending, so onRecordResult
                            // reports low battery or capacity only when one of these caused the
                            // stop.
                            if (!isEmergencyStop) {
                                isBatteryLevelLow = false;
                                isFreeSpaceNotEnough = false;
                            }

                            // Only type-1 frames are recorded; the streaming branch below applies
                            // the same filter.
                            if (type == 1) {
                                // the first frames after start are skipped until the stream is stable
                                if (isMovStart) {
                                    // startTime follows each skipped frame's timestamp, so the
                                    // first written frame's duration is measured from the last
                                    // skipped frame. The 9th frame ends the start phase and is not
                                    // written itself.
                                    startTime = timestamp;
                                    unstableTime++;
                                    if (unstableTime > 8) {
                                        // The progress dialog is dismissed through runOnUiThread
                                        // because it must be touched on the UI thread.
                                        runOnUiThread(() -> {if (isProgress) {progressDialog.dismiss(); isProgress = false;}});
                                        if (progDiagDisTimer != null)
                                            progDiagDisTimer.cancel();
                                        isMovStart = false;
                                        isRecording = true;
                                        RemoteControlHelper.Companion.getInstance().setRecordStatus(RemoteControlHelper.RecordStatus.PROCESSING);
                                        stopRecordingElapsedTimer();
                                        startRecordingElapsedTimer();
                                    }
                                } else {
                                    FileUtils.putFileStream(data, offset, length);
                                    // Measured from startTime, which is reset at each split, so
                                    // mDuration is per file and not for the whole recording.
                                    mDuration = timestamp - startTime;

                                    if (!isMaxLimitReached) {
                                        // When a split is due, the current file gets its .inf file
                                        // with reason NORMAL_END and its .tmp marker is deleted.
                                        // Recording then continues into a new file.
                                        if (checkSplitTime()) {
                                            // Split file (movie)
                                            mDuration = timestamp - startTime;
                                            int dotIndex = videoInfoPath.lastIndexOf(".");
                                            if (dotIndex != -1) {
                                                mStopReason = "NORMAL_END";
                                                createInfoFile(videoInfoPath.substring(0, dotIndex) + ".inf", 0);
                                            }
                                            File oldTmp = new File(videoInfoPath.substring(0, dotIndex) + ".tmp");
                                            oldTmp.delete();

                                            // new file
                                            String filename = DateUtils.INSTANCE.getUtcTimestamp() + ".mp4";
                                            mRectime = getTimeForInfoFile();
                                            videoPath = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/" + filename;
                                            videoInfoPath = DCIM_PATH + "Xacti Pro/Videos/" + filename;

                                            // Create temp file
                                            createTmpFile(videoInfoPath);

                                            // Switches the encoder output to the new file.
                                            // mMovIndex counts split files, and resetting
                                            // startTime makes the next file's duration start from
                                            // 0.
                                            mCameraHelper.changePath(videoPath);
                                            isRecordPathChanging = true;
                                            mMovIndex++;
                                            startTime = timestamp;
                                        }
                                    }

                                    if (length > 0) {
                                        if (isLiveAndVodAvailableLived)
                                            isEncLived = true;
                                    }
                                }
                            }
                        }

                        // Runs whether or not a recording is active, so streaming continues across
                        // recording start, stop and splits.
                        if (isAwsRunning) {
                            // The first frame seen while streaming forces the WebRtc status to
                            // Connected.
                            if (webRtc.getStatus() != WebRtc.Status.Connected ) {
                                webRtc.setMStatus( WebRtc.Status.Connected );
                                isLiveAndVodAvailableLived = true;

                            }

                            if (length > 0) {
                                if (type == 1) {
                                    // The frame is copied because byte 0 is changed below; data,
                                    // which may already have been written to the file, stays
                                    // unchanged.
                                    byte[] newData = new byte[length];
                                    System.arraycopy(data, offset, newData, 0, length);

                                    // wait until the media source has consumed the previous frame
                                    while (mMediaSource != null && mMediaSource.isEncDataReady()) {
                                        try {
                                            long msSleep = TimeUnit.SECONDS.toMillis(1) / previewRate / 5;
                                            Thread.sleep(msSleep);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                            return;
                                        }
                                    }

                                    // The media source may have been cleared while waiting; in
                                    // that case the frame is dropped.
                                    if (mMediaSource == null)
                                        return;

                                    final int keyFrameBitMask = 0x80;
                                    final int zeroKeyFrameMask = 0x7f;

                                    // The top bit of the first byte carries the key-frame flag and
                                    // is cleared before the frame is handed on. For example, a
                                    // first byte with bit 0x80 set is reported as a key frame with
                                    // that bit removed.
                                    boolean isKeyFrame = (newData[0] & keyFrameBitMask) != 0;
                                    newData[0] &= zeroKeyFrameMask;

                                    mMediaSource.setKeyFrame(isKeyFrame);
                                    mMediaSource.setLiveData(newData);
                                    // Setting this flag is what makes the wait loop above block
                                    // the next frame until the consumer clears it.
                                    mMediaSource.setIsEncDataReady(true);

                                    isEncLived = true;
                                }
                            }
                        }

                    }

                    @Override
                    public void onRecordResult(String videoPath) {
                        LogUtil.i("LiveViewActivity", "onRecordResult() 1");

                        if (!isRecording) {
                            return;
                        }

                        // The toast, gallery scan and timer stop are posted to the main looper.
                        // The file bookkeeping below runs right away on the calling thread.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isShowToast = true;
                                // The toast is short in simple mode and long otherwise. Message
                                // priority is: empty path as an error, then low battery, then low
                                // storage, then normal completion.
                                Toast toast = Toast.makeText(appContext,"", (XacApplication.isSimpleMode) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                                if (TextUtils.isEmpty(videoPath)) {
                                    toast.setText("Recording error detected.");
                                    LogUtil.i("LiveViewActivity", "Recording error detected.");
                                } else if (isBatteryLevelLow) {
                                    toast.setText(getString(R.string.liveview_dialog_title_mov_err_battery) + "\nPath:" + videoPath);
                                    LogUtil.i("LiveViewActivity", "Battery is low.");
                                } else if (isFreeSpaceNotEnough) {
                                    toast.setText(getString(R.string.liveview_dialog_title_mov_err_storage) + "\nPath:" + videoPath);
                                    LogUtil.i("LiveViewActivity", "Capacity limit error.");
                                } else {
                                    if (Objects.equals("L30", "MDM")) {
                                        showAlertWithAutoDismiss(getString(R.string.liveview_dialog_title_mov_nomal) + "\n/DCIM/Xacti Pro/Video", 3000);
                                        isShowToast = false;
                                    } else {
                                        toast.setText(getString(R.string.liveview_dialog_title_mov_nomal) + "\nPath:" + videoPath);
                                    }
                                }

                                // Update Gallery
                                final int SDK_INT = Build.VERSION.SDK_INT;
                                // Below Android 10, a media-scanner broadcast adds the finished
                                // file to the gallery.
                                if (SDK_INT < Build.VERSION_CODES.Q) {
                                    if (!TextUtils.isEmpty(videoPath)) {
                                        File oldFile = new File(videoPath);
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                                    }
                                }

                                if (isShowToast)
                                    toast.show();
                                stopRecordingElapsedTimer();
                                btnCtrlCnt = 0;
                            }
                        });

                        // Cleared right away, before the posted UI runnable runs, so a repeated
                        // result callback returns early.
                        isRecording = false;

                        // Create .inf
                        int dotIndex = videoInfoPath.lastIndexOf(".");
                        if (dotIndex != -1) {
                            createInfoFile(videoInfoPath.substring(0, dotIndex) + ".inf", 0);
                            if (!isZeroTimedRecorded && autoUploadService != null) {
                                // AutoUploadService
                                lastVideoFileUpload();
                            }
                        }
                        // Delete tmp
                        File oldTmp = new File(videoInfoPath.substring(0, dotIndex) + ".tmp");
                        oldTmp.delete();

                        isZeroTimedRecorded.booleanValue();

                        // Resetting the total duration and isEmergencyStop lets the next recording
                        // trigger an emergency stop again.
                        mTotalDuration = 0;

                        if (isEmergencyStop) {
                            isEmergencyStop = false;
                        }
                    }
                });
                // Recording start: resets the frame counter for the start phase so the first
                // frames are skipped, and shows the recording button state.
                if (mode == 1) {
                    isMovStart = true;
                    isRecording = false;
                    unstableTime = 0;
                    btnCtrl = 16L;
                    btnCtrlCnt = 0;
                    movieOnButton();
                    // After a reconnect, a restart or an automatic start, the movie-off button is
                    // hidden.
                    if (isDisconnectOnRecording || isRestartedRecording || isAutoRec)
                        setInvisiById(R.id.ibutton_movie_off);
                }
            }
        }, 500);
    }

    /**
     * Releases the output file and clears isMovRecRunning first, so frames that follow skip the
     * recording branch. It then stops the pusher, reports STOPPED for remote control and switches
     * the button back.
     */
    final void stopRecording() {
        LogUtil.i("LiveViewActivity", "stopRecording()");
        FileUtils.releaseFile();
        isMovRecRunning = false;
        params.setMovRecRunning(false);
        mCameraHelper.stopPusher();
        RemoteControlHelper.Companion.getInstance().setRecordStatus(RemoteControlHelper.RecordStatus.STOPPED);
        btnCtrl = 8L;
        isMovRecRunning = false; params.setMovRecRunning(false);
        movieOffButton();
    }

    /**
     * Recolors the bottom bar for night or day mode, relayouts for the new orientation and resizes
     * the gesture layer. uiMode values other than night yes or no leave the colors unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("LiveViewActivity", "onConfigurationChanged start!");
        int uiMode = newConfig.uiMode;
        super.onConfigurationChanged(newConfig);

        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            if (Objects.equals("V2", "V2"))
                binding.bottomBar.layoutTabItemctrl.setBackgroundColor(Color.parseColor("#191919"));
            binding.bottomBar.layoutTabLiveview.setBackgroundColor(Color.parseColor("#191919"));
            binding.bottomBar.layoutTabSetting.setBackgroundColor(Color.parseColor("#191919"));
        } else if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            if (Objects.equals("V2", "V2"))
                binding.bottomBar.layoutTabItemctrl.setBackgroundColor(Color.parseColor("#F2F2F2"));
            binding.bottomBar.layoutTabLiveview.setBackgroundColor(Color.parseColor("#F2F2F2"));
            binding.bottomBar.layoutTabSetting.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        // Update Layout
        updateLayoutForOrientation(newConfig.orientation);

        // The gesture layer is resized to the stored preview size only while a preview is active.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isPreview) {
                mGestureLayer.doResize(previewWidth, previewHeight);
                mGestureLayer.deliverWidthHeight(previewWidth, previewHeight);
            }
        }
    }

    /**
     * A null value hides the update text. Every camera-related case also tries the firmware
     * confirm dialog, which applies its own guards; an app-only update just shows text.
     */
    private void setUpdateText(InformationNotifyRepository.InfoUpdate infoUpdate) {
        if (infoUpdate == null) {
            binding.updateText.setVisibility(View.GONE);
            return;
        }
        LogUtil.i("LiveViewActivity", "setUpdateText: infoUpdate=" + infoUpdate.ordinal());
        binding.updateText.setVisibility(View.VISIBLE);
        switch (infoUpdate) {
            case APP:
                binding.updateText.setText(R.string.settings_update_infomation_app_msg);
                break;
            case CAMERA:
                binding.updateText.setText(R.string.settings_update_infomation_fwup_msg);
                showFwUpdateConfirmDialog();
                break;
            case APP_CAMERA:
                // Portrait stacks the two separate messages on two lines; landscape uses one
                // combined string.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    binding.updateText.setText(getString(R.string.settings_update_infomation_app_msg) + "\n" + getString(R.string.settings_update_infomation_fwup_msg));
                } else {
                    binding.updateText.setText(R.string.settings_update_infomation_app_fwup_msg);
                }
                showFwUpdateConfirmDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Each guard returns quietly: auto update off, Wi-Fi required but missing, an update already
     * running, a prompt within the last 24 hours, a dialog already present, or an excluded model
     * prefix.
     */
    private void showFwUpdateConfirmDialog() {
        if (!mSettingManager.isAutoFwUpdate()) {
            return;
        }
        // In wired mode with the Wi-Fi-only setting, a connected Wi-Fi network is still required.
        if (isWiredMode && mSettingManager.isAutoFwUpdateWifi()) {
            // check Wi-Fi connection state
            if (!networkMonitor.isWifiConnected(this)) {
                return;

            }
        }
        if (firmwareUpdateViewModel != null && firmwareUpdateViewModel.isRunning()) {
            return;
        }
        // Auto Update is only once within 24 hours.
        long updatereq = mSettingManager.getFwUpdateInductionTime();
        if ((System.currentTimeMillis() - updatereq) < TimeUnit.HOURS.toMillis(24)) {
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag("FwUpdateConfirmFragment") != null) {
            return;
        }

        if (mModelName.startsWith("CX-WE500")) {
            return;
        }

        // Whether the update starts automatically after a delay
        boolean isAutoUpdate = false;
        // With ALL_SUPPORTED, the update also starts automatically after 5 seconds. With
        // WIRED_ONLY over Wi-Fi, a not-allowed dialog is shown instead. Any other result shows the
        // dialog with no automatic start.
        switch(CameraConfigManager.Companion.checkSupportFwUpdate(mModelName, mFW_version)) {
            case ALL_SUPPORTED:
                isAutoUpdate =  true;
                break;
            case WIRED_ONLY:
                if (!isWiredMode) {
                    AppCameraUpdateUtil.INSTANCE.showWifiUpdateNotAllowedDialog(this, getSupportFragmentManager());
                    return;
                }
                break;
            default:
                break;
        }

        // A visible app-update dialog is dismissed so it does not stack with the firmware prompt.
        if (confirmAppUpdate != null && confirmAppUpdate.isAdded()) {
            confirmAppUpdate.dismiss();
        }

        // The same runnable serves the 5-second auto start and the OK button. Both buttons remove
        // the pending runnable, so the update cannot start twice.
        Runnable updateRunnable = () -> {
            if (firmwareUpdateProgressDialog != null)
                firmwareUpdateProgressDialog.showCancelBtn();
            startExclusiveFwUpdate();
        };
        if (isAutoUpdate)
            mMainHandler.postDelayed(updateRunnable, 5 * 1000);

        final String message = getString(isAutoUpdate ? R.string.settings_autofwup_popup_info : R.string.settings_autofwup_popup_info_only);

        // If the dialog is already added it is dismissed and shown again with its existing
        // listener. Otherwise a new one is built that cannot be cancelled by back or outside
        // touch.
        runOnUiThread(() -> {
            if (confirmCameraUpdate != null && confirmCameraUpdate.isAdded()) {
                confirmCameraUpdate.dismiss();
            } else {
                confirmCameraUpdate = ConfirmDialog.Companion.create(
                        message,
                        getString(R.string.settings_autofwup_popup_info_ok),
                        getString(R.string.settings_autofwup_cancel));
                confirmCameraUpdate.setCancelable(false);
                confirmCameraUpdate.setClickListener(status -> {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        // Firmware Update
                        mMainHandler.removeCallbacks(updateRunnable);
                        if (firmwareUpdateProgressDialog != null) {
                            firmwareUpdateProgressDialog.showCancelBtn();
                        }
                        startExclusiveFwUpdate();
                    } else if (status == ConfirmDialog.ConfirmStatus.Cancel) {
                        mMainHandler.removeCallbacks(updateRunnable);
                        AppCameraUpdateUtil.INSTANCE.cameraFwUpdateCancel(this, getSupportFragmentManager());
                    }
                });
            }
            confirmCameraUpdate.show(getSupportFragmentManager(), "FwUpdateConfirmFragment");
        });
    }

    /**
     * Shows the app update confirmation at most once at a time, checked by fragment tag. OK posts
     * goAppStoreRunnable with no delay; Cancel does nothing.
     */
    private void showAppUpdateConfirmDialog() {
        if (getSupportFragmentManager().findFragmentByTag("AppUpdateConfirmFragment") != null) {
            return;
        }

        runOnUiThread(() -> {
            if (confirmAppUpdate != null && confirmAppUpdate.isAdded()) {
                confirmAppUpdate.dismiss();
            } else {
                confirmAppUpdate = ConfirmDialog.Companion.create(
                        getString(R.string.settings_app_update_confirm) + "\n" + getString(R.string.settings_app_updating_note),
                        "OK", "Cancel", null, null,
                        ConfirmDialog.DialogType.TWO_OPTIONS);
                confirmAppUpdate.setCancelable(false);
                confirmAppUpdate.setClickListener(new ConfirmDialog.DialogListener() {
                    @Override
                    public void onDialogClick(ConfirmDialog.ConfirmStatus status) {
                        if (status == ConfirmDialog.ConfirmStatus.OK) {
                            goAppStoreHandler.postDelayed(goAppStoreRunnable, 0);
                        }
                    }
                });
            }
            confirmAppUpdate.show(getSupportFragmentManager(), "AppUpdateConfirmFragment");
        });
    }

    /**
     * The firmware update does not permit simultaneous execution with other functions.
     */
    private void startExclusiveFwUpdate() {
        LogUtil.i("LiveViewActivity", "startExclusiveFwUpdate");
        if (isMovRecRunning) {
            // Stop recording
            stopRecordingExecute();
            // The recording state is saved with mMovIndex + 1 before the update starts, using the
            // counter's elapsed time, the split start time and the total duration.
            saveCameraDisconnectRecordingData(binding.recordingCounter.getCountTime(), mSplitStartTime, mTotalDuration, mMovIndex + 1);
        }
        firmwareUpdateViewModel.start();
    }

    /*
     * Rearranges the live-view overlay controls whenever the screen orientation changes. The method
     * reads the root view's current size, the timestamp setting, the preview dimensions and any
     * pending update notice. It then rewrites the ConstraintLayout and RelativeLayout parameters of
     * the recording, camera, lock, audio, video and control views. There are two nearly parallel
     * branches: one for XacApplication.isSimpleMode, and a fuller one that also places a second
     * camera-off button, a menu button and another mic view. The preview size and mode flags must be
     * set before a call, because the method reads them but never assigns them.
     */
    /**
     * Activity that is the callback target for the camera dialog, the camera view, network state,
     * gesture, connection, lifecycle and login-timer events. The shown part only computes where
     * overlay views sit for a given orientation, editing existing layout params in place and handing
     * them back to their views.
     */


    /**
     * Expects a Configuration.ORIENTATION_ value. Landscape and portrait each get a full set of
     * constraints. Any other value, such as ORIENTATION_UNDEFINED, skips every per-orientation
     * edit, but still reapplies the unchanged params, reorders the views and checks the thermal
     * block.
     */
    private void updateLayoutForOrientation(int orientation) {
        // Size is read at call time, not taken from the orientation argument. Before the first
        // layout pass both values are 0, and the gesture layer then receives zeros.
        int height = binding.getRoot().getHeight();
        int width = binding.getRoot().getWidth();
        // Starts false so the no-view-model path behaves as if no update banner is showing.
        // Organization name, battery and smart-icon margins then use their smaller values.
        boolean isUpdateTextVisible = false;

        // May return null. The null check inside the bias expression then falls back to 0.1 rather
        // than throwing.
        SettingManager.TimeStampSetting timeStampSetting = mSettingManager.getTimeStampSetting();
        // All four conditions must hold for 0.13. For example, with a timestamp enabled at LeftUp,
        // a 1080x1920 preview and RTMP available, the bias is 0.13. Moving the timestamp to a
        // bottom position, or using a 1920x1080 preview, gives 0.1. The value is used only by the
        // portrait branches, to push the video row lower so it clears a timestamp drawn at the
        // top.
        float verticalBias = (TimeStampUtil.isTimeStamp() && timeStampSetting != null && (
                timeStampSetting.getPosition() == SettingManager.TimeStampPosition.LeftUp || timeStampSetting.getPosition()== SettingManager.TimeStampPosition.RightUp
        ) && previewHeight > previewWidth && isRtmpLiveStreamingAvailable) //ティムスタムモードの場合
                ? 0.13f : 0.1f;

        if (informationNotifyViewModel != null) {
            // Fetches the update category the view model currently reports. It can be null,
            // meaning there is nothing to announce, and it is passed to setUpdateText as is.
            InformationNotifyRepository.InfoUpdate updateMsg = informationNotifyViewModel.updateMessageStr();
            // In this mode a CAMERA notice is suppressed entirely and APP_CAMERA is narrowed to
            // APP. Every other value, including null, passes through unchanged.
            if (isSmaphoCameraMode && updateMsg != null) {
                if (updateMsg == InformationNotifyRepository.InfoUpdate.CAMERA)
                    updateMsg = null;
                else if (updateMsg == InformationNotifyRepository.InfoUpdate.APP_CAMERA)
                    updateMsg = InformationNotifyRepository.InfoUpdate.APP;
            }
            // Visibility is read right after setUpdateText so the flag reflects the state that
            // call leaves. The margins chosen later depend on that flag, so this step must come
            // before any layout params are edited.
            setUpdateText(updateMsg);
            isUpdateTextVisible = (binding.updateText.getVisibility() == View.VISIBLE);
        }

        // Orders the two dimensions by orientation rather than trusting the current root size.
        // Landscape always passes (smaller, larger) and portrait passes (larger, smaller). For
        // example, a root still reporting 1080x2340 when landscape arrives yields (1080, 2340) for
        // landscape and (2340, 1080) for portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (height >= width) mGestureLayer.deliverscreenHeight(width, height);
            else mGestureLayer.deliverscreenHeight(height, width);
        } else {
            if (height >= width) mGestureLayer.deliverscreenHeight(height, width);
            else mGestureLayer.deliverscreenHeight(width, height);
        }

        // Simple mode positions one camera button and no menu or extra mic view. The other branch
        // repeats the same geometry with those extra views added, so a change to one branch
        // usually needs the same change in the other.
        if (XacApplication.isSimpleMode) {
            // Each cast assumes the view's parent is a ConstraintLayout. A different parent type
            // would throw ClassCastException here. The objects are edited in place and later
            // passed back through setLayoutParams, which is what makes the view request a new
            // layout.
            LayoutParams ibuttonMovieParams = (LayoutParams) binding.ibuttonMovieOn.getLayoutParams();
            LayoutParams ibuttonMovieOffParams = (LayoutParams) binding.ibuttonMovieOff.getLayoutParams();
            LayoutParams ibuttonCameraOnParams = (LayoutParams) binding.ibuttonCameraOn.getLayoutParams();
            LayoutParams ibuttonUnlockParams = (LayoutParams) binding.ibuttonUnlock.getLayoutParams();
            LayoutParams ibuttonLockParams = (LayoutParams) binding.ibuttonLock.getLayoutParams();
            LayoutParams ivLockMsgParams = (LayoutParams) binding.ivLockMsg.getLayoutParams();
            LayoutParams organizationNameParams = (LayoutParams) binding.organizationName.getLayoutParams();
            LayoutParams ibuttonFlashlightParams = (LayoutParams) binding.ibuttonFlashlight.getLayoutParams();
            // Landscape puts the movie button on the right edge at 0.45 height, and chains the
            // other buttons to it: camera above, and flashlight, lock and unlock below, each 15
            // apart.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ibuttonMovieParams.verticalBias = 0.45f;
                ibuttonMovieParams.horizontalBias = 0.95f;
                ibuttonMovieOffParams.verticalBias = 0.45f;
                ibuttonMovieOffParams.horizontalBias = 0.95f;
                // UNSET (-1) clears the parent anchors set by the portrait branch. Without this,
                // ConstraintLayout would keep both the parent and the sibling constraints, and the
                // button would not sit beside the movie button.
                ibuttonCameraOnParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonCameraOnParams.topToTop = LayoutParams.UNSET;
                ibuttonCameraOnParams.bottomToTop = binding.ibuttonMovieOn.getId();
                // Margins go through dpToPx, and the portrait branch resets them to 0, so they do
                // not accumulate across rotations.
                ibuttonCameraOnParams.bottomMargin = dpToPx(15);
                ibuttonCameraOnParams.horizontalBias = 0.95f;
                ibuttonFlashlightParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonFlashlightParams.topToTop = LayoutParams.UNSET;
                ibuttonFlashlightParams.topToBottom = binding.ibuttonMovieOn.getId();
                ibuttonFlashlightParams.topMargin = dpToPx(15);
                ibuttonFlashlightParams.horizontalBias = 0.95f;
                ibuttonUnlockParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonUnlockParams.topToTop = LayoutParams.UNSET;
                ibuttonUnlockParams.topToBottom = binding.ibuttonMovieOn.getId();
                ibuttonUnlockParams.topMargin = dpToPx(15);
                ibuttonUnlockParams.horizontalBias = 0.95f;
                ibuttonLockParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonLockParams.topToTop = LayoutParams.UNSET;
                ibuttonLockParams.topToBottom = binding.ibuttonMovieOn.getId();
                ibuttonLockParams.topMargin = dpToPx(15);
                ibuttonLockParams.horizontalBias = 0.95f;
                ivLockMsgParams.bottomToBottom = LayoutParams.UNSET;
                ivLockMsgParams.topToTop = LayoutParams.UNSET;
                ivLockMsgParams.topToBottom = binding.ibuttonMovieOn.getId();
                ivLockMsgParams.topMargin = dpToPx(15);
                // The lock message sits slightly left of the button column (0.82 versus 0.95) so
                // it does not cover the lock icons it describes.
                ivLockMsgParams.horizontalBias = 0.82f;
                // Anchored to the parent top in landscape. The top margin grows from 40 to 60 when
                // the update text is visible, to leave room for that banner above it.
                organizationNameParams.topToTop = LayoutParams.PARENT_ID;
                organizationNameParams.bottomToBottom = LayoutParams.UNSET;
                organizationNameParams.topToBottom = LayoutParams.UNSET;
                if(isUpdateTextVisible)
                    organizationNameParams.topMargin = dpToPx(60);
                else
                    organizationNameParams.topMargin = dpToPx(40);
                organizationNameParams.horizontalBias = 0.5f;

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                // Portrait centers the movie button horizontally at 0.8 height. The camera button
                // goes to its right at 0.75, and flashlight and lock go to its left at 0.25.
                ibuttonMovieParams.verticalBias = 0.8f;
                ibuttonMovieParams.horizontalBias = 0.5f;
                ibuttonMovieOffParams.verticalBias = 0.8f;
                ibuttonMovieOffParams.horizontalBias = 0.5f;
                // Undoes the landscape chaining by clearing bottomToTop and anchoring to the
                // parent top and bottom. Both anchors are needed for verticalBias to take effect.
                ibuttonCameraOnParams.bottomToTop = LayoutParams.UNSET;
                ibuttonCameraOnParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonCameraOnParams.bottomToBottom = LayoutParams.PARENT_ID;
                // Reset from the landscape value of 15 so the 0.8 bias is measured without an
                // offset.
                ibuttonCameraOnParams.bottomMargin = 0;
                ibuttonCameraOnParams.verticalBias = 0.8f;
                ibuttonCameraOnParams.horizontalBias = 0.75f;
                ibuttonFlashlightParams.topToBottom = LayoutParams.UNSET;
                ibuttonFlashlightParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonFlashlightParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonFlashlightParams.topMargin = 0;
                ibuttonFlashlightParams.verticalBias = 0.8f;
                ibuttonFlashlightParams.horizontalBias = 0.25f;
                ibuttonUnlockParams.topToBottom = LayoutParams.UNSET;
                ibuttonUnlockParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonUnlockParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonUnlockParams.topMargin = 0;
                ibuttonUnlockParams.verticalBias = 0.8f;
                ibuttonUnlockParams.horizontalBias = 0.25f;
                ibuttonLockParams.topToBottom = LayoutParams.UNSET;
                ibuttonLockParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonLockParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonLockParams.topMargin = 0;
                ibuttonLockParams.verticalBias = 0.8f;
                ibuttonLockParams.horizontalBias = 0.25f;
                ivLockMsgParams.topToBottom = LayoutParams.UNSET;
                ivLockMsgParams.topToTop = LayoutParams.PARENT_ID;
                ivLockMsgParams.bottomToBottom = LayoutParams.PARENT_ID;
                ivLockMsgParams.topMargin = 0;
                // The lock message is lifted to 0.7 and moved to 0.2 so it appears above and left
                // of the lock buttons at 0.8 and 0.25.
                ivLockMsgParams.verticalBias = 0.7f;
                ivLockMsgParams.horizontalBias = 0.2f;
                // In portrait the organization name hangs below the control button instead of the
                // parent top. The parent anchors are cleared so the two constraints do not
                // conflict.
                organizationNameParams.topToTop = LayoutParams.UNSET;
                organizationNameParams.bottomToBottom = LayoutParams.UNSET;
                organizationNameParams.topToBottom = binding.webrtcCtlBtn.getId();
                organizationNameParams.topMargin = dpToPx(20);
                organizationNameParams.horizontalBias = 0.5f;
            }

            // Reassigning each edited params object triggers relayout. Editing the fields alone
            // would not move the views until some later layout pass.
            binding.ibuttonMovieOn.setLayoutParams(ibuttonMovieParams);
            binding.ibuttonMovieOff.setLayoutParams(ibuttonMovieOffParams);
            binding.ibuttonFlashlight.setLayoutParams(ibuttonFlashlightParams);
            binding.ibuttonCameraOn.setLayoutParams(ibuttonCameraOnParams);
            binding.ibuttonUnlock.setLayoutParams(ibuttonUnlockParams);
            binding.ibuttonLock.setLayoutParams(ibuttonLockParams);
            binding.ivLockMsg.setLayoutParams(ivLockMsgParams);
            binding.organizationName.setLayoutParams(organizationNameParams);

            // The reorder happens after the params are applied, so every repositioned control goes
            // through bringButtonsToFront.
            bringButtonsToFront(new View[]{binding.ibuttonMovieOn, binding.ibuttonMovieOff,
                    binding.ibuttonFlashlight, binding.ibuttonCameraOn, binding.ibuttonUnlock,
                    binding.ibuttonLock, binding.ivLockMsg, binding.organizationName});


            // Second group: the audio, video and control buttons around the video button, plus the
            // QR and battery views. The battery view lives in a RelativeLayout, so its params use
            // a different type and only margins are edited.
            LayoutParams micParams = (LayoutParams) binding.micBtn.getLayoutParams();
            LayoutParams videoParams = (LayoutParams) binding.videoBtn.getLayoutParams();
            LayoutParams speakerParams = (LayoutParams) binding.speakerBtn.getLayoutParams();
            LayoutParams ctlAParams = (LayoutParams) binding.webrtcCtlBtn.getLayoutParams();
            LayoutParams ctlBParams = (LayoutParams) binding.rtmpCtlBtn.getLayoutParams();
            LayoutParams qrcodeParams = (LayoutParams) binding.ibuttonQrnull2.getLayoutParams();
            RelativeLayout.LayoutParams batteryParams = (RelativeLayout.LayoutParams) binding.cameraBattery.getLayoutParams();

            // Landscape stacks the row vertically near the left edge at 0.05. The video button
            // sits at 0.52 height, speaker 8 below it, mic 8 above it, and the control button 64
            // above it.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoParams.verticalBias = 0.52f;
                videoParams.horizontalBias = 0.05f;
                speakerParams.bottomToBottom = LayoutParams.UNSET;
                speakerParams.topToTop = LayoutParams.UNSET;
                // Clears the horizontal link to the video button used in portrait. Leaving
                // endToStart in place would pull the speaker beside the video button instead of
                // under it.
                speakerParams.endToStart = LayoutParams.UNSET;
                speakerParams.startToStart = LayoutParams.PARENT_ID;
                speakerParams.endToEnd = LayoutParams.PARENT_ID;
                speakerParams.topToBottom = binding.videoBtn.getId();
                speakerParams.setMarginStart(dpToPx(0));
                speakerParams.topMargin = dpToPx(8);
                speakerParams.horizontalBias = 0.05f;
                micParams.bottomToBottom = LayoutParams.UNSET;
                micParams.topToTop = LayoutParams.UNSET;
                micParams.endToStart = LayoutParams.UNSET;
                micParams.startToStart = LayoutParams.PARENT_ID;
                micParams.endToEnd = LayoutParams.PARENT_ID;
                micParams.bottomToTop = binding.videoBtn.getId();
                micParams.setMarginEnd(dpToPx(0));
                micParams.bottomMargin = dpToPx(8);
                micParams.horizontalBias = 0.05f;
                // The control button keeps the video button as its anchor but switches from
                // side-by-side to above. The parent start and end anchors make the 0.05 horizontal
                // bias apply.
                ctlAParams.bottomToBottom = LayoutParams.UNSET;
                ctlAParams.topToTop = LayoutParams.UNSET;
                ctlAParams.startToEnd = LayoutParams.UNSET;
                ctlAParams.startToStart = LayoutParams.PARENT_ID;
                ctlAParams.endToEnd = LayoutParams.PARENT_ID;
                ctlAParams.bottomToTop = binding.videoBtn.getId();
                ctlAParams.setMarginStart(dpToPx(0));
                ctlAParams.bottomMargin = dpToPx(64);
                ctlAParams.horizontalBias = 0.05f;
                // The QR button top margin is 60 in landscape and 160 in portrait in this mode.
                qrcodeParams.topMargin = dpToPx(60);
                // Landscape battery margins are fixed at 5 top and 77 right, whatever the update
                // text state.
                batteryParams.topMargin = dpToPx(5);
                batteryParams.rightMargin = dpToPx(77);

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait lays the row out horizontally at the bias computed from the timestamp
                // conditions. The video button sits at 0.38 across, mic on its left, speaker on
                // its right, and the control button 90 to its right.
                videoParams.verticalBias = verticalBias;
                videoParams.horizontalBias = 0.38f;

                // Removes the landscape parent-width anchors and vertical chaining. The mic is
                // then pinned by parent top and bottom plus the video button's start edge, so the
                // shared bias keeps it level with the video button.
                micParams.startToStart = LayoutParams.UNSET;
                micParams.endToEnd = LayoutParams.UNSET;
                micParams.bottomToTop = LayoutParams.UNSET;
                micParams.topToTop = LayoutParams.PARENT_ID;
                micParams.bottomToBottom = LayoutParams.PARENT_ID;
                micParams.endToStart = binding.videoBtn.getId();
                micParams.setMarginEnd(dpToPx(10));
                micParams.bottomMargin = 0;
                // Each button in the row gets the same bias so they line up. If one were skipped,
                // it would keep the landscape or default bias and sit off the row.
                micParams.verticalBias = verticalBias;
                speakerParams.startToStart = LayoutParams.UNSET;
                speakerParams.endToEnd = LayoutParams.UNSET;
                speakerParams.topToBottom = LayoutParams.UNSET;
                speakerParams.topToTop = LayoutParams.PARENT_ID;
                speakerParams.bottomToBottom = LayoutParams.PARENT_ID;
                speakerParams.startToEnd = binding.videoBtn.getId();
                speakerParams.setMarginStart(dpToPx(10));
                speakerParams.topMargin = 0;
                speakerParams.verticalBias = verticalBias;

                ctlAParams.startToStart = LayoutParams.UNSET;
                ctlAParams.endToEnd = LayoutParams.UNSET;
                ctlAParams.bottomToTop = LayoutParams.UNSET;
                ctlAParams.topToTop = LayoutParams.PARENT_ID;
                ctlAParams.bottomToBottom = LayoutParams.PARENT_ID;
                ctlAParams.startToEnd = binding.videoBtn.getId();
                ctlAParams.setMarginStart(dpToPx(90));
                ctlAParams.bottomMargin = 0;
                ctlAParams.verticalBias = verticalBias;
                qrcodeParams.topMargin = dpToPx(160);

                // When the update banner is showing, the battery moves down to 40 and in to 30 to
                // clear it. Otherwise it uses the same 5 and 77 as landscape.
                if (isUpdateTextVisible) {
                    batteryParams.topMargin = dpToPx(40);
                    batteryParams.rightMargin = dpToPx(30);
                }else {
                    batteryParams.topMargin = dpToPx(5);
                    batteryParams.rightMargin = dpToPx(77);
                }
            }

            // Applies the second group. The control button's params are shared with the RTMP
            // control view here, so both receive the same position.
            binding.micBtn.setLayoutParams(micParams);
            binding.speakerBtn.setLayoutParams(speakerParams);
            binding.videoBtn.setLayoutParams(videoParams);
            binding.webrtcCtlBtn.setLayoutParams(ctlAParams);
            binding.rtmpCtlBtn.setLayoutParams(ctlAParams);
            binding.ibuttonQrnull2.setLayoutParams(qrcodeParams);
            binding.cameraBattery.setLayoutParams(batteryParams);

            if(Objects.equals("L30", "MDM"))
            { //smart Icon
                RelativeLayout.LayoutParams batteryNumParams = (RelativeLayout.LayoutParams) binding.smartBatteryNum.getLayoutParams();
                RelativeLayout.LayoutParams smartBatteryParams = (RelativeLayout.LayoutParams) binding.smartBattery.getLayoutParams();
                RelativeLayout.LayoutParams wifiParams = (RelativeLayout.LayoutParams) binding.smartWifi.getLayoutParams();
                RelativeLayout.LayoutParams celluParams = (RelativeLayout.LayoutParams) binding.smartCellular.getLayoutParams();

                if(isUpdateTextVisible && orientation == Configuration.ORIENTATION_PORTRAIT){
                    batteryNumParams.topMargin = dpToPx(43);
                    smartBatteryParams.topMargin = dpToPx(40);
                    wifiParams.topMargin = dpToPx(40);
                    celluParams.topMargin = dpToPx(40);
                }else{
                    batteryNumParams.topMargin = dpToPx(8);
                    smartBatteryParams.topMargin = dpToPx(5);
                    wifiParams.topMargin = dpToPx(5);
                    celluParams.topMargin = dpToPx(5);
                }
                binding.smartBatteryNum.setLayoutParams(batteryNumParams);
                binding.smartBattery.setLayoutParams(smartBatteryParams);
                binding.smartWifi.setLayoutParams(wifiParams);
                binding.smartCellular.setLayoutParams(celluParams);
            }

            // Brings the audio, video and control row forward after its params are reapplied.
            bringButtonsToFront(new View[]{binding.micBtn, binding.speakerBtn, binding.videoBtn, binding.webrtcCtlBtn, binding.rtmpCtlBtn});
        } else {

            // Full-mode branch, with the same geometry as simple mode plus the second camera-off
            // button, the menu button and the extra mic view.
            LayoutParams ibuttonMovieParams = (LayoutParams) binding.ibuttonMovieOn.getLayoutParams();
            LayoutParams ibuttonMovieOffParams = (LayoutParams) binding.ibuttonMovieOff.getLayoutParams();
            LayoutParams ibuttonFlashlightParams = (LayoutParams) binding.ibuttonFlashlight.getLayoutParams();
            LayoutParams ibuttonCameraOnParams = (LayoutParams) binding.ibuttonCameraOn.getLayoutParams();
            LayoutParams ibuttonCameraOffParams = (LayoutParams) binding.ibuttonCameraOffStyle2.getLayoutParams();
            LayoutParams ibuttonUnlockParams = (LayoutParams) binding.ibuttonUnlock.getLayoutParams();
            LayoutParams ibuttonLockParams = (LayoutParams) binding.ibuttonLock.getLayoutParams();
            LayoutParams ivLockMsgParams = (LayoutParams) binding.ivLockMsg.getLayoutParams();
            LayoutParams organizationNameParams = (LayoutParams) binding.organizationName.getLayoutParams();
            // Landscape values match the simple branch. The second camera-off button is placed
            // exactly like the camera-on button, so the two overlap at the same spot.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ibuttonMovieParams.verticalBias = 0.45f;
                ibuttonMovieParams.horizontalBias = 0.95f;
                ibuttonMovieOffParams.verticalBias = 0.45f;
                ibuttonMovieOffParams.horizontalBias = 0.95f;
                ibuttonCameraOnParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonCameraOnParams.topToTop = LayoutParams.UNSET;
                ibuttonCameraOnParams.bottomToTop = binding.ibuttonMovieOn.getId();
                ibuttonCameraOnParams.bottomMargin = dpToPx(15);
                ibuttonCameraOnParams.horizontalBias = 0.95f;
                // Mirrors the camera-on constraints above so both camera buttons follow the movie
                // button together.
                ibuttonCameraOffParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonCameraOffParams.topToTop = LayoutParams.UNSET;
                ibuttonCameraOffParams.bottomToTop = binding.ibuttonMovieOn.getId();
                ibuttonCameraOffParams.bottomMargin = dpToPx(15);
                ibuttonCameraOffParams.horizontalBias = 0.95f;
                ibuttonFlashlightParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonFlashlightParams.topToTop = LayoutParams.UNSET;
                ibuttonFlashlightParams.topToBottom = binding.ibuttonMovieOn.getId();
                ibuttonFlashlightParams.topMargin = dpToPx(15);
                ibuttonFlashlightParams.horizontalBias = 0.95f;
                ibuttonUnlockParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonUnlockParams.topToTop = LayoutParams.UNSET;
                ibuttonUnlockParams.topToBottom = binding.ibuttonMovieOn.getId();
                ibuttonUnlockParams.topMargin = dpToPx(15);
                ibuttonUnlockParams.horizontalBias = 0.95f;
                ibuttonLockParams.bottomToBottom = LayoutParams.UNSET;
                ibuttonLockParams.topToTop = LayoutParams.UNSET;
                ibuttonLockParams.topToBottom = binding.ibuttonMovieOn.getId();
                ibuttonLockParams.topMargin = dpToPx(15);
                ibuttonLockParams.horizontalBias = 0.95f;
                ivLockMsgParams.bottomToBottom = LayoutParams.UNSET;
                ivLockMsgParams.topToTop = LayoutParams.UNSET;
                ivLockMsgParams.topToBottom = binding.ibuttonMovieOn.getId();
                ivLockMsgParams.topMargin = dpToPx(15);
                ivLockMsgParams.horizontalBias = 0.82f;
                // Same top anchoring as simple mode, with the 60 or 40 margin chosen by the update
                // text visibility.
                organizationNameParams.topToTop = LayoutParams.PARENT_ID;
                organizationNameParams.bottomToBottom = LayoutParams.UNSET;
                organizationNameParams.topToBottom = LayoutParams.UNSET;
                if(isUpdateTextVisible)
                    organizationNameParams.topMargin = dpToPx(60);
                else
                    organizationNameParams.topMargin = dpToPx(40);
                organizationNameParams.horizontalBias = 0.5f;

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                // Portrait values match the simple branch. Camera-on and camera-off both sit at
                // 0.75 across and 0.8 down.
                ibuttonMovieParams.verticalBias = 0.8f;
                ibuttonMovieParams.horizontalBias = 0.5f;
                ibuttonMovieOffParams.verticalBias = 0.8f;
                ibuttonMovieOffParams.horizontalBias = 0.5f;
                ibuttonCameraOnParams.bottomToTop = LayoutParams.UNSET;
                ibuttonCameraOnParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonCameraOnParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonCameraOnParams.bottomMargin = 0;
                ibuttonCameraOnParams.verticalBias = 0.8f;
                ibuttonCameraOnParams.horizontalBias = 0.75f;
                ibuttonCameraOffParams.bottomToTop = LayoutParams.UNSET;
                ibuttonCameraOffParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonCameraOffParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonCameraOffParams.bottomMargin = 0;
                ibuttonCameraOffParams.verticalBias = 0.8f;
                ibuttonCameraOffParams.horizontalBias = 0.75f;
                ibuttonFlashlightParams.topToBottom = LayoutParams.UNSET;
                ibuttonFlashlightParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonFlashlightParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonFlashlightParams.topMargin = 0;
                ibuttonFlashlightParams.verticalBias = 0.8f;
                ibuttonFlashlightParams.horizontalBias = 0.25f;
                ibuttonUnlockParams.topToBottom = LayoutParams.UNSET;
                ibuttonUnlockParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonUnlockParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonUnlockParams.topMargin = 0;
                ibuttonUnlockParams.verticalBias = 0.8f;
                ibuttonUnlockParams.horizontalBias = 0.25f;
                ibuttonLockParams.topToBottom = LayoutParams.UNSET;
                ibuttonLockParams.topToTop = LayoutParams.PARENT_ID;
                ibuttonLockParams.bottomToBottom = LayoutParams.PARENT_ID;
                ibuttonLockParams.topMargin = 0;
                ibuttonLockParams.verticalBias = 0.8f;
                ibuttonLockParams.horizontalBias = 0.25f;
                ivLockMsgParams.topToBottom = LayoutParams.UNSET;
                ivLockMsgParams.topToTop = LayoutParams.PARENT_ID;
                ivLockMsgParams.bottomToBottom = LayoutParams.PARENT_ID;
                ivLockMsgParams.topMargin = 0;
                ivLockMsgParams.verticalBias = 0.7f;
                ivLockMsgParams.horizontalBias = 0.2f;
                organizationNameParams.topToTop = LayoutParams.UNSET;
                organizationNameParams.bottomToBottom = LayoutParams.UNSET;
                organizationNameParams.topToBottom = binding.webrtcCtlBtn.getId();
                organizationNameParams.topMargin = dpToPx(20);
                organizationNameParams.horizontalBias = 0.5f;
            }

            // Reapplies the first group so each view relayouts with its new constraints.
            binding.ibuttonMovieOn.setLayoutParams(ibuttonMovieParams);
            binding.ibuttonMovieOff.setLayoutParams(ibuttonMovieOffParams);
            binding.ibuttonFlashlight.setLayoutParams(ibuttonFlashlightParams);
            binding.ibuttonCameraOn.setLayoutParams(ibuttonCameraOnParams);
            binding.ibuttonCameraOffStyle2.setLayoutParams(ibuttonCameraOnParams);
            binding.ibuttonUnlock.setLayoutParams(ibuttonUnlockParams);
            binding.ibuttonLock.setLayoutParams(ibuttonLockParams);
            binding.ivLockMsg.setLayoutParams(ivLockMsgParams);
            binding.organizationName.setLayoutParams(organizationNameParams);

            // The reorder list here also includes the second camera-off button, which simple mode
            // does not have.
            bringButtonsToFront(new View[]{binding.ibuttonMovieOn, binding.ibuttonMovieOff,
                    binding.ibuttonFlashlight, binding.ibuttonCameraOn, binding.ibuttonCameraOffStyle2, binding.ibuttonUnlock,
                    binding.ibuttonLock, binding.ivLockMsg, binding.organizationName});


            // Second group for full mode. It adds the extra mic view and the menu button beside
            // the audio and video controls.
            LayoutParams micParams = (LayoutParams) binding.micBtn.getLayoutParams();
            LayoutParams videoParams = (LayoutParams) binding.videoBtn.getLayoutParams();
            LayoutParams speakerParams = (LayoutParams) binding.speakerBtn.getLayoutParams();
            LayoutParams awsMicParams = (LayoutParams) binding.awsMicBtn.getLayoutParams();
            LayoutParams webrtcMenuBtnParams = (LayoutParams) binding.webrtcMenuBtnStyle2.getLayoutParams();
            LayoutParams ctlAParams = (LayoutParams) binding.webrtcCtlBtn.getLayoutParams();
            LayoutParams ctlBParams = (LayoutParams) binding.rtmpCtlBtn.getLayoutParams();
            LayoutParams qrcodeParams = (LayoutParams) binding.ibuttonQrnull2.getLayoutParams();
            RelativeLayout.LayoutParams batteryParams = (RelativeLayout.LayoutParams) binding.cameraBattery.getLayoutParams();

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The video button sits higher than in simple mode (0.4 versus 0.52), because
                // below it now stack both the speaker and the menu button.
                videoParams.verticalBias = 0.4f;
                videoParams.horizontalBias = 0.05f;
                speakerParams.bottomToBottom = LayoutParams.UNSET;
                speakerParams.topToTop = LayoutParams.UNSET;
                speakerParams.endToStart = LayoutParams.UNSET;
                speakerParams.startToStart = LayoutParams.PARENT_ID;
                speakerParams.endToEnd = LayoutParams.PARENT_ID;
                speakerParams.topToBottom = binding.videoBtn.getId();
                speakerParams.setMarginStart(dpToPx(0));
                speakerParams.topMargin = dpToPx(8);
                speakerParams.horizontalBias = 0.05f;
                // The menu button takes the same below-the-video constraints as the speaker: 8
                // down and 0.05 across.
                webrtcMenuBtnParams.bottomToBottom = LayoutParams.UNSET;
                webrtcMenuBtnParams.topToTop = LayoutParams.UNSET;
                webrtcMenuBtnParams.endToStart = LayoutParams.UNSET;
                webrtcMenuBtnParams.startToStart = LayoutParams.PARENT_ID;
                webrtcMenuBtnParams.endToEnd = LayoutParams.PARENT_ID;
                webrtcMenuBtnParams.topToBottom = binding.videoBtn.getId();
                webrtcMenuBtnParams.setMarginStart(dpToPx(0));
                webrtcMenuBtnParams.topMargin = dpToPx(8);
                webrtcMenuBtnParams.horizontalBias = 0.05f;
                micParams.bottomToBottom = LayoutParams.UNSET;
                micParams.topToTop = LayoutParams.UNSET;
                micParams.endToStart = LayoutParams.UNSET;
                micParams.startToStart = LayoutParams.PARENT_ID;
                micParams.endToEnd = LayoutParams.PARENT_ID;
                micParams.bottomToTop = binding.videoBtn.getId();
                micParams.setMarginEnd(dpToPx(0));
                micParams.bottomMargin = dpToPx(8);
                micParams.horizontalBias = 0.05f;
                // Unlike simple mode, the control button is placed below the video button with a
                // 66 top margin instead of 64 above it. topToBottom therefore replaces
                // bottomToTop, and the portrait branch clears topToBottom to match.
                ctlAParams.bottomToBottom = LayoutParams.UNSET;
                ctlAParams.topToTop = LayoutParams.UNSET;
                ctlAParams.startToEnd = LayoutParams.UNSET;
                ctlAParams.startToStart = LayoutParams.PARENT_ID;
                ctlAParams.endToEnd = LayoutParams.PARENT_ID;
                ctlAParams.topToBottom = binding.videoBtn.getId();
                ctlAParams.setMarginStart(dpToPx(0));
                ctlAParams.topMargin = dpToPx(66);
                ctlAParams.horizontalBias = 0.05f;
                // Landscape QR and battery margins are the same as in simple mode.
                qrcodeParams.topMargin = dpToPx(60);
                batteryParams.topMargin = dpToPx(5);
                batteryParams.rightMargin = dpToPx(77);

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait row as in simple mode. The menu button takes the same right-of-video
                // slot as the speaker, and the control button stays 90 to the right, all at the
                // shared bias.
                videoParams.verticalBias = verticalBias;
                videoParams.horizontalBias = 0.38f;

                micParams.startToStart = LayoutParams.UNSET;
                micParams.endToEnd = LayoutParams.UNSET;
                micParams.bottomToTop = LayoutParams.UNSET;
                micParams.topToTop = LayoutParams.PARENT_ID;
                micParams.bottomToBottom = LayoutParams.PARENT_ID;
                micParams.endToStart = binding.videoBtn.getId();
                micParams.setMarginEnd(dpToPx(10));
                micParams.bottomMargin = 0;
                micParams.verticalBias = verticalBias;
                speakerParams.startToStart = LayoutParams.UNSET;
                speakerParams.endToEnd = LayoutParams.UNSET;
                speakerParams.topToBottom = LayoutParams.UNSET;
                speakerParams.topToTop = LayoutParams.PARENT_ID;
                speakerParams.bottomToBottom = LayoutParams.PARENT_ID;
                speakerParams.startToEnd = binding.videoBtn.getId();
                speakerParams.setMarginStart(dpToPx(10));
                speakerParams.topMargin = 0;
                speakerParams.verticalBias = verticalBias;

                // Clears the landscape anchors before re-anchoring to the parent top and bottom.
                // Without that, topToBottom would keep the button under the video button instead
                // of level with it.
                webrtcMenuBtnParams.startToStart = LayoutParams.UNSET;
                webrtcMenuBtnParams.endToEnd = LayoutParams.UNSET;
                webrtcMenuBtnParams.topToBottom = LayoutParams.UNSET;
                webrtcMenuBtnParams.topToTop = LayoutParams.PARENT_ID;
                webrtcMenuBtnParams.bottomToBottom = LayoutParams.PARENT_ID;
                webrtcMenuBtnParams.startToEnd = binding.videoBtn.getId();
                webrtcMenuBtnParams.setMarginStart(dpToPx(10));
                webrtcMenuBtnParams.topMargin = 0;
                webrtcMenuBtnParams.verticalBias = verticalBias;

                ctlAParams.startToStart = LayoutParams.UNSET;
                ctlAParams.endToEnd = LayoutParams.UNSET;
                // Full mode clears topToBottom here because its landscape branch used topToBottom,
                // not bottomToTop, for this button.
                ctlAParams.topToBottom = LayoutParams.UNSET;
                ctlAParams.topToTop = LayoutParams.PARENT_ID;
                ctlAParams.bottomToBottom = LayoutParams.PARENT_ID;
                ctlAParams.startToEnd = binding.videoBtn.getId();
                ctlAParams.setMarginStart(dpToPx(90));
                ctlAParams.topMargin = 0;
                ctlAParams.verticalBias = verticalBias;

                // The portrait QR margin is 140 in full mode, compared with 160 in simple mode.
                qrcodeParams.topMargin = dpToPx(140);

                // Same banner-dependent battery offsets as in simple mode.
                if (isUpdateTextVisible) {
                    batteryParams.topMargin = dpToPx(40);
                    batteryParams.rightMargin = dpToPx(30);
                }else {
                    batteryParams.topMargin = dpToPx(5);
                    batteryParams.rightMargin = dpToPx(77);
                }
            }

            if(Objects.equals("L30", "MDM"))
            { //smart Icon
                RelativeLayout.LayoutParams batteryNumParams = (RelativeLayout.LayoutParams) binding.smartBatteryNum.getLayoutParams();
                RelativeLayout.LayoutParams smartBatteryParams = (RelativeLayout.LayoutParams) binding.smartBattery.getLayoutParams();
                RelativeLayout.LayoutParams wifiParams = (RelativeLayout.LayoutParams) binding.smartWifi.getLayoutParams();
                RelativeLayout.LayoutParams celluParams = (RelativeLayout.LayoutParams) binding.smartCellular.getLayoutParams();

                if(isUpdateTextVisible && orientation == Configuration.ORIENTATION_PORTRAIT){
                    batteryNumParams.topMargin = dpToPx(43);
                    smartBatteryParams.topMargin = dpToPx(40);
                    wifiParams.topMargin = dpToPx(40);
                    celluParams.topMargin = dpToPx(40);
                }else{
                    batteryNumParams.topMargin = dpToPx(8);
                    smartBatteryParams.topMargin = dpToPx(5);
                    wifiParams.topMargin = dpToPx(5);
                    celluParams.topMargin = dpToPx(5);
                }
                binding.smartBatteryNum.setLayoutParams(batteryNumParams);
                binding.smartBattery.setLayoutParams(smartBatteryParams);
                binding.smartWifi.setLayoutParams(wifiParams);
                binding.smartCellular.setLayoutParams(celluParams);
            }

            // Applies the second group. The extra mic view gets its params back unchanged, and the
            // RTMP control view again shares the control button's params.
            binding.micBtn.setLayoutParams(micParams);
            binding.speakerBtn.setLayoutParams(speakerParams);
            binding.videoBtn.setLayoutParams(videoParams);
            binding.awsMicBtn.setLayoutParams(awsMicParams);
            binding.webrtcCtlBtn.setLayoutParams(ctlAParams);
            binding.webrtcMenuBtnStyle2.setLayoutParams(webrtcMenuBtnParams);
            binding.rtmpCtlBtn.setLayoutParams(ctlAParams);
            binding.ibuttonQrnull2.setLayoutParams(qrcodeParams);
            binding.cameraBattery.setLayoutParams(batteryParams);

            // The reorder list adds the extra mic view and the menu button to the simple-mode set.
            bringButtonsToFront(new View[]{binding.micBtn, binding.speakerBtn, binding.videoBtn, binding.awsMicBtn,
                    binding.webrtcCtlBtn, binding.webrtcMenuBtnStyle2, binding.rtmpCtlBtn});
        }

        // Thermal margins are recalculated only while the thermal block is visible. Its background
        // shows in landscape and becomes GONE in portrait, so it takes no space there.
        if (binding.thermalInfoContainer.getVisibility() == View.VISIBLE) {
            updateThermalLayoutMargins(orientation);
            binding.thermalInfoBackground.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * Runs the full-screen live view for a USB (UVC) or wireless camera. It shows the preview,
     * re-shows recording and streaming controls on tap, pans or tilts on swipe, posts status
     * notifications and shows a progress dialog that times out. Boolean flags such as isPreview,
     * isRecording, isWiredMode, isSmaphoCameraMode and the streaming flags are set by the surface and
     * connection callbacks. The tap, notification and dialog code read those flags to pick
     * visibilities and messages. onSurfaceCreated and onSurfaceDestroy move isPreview on and off, and
     * onDestroy releases every helper, clears pending handler work and, in wired mode, ends the
     * process after a delay.
     */
    /**
     * Implements the dialog, surface, network, gesture, connection, lifecycle and auth-timer listener
     * interfaces, so all those callbacks land in this one activity and share its flags.
     */
    @SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})

    // Chooses margins by orientation: landscape gives 48 dp bottom and 80 dp sides, and any other
    // orientation gives 144 dp bottom and 40 dp sides. The container's layout params must be
    // RelativeLayout.LayoutParams, or the cast throws.
    private void updateThermalLayoutMargins(int orientation) {
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        int bottomMargin = dpToPx(isLandscape ? 48 : 144);
        int sideMargin = dpToPx(isLandscape ? 80 : 40);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) binding.thermalInfoContainer.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;
        // Reassigning the params requests a new layout; changing the margins on the object alone
        // would not be applied.
        binding.thermalInfoContainer.setLayoutParams(layoutParams);
    }

    // Each bringToFront places the view above its siblings, so the last view in the array ends up
    // on top.
    private void bringButtonsToFront(View[] views) {
        for (View view : views) {
            view.bringToFront();
        }
    }

    // Multiplies by screen density and adds 0.5 before the int cast to round to the nearest pixel.
    // For example, 48 dp at density 2.625 gives 126.0 + 0.5, which truncates to 126.
    private int dpToPx(float dpValue) {
        return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5F);
    }

    // Writes at most one key, checked in this order: disconnect during recording, home/back during
    // recording, then WebRTC disconnect. A false flag is never written, so a missing key stands
    // for false.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // build variant check
        if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
            if (isDisconnectOnRecording)
                outState.putBoolean("isDisconnectOnRecording",true);
            else if (isHomeOrBackOnRecording)
                outState.putBoolean("isHomeOrBackOnRecording",true);
            else if (isDisconnectOnWebRtc)
                outState.putBoolean("isDisconnectOnWebRtc",true);
        }
    }

    // Tears down in a fixed order: it marks a forced stop, cancels firmware update, releases the
    // file and camera helpers and clears handlers. It then stops the service and WebRTC, handles
    // the transport, saves uploads, hides notifications, unregisters listeners and closes dialogs
    // before calling super.
    @Override
    protected void onDestroy() {
        LogUtil.i("LiveViewActivity", "onDestroy start! ");

        // Set before the camera helper is released, so later teardown sees that the recording
        // ended by force.
        if (isRecording) {
            mStopReason = "FORCE_END";
        }

        // An update still running is cancelled, and its dialog is hidden through the UI thread.
        if (firmwareUpdateViewModel.isRunning()) {
            firmwareUpdateViewModel.cancel();
            runOnUiThread( ()-> firmwareUpdateProgressDialog.hide());
        }

        FileUtils.releaseFile();

        if (mCameraHelper != null) {
            mCameraHelper.release();
        }

        if (mUVCCameraView != null) {
            mUVCCameraView.removeCallback(this);
        }

        // A null token matches every posted runnable and message, so the whole queue of this
        // handler is dropped.
        mMainHandler.removeCallbacksAndMessages(null);
        mThreadHandler.removeCallbacksAndMessages(null);

        stopService(new Intent(appContext, ForegroundService.class));

        WebRtc.Companion.getInstance().finalize();

        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        if (networkMonitor != null) networkMonitor.stopNetworkStateListener();
        WLANManager.Companion.getInstance().wlanDisconnect();

        // Wireless: the RTSP view is stopped and the disconnect is reported only if it had
        // started. Wired: finishAffinity and termination run one second later on a fresh
        // main-looper handler, after the rest of onDestroy has returned.
        if (!isWiredMode) {
            if (binding.rtspView != null && binding.rtspView.isStarted()) {
                binding.rtspView.stop();
                onWirelessCameraDisconnected();
            }
        } else {

            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    LogUtil.i("LiveViewActivity", "\t\tCall termination 2 onDestroy");
                    finishAffinity();
                    termination();
                }
            }, 1000L);
        }
        cameraControl = null;

        // The pending auto-upload list is saved only when every file is set to upload
        // automatically.
        if (isAllAutoUpload) {
            saveAutoUploadList(UploadObjects.INSTANCE.getAutoUploadFilesList());
        }


        QrCodeUtils.getInstance().close();

        hiddenNotify();


        AuthLoginStateHelper.cancelTimer();

        unregisterMonitorHeadsetReceiver();

        unregisterBatteryReceiver();
        // Thermal status unregistration runs only on API 29 (Android Q) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ThermalStatusHelper.unregisterThermalStatusListener();
        }
        // Dialogs are closed before super.onDestroy so none stay attached to the finishing window.
        closeAllDialog();
        super.onDestroy();
        LogUtil.i("LiveViewActivity", "onDestroy end!");
    }



    // WebRTC background takes precedence: a connected session shows LiveWebRtc, and a lost one
    // shows WebRtcError only if the WebRTC notification is currently ON. Live/VOD is shown only
    // when WebRTC is not in the background and both Live/VOD flags hold. Recording is judged
    // separately, so one call can post two notifications.
    private void dispNotify() {
        CallNotificationHelper.NotifyStates ntStart = notificationHelper.getNotifyStates();
        if (isWebRtcBackground) {
            if (isWebRtcConnect) {
                dispDirectNotify(CallNotificationHelper.Status.LiveWebRtc);
            } else {
                if (ntStart.getWebrtc() == CallNotificationHelper.IsNotify.ON) {
                    dispDirectNotify(CallNotificationHelper.Status.WebRtcError);
                }
            }
        }
        else if (isLiveAndVodAvailableBackground && isLiveAndVodAvailable) {
            dispDirectNotify(CallNotificationHelper.Status.LiveVOD);
        }
        if (isRecording) {
            dispDirectNotify(CallNotificationHelper.Status.Recording);
        } else {
            if (ntStart.getRec() == CallNotificationHelper.IsNotify.ON) {
                dispDirectNotify(CallNotificationHelper.Status.RcordError);
            }
        }
    }

    // Does nothing when the user has notifications turned off; callers need not check first.
    final void dispDirectNotify(CallNotificationHelper.Status status) {
        if (notificationHelper.areNotificationsEnabled()) {
            notificationHelper.showRecordingNotification(status);
        }
    }

    // Returns at once when every notification is already hidden; otherwise hides each category
    // whose state is ON.
    private void hiddenNotify() {
        CallNotificationHelper.NotifyStates ntStart = notificationHelper.getNotifyStates();
        if (ntStart.allNotifyHidden()) return;
        if (ntStart.getRec() == CallNotificationHelper.IsNotify.ON)
            notificationHelper.hideRecordingNotification(CallNotificationHelper.Status.Recording);
        if (ntStart.getWebrtc() == CallNotificationHelper.IsNotify.ON)
            notificationHelper.hideRecordingNotification(CallNotificationHelper.Status.LiveWebRtc);
        if (ntStart.getVod() == CallNotificationHelper.IsNotify.ON)
            notificationHelper.hideRecordingNotification(CallNotificationHelper.Status.LiveVOD);
    }

    // Reads both extras on the calling thread and stores the channel name statically before
    // building the dialog on the UI thread. Only an OK result triggers
    // webRtcPushNotificationRespond; any other result just closes the dialog.
    final void showWebNotifyDialog(Intent intent) {
        mLiveSupportChannelName = intent.getStringExtra("channelName");
        final String message = intent.getStringExtra("messageData");
        runOnUiThread(() -> {
            ConfirmDialog confDialog = ConfirmDialog.Companion.create(message,
                    getString(R.string.liveview_dialog_push_respond),
                    getString(R.string.liveview_dialog_push_unresponsive));

            confDialog.setClickListener(confirmStatus -> {
                if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                    webRtcPushNotificationRespond();
                }
            });
            confDialog.show(getSupportFragmentManager(), "NotifyFragment");
        });
    }

    // SINGLE_TOP with CLEAR_TOP reuses an existing instance of this activity, removing any
    // activities above it, instead of stacking a new one.
    private void moveToFront() {

        Intent notificationIntent = new Intent(appContext, LiveViewActivity.class);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(notificationIntent);
    }

    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // Delegates to the camera helper, so mCameraHelper must exist before the camera dialog asks
    // for the monitor.
    @Override
    public USBMonitor getUSBMonitor() {
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        if (canceled) {
            showShortMsg("Canceled");
        }
    }

    // On the first surface after the camera opens, it hides the alert, marks preview as started
    // and creates the gesture layer lazily. initGesture must assign mGestureLayer, because
    // setPreviewState is called on it straight after.
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            hideAlertDialog();
            isPreview = true;
            if (mGestureLayer == null) {
                initGesture(binding.liveviewContent);
            } else {
                mGestureLayer.saveOriginalTextureViewParams(previewWidth, previewHeight);
            }
            mGestureLayer.setPreviewState(isPreview);
        }
        // Runs on every surface creation, even before preview starts, so the gesture layer always
        // holds the current preview size.
        if (mGestureLayer != null) {
            mGestureLayer.saveOriginalTextureViewParams(previewWidth, previewHeight);
        }
    }

    // Acts only while previewing with the camera open. An active recording is stopped and the
    // camera button turned off before stopPreview, so no recording is left on a dead surface.
    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        if (isPreview && mCameraHelper.isCameraOpened()) {

            if (isRecording) {

                stopRecording();

                cameraOffButton();
            }
            mCameraHelper.stopPreview();

            // Smartphone camera mode shows only the wait title; other modes add a wired or
            // wireless hint on a new line.
            binding.layoutWaitDialog.setVisibility(View.VISIBLE);
            if (!isSmaphoCameraMode) {
                if (isWiredMode)
                    binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" +
                            getString(R.string.liveview_dialog_title_wait_msg_wired));
                else
                    binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" +
                            getString(R.string.liveview_dialog_title_wait_msg_wireless));
            } else
                binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait));
            if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106"))
                showTabs();
            isPreview = false;
            // mGestureLayer is non-null here, because isPreview can only be true after
            // onSurfaceCreated created or found it.
            mGestureLayer.setPreviewState(isPreview);
        }
    }

    // Pans or tilts only for a wired link in smartphone camera mode, when the command is supported
    // and the angle mode is PT. Direction 1 maps to down, 2 to up, 3 to right and 4 to left; any
    // other value is ignored.
    @Override
    public void onSwiped(int swipeDirection) {

        if (!isWiredMode) return;

        if (!isSmaphoCameraMode) return;

        if (!UVCCommandHelper.commandAvailable(1073872896, mCameraHelper.getXUCommandSupport(1073872896)))
            return;
        if (mCameraHelper.getModelValue(1073758208) != SettingManager.CameraAngleMode.PT.getValue())
            return;

        // pan/tilt by swipe direction
        switch (swipeDirection) {
            case 1:
                mCameraHelper.keyDownTapped();
                break;
            case 2:
                mCameraHelper.keyUpTapped();
                break;
            case 3:
                mCameraHelper.keyRightTapped();
                break;
            case 4:
                mCameraHelper.keyLeftTapped();
                break;
        }
    }

    // Visibilities are worked out before posting to the UI thread. While recording, movie-on is
    // hidden and movie-off shown, and the reverse when not recording. Taps are ignored unless the
    // WebRTC progress view is exactly INVISIBLE. The tab bar shows only when no recording, WebRTC,
    // Live/VOD or RTMP stream is active; for example, isRecording true makes werShow INVISIBLE.
    @Override
    public void onSingleTapped() {

        int onVisibility = (isRecording) ? View.INVISIBLE : View.VISIBLE;
        int offVisibility = (isRecording) ? View.VISIBLE : View.INVISIBLE;
        int cameraVisibility = (isSmaphoCameraMode) ? View.VISIBLE : View.INVISIBLE;
        if (binding.progressWebRtc.getVisibility() == View.INVISIBLE) {
            boolean flag= !isRecording && !isWebRtcConnect && !isLiveAndVodConnect && !isRtmpLiveStreaming;
            int werShow= flag ? View.VISIBLE : View.INVISIBLE;

            int isOffVisibility = offVisibility;
            int isOnVisibility = onVisibility;
            int isCameraVisibility = cameraVisibility;
            runOnUiThread(() -> {
                // Simple mode updates its tab bar through the helper below; the normal branch
                // repeats that logic inline and also unfolds the WebRTC menu.
                if (XacApplication.isSimpleMode) {
                    updateUIComponentsForSimpleMode(werShow);
                    if (mCurrentControlStyle.isAutoHide() && Objects.equals("V2", "V2")) {
                        binding.ibuttonCameraOn.setVisibility(View.VISIBLE);
                        binding.ibuttonMovieOff.setVisibility(isOffVisibility);
                        binding.ibuttonMovieOn.setVisibility(isOnVisibility);
                        binding.ibuttonCameraOn.bringToFront();
                        binding.ibuttonMovieOn.bringToFront();
                        binding.ibuttonMovieOff.bringToFront();
                        if (isSmaphoCameraRearMode) {
                            binding.ibuttonFlashlight.setVisibility(isCameraVisibility);
                            binding.ibuttonFlashlight.bringToFront();
                        }
                    }
                    if (mCurrentControlStyle.isAutoHide()) {
                        // Branch order sets precedence: WebRTC controls first, then Live/VOD, then
                        // RTMP; webRtcGroup is raised in every available case.
                        if (checkWebRtcAvailable() ||  checkLiveAndVodAvailable() || RtmpLiveStreamingAvailable()) {
                            if (isWebRtcAvailable) {
                                binding.awsGroup.setVisibility(View.INVISIBLE);
                                binding.webrtcCtlBtn.setVisibility(View.VISIBLE);
                                binding.micBtn.setVisibility(View.VISIBLE);
                                binding.speakerBtn.setVisibility(View.VISIBLE);
                                binding.videoBtn.setVisibility(View.VISIBLE);
                            } else if (isLiveAndVodAvailable) {
                                binding.webrtcCtlBtn.setVisibility(View.VISIBLE);
                                binding.awsMicBtn.setVisibility(View.INVISIBLE);
                                binding.liveState.setVisibility(View.VISIBLE);
                            } else if (isRtmpStreamingAvailable) {
                                binding.rtmpCtlBtn.setVisibility(View.VISIBLE);
                                binding.micBtn.setVisibility(View.VISIBLE);
                                binding.videoBtn.setVisibility(View.VISIBLE);
                            }
                            binding.webRtcGroup.bringToFront();
                        } else {
                            // With no streaming path, awsGroup stays visible only when the static
                            // Lived flag is set.
                            if (!isLiveAndVodAvailableLived) {
                                binding.awsGroup.setVisibility(View.INVISIBLE);
                                binding.liveState.setVisibility(View.INVISIBLE);
                                binding.awsMicBtn.setVisibility(View.INVISIBLE);
                            }else {
                                binding.awsGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }else {
                    // Record buttons, tabs and PTZ controls change only while previewing; the menu
                    // visibility below still runs when not previewing.
                    if (isPreview) {
                        if (Objects.equals("V2", "V2")) {
                            if (mCurrentControlStyle.isAutoHide()) {
                                binding.ibuttonCameraOn.setVisibility(View.VISIBLE);
                                binding.ibuttonMovieOff.setVisibility(isOffVisibility);
                                binding.ibuttonMovieOn.setVisibility(isOnVisibility);
                                binding.ibuttonCameraOn.bringToFront();
                                binding.ibuttonMovieOn.bringToFront();
                                binding.ibuttonMovieOff.bringToFront();
                                if (isSmaphoCameraRearMode) {
                                    binding.ibuttonFlashlight.setVisibility(isCameraVisibility);
                                    binding.ibuttonFlashlight.bringToFront();
                                }
                            }
                            binding.bottomBar.layoutTabItemctrl.setVisibility(werShow);
                            binding.bottomBar.layoutTabItemctrl.bringToFront();
                        }
                        setDisplayOrgNameControl(true);
                        binding.bottomBar.layoutTabLiveview.setVisibility(werShow);
                        binding.bottomBar.layoutTabSetting.setVisibility(werShow);
                        binding.bottomBar.layoutTabLiveview.bringToFront();
                        binding.bottomBar.layoutTabSetting.bringToFront();
                        // A supported PT camera shows the PTZ group and sets isPtzMode. Otherwise
                        // only the flag is cleared, and the group keeps whatever visibility it
                        // had.
                        if (isWiredMode && !isSmaphoCameraMode)
                            if (UVCCommandHelper.commandAvailable(1073872896, mCameraHelper.getXUCommandSupport(1073872896)) &&
                                    mCameraHelper.getModelValue(1073758208) == SettingManager.CameraAngleMode.PT.getValue()) {
                                binding.ptzGroup.setVisibility(View.VISIBLE);
                                binding.ptzGroup.bringToFront();
                                isPtzMode = true;
                            } else
                                isPtzMode = false;
                    }
                    if (mCurrentControlStyle.isAutoHide()) {
                        webRtcMenuVisibility(WebRtcMenuStatus.Unfolded);
                    }
                    if (isRtmpStreamingAvailable && mCurrentControlStyle.isAutoHide()) {
                        binding.rtmpCtlBtn.setVisibility(View.VISIBLE);
                        binding.micBtn.setVisibility(View.VISIBLE);
                        binding.videoBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    // Mirrors the normal-mode tab logic for simple mode. It does nothing while not previewing, so
    // isPtzMode keeps its previous value then.
    private void updateUIComponentsForSimpleMode(int visibility) {
        if (!isPreview) return;
        if (Objects.equals("V2", "V2")) {
            binding.bottomBar.layoutTabItemctrl.setVisibility(visibility);
            binding.bottomBar.layoutTabItemctrl.bringToFront();
        }
        binding.bottomBar.layoutTabLiveview.setVisibility(visibility);
        binding.bottomBar.layoutTabSetting.setVisibility(visibility);
        binding.bottomBar.layoutTabLiveview.bringToFront();
        binding.bottomBar.layoutTabSetting.bringToFront();
        setDisplayOrgNameControl(true);
        if (isWiredMode && !isSmaphoCameraMode) {
            if (UVCCommandHelper.commandAvailable(1073872896,
                    mCameraHelper.getXUCommandSupport(1073872896)) && mCameraHelper.getModelValue(
                    1073758208) == SettingManager.CameraAngleMode.PT.getValue()) {
                binding.ptzGroup.setVisibility(View.VISIBLE);
                binding.ptzGroup.bringToFront();
                isPtzMode = true;
            } else isPtzMode = false;
        }
    }

    // Exits the process with status -1 inside the callback given to cancelActiveTransactions; the
    // null return satisfies the callback's return type.
    private void termination() {
        RealmTransactionMonitor.cancelActiveTransactions(() -> {
            LogUtil.i("LiveViewActivity", "termination() start! ");
            System.exit(-1);
            return null;
        });
    }

    // State 1 is the connection wait, 2 is movie start, 3 is movie restart and 4 is a start error;
    // any other value returns without showing anything. States 2 and 3 arm a 10-second timeout.
    // The dialog cannot be dismissed with back, and only state 4 allows a touch outside to close
    // it.
    private void showProgDialog(int state) {
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String mess;
        if (state == 2) {
            mess = getString(R.string.liveview_dialog_title_mov_start);
            // show an error and stop recording if the start does not finish in time
            progDiagDisTask = new TimerTask() {
                @Override
                public void run() {
                    showProgDialog(4);
                    // The task runs on the Timer's own thread, so stopRecording is posted to the
                    // main looper. The 100 ms delay lets the queued error message appear before
                    // recording stops.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            stopRecording();
                        }
                    }, 100L);
                }
            };

            progDiagDisTimer = new Timer(true);
            progDiagDisTimer.schedule(progDiagDisTask, 10000L);
        } else if (state == 3) {
            mess = getString(R.string.liveview_dialog_title_mov_restart);
            // Same timeout as state 2: after 10 seconds without completion, the error dialog is
            // shown and recording is stopped.
            progDiagDisTask = new TimerTask() {
                @Override
                public void run() {
                    showProgDialog(4);
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            stopRecording();
                        }
                    }, 100L);
                }
            };
            progDiagDisTimer = new Timer(true);
            progDiagDisTimer.schedule(progDiagDisTask, 10000L);
        } else if (state == 1) {
            // Builds the same wait text as onSurfaceDestroy: the title alone in smartphone camera
            // mode, otherwise the title plus a wired or wireless hint.
            if (Objects.equals("V2", "V1")) {
                if (!isSmaphoCameraMode)
                    if (isWiredMode)
                        mess = getString(R.string.liveview_dialog_title_wait)+ "\n" +
                                getString(R.string.liveview_dialog_title_wait_msg_wired);
                    else
                        mess = getString(R.string.liveview_dialog_title_wait)+ "\n" +
                                getString(R.string.liveview_dialog_title_wait_msg_wireless);
                else
                    mess = getString(R.string.liveview_dialog_title_wait);
            } else if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106"))
                if (!isSmaphoCameraMode)
                    if (isWiredMode)
                        mess = getString(R.string.liveview_dialog_title_wait)+ "\n" +
                                getString(R.string.liveview_dialog_title_wait_msg_wired);
                    else
                        mess = getString(R.string.liveview_dialog_title_wait)+ "\n" +
                                getString(R.string.liveview_dialog_title_wait_msg_wireless);
                else
                    mess = getString(R.string.liveview_dialog_title_wait);
            else
                mess = "Connecting...";
        } else if (state == 4) {
            // Error state: a touch outside may close the dialog; the text reports that the movie
            // failed to start.
            progressDialog.setCanceledOnTouchOutside(true);

            mess = getString(R.string.liveview_dialog_title_mov_err_start);
        } else {
            return;
        }

        // The dialog is updated on the UI thread because state 4 arrives here from the timer
        // thread; isProgress is set only after show.
        final String fMess = mess;
        runOnUiThread(() -> {
            progressDialog.setMessage(fMess);
            progressDialog.show();
            isProgress = true;
        });
    }

    /*
     * Drives a live camera view screen: it shows wait and progress indicators, runs the recording,
     * reconnect and calling elapsed-time counters, and publishes connected camera details and settings
     * to shared singletons. When a recording or capture ends, createInfoFile builds a JSON sidecar
     * from fields filled in elsewhere (times, GPS, camera identity, stop reason, settings). It writes
     * that file, records it in a database, and may queue a stop-reason dialog. Dialogs that would
     * appear while the activity is not active are queued as Runnables in mPendingShowDialogList
     * instead. UI changes from other threads go through runOnUiThread or mMainHandler.
     */
    /**
     * The listener interfaces make this activity the callback target for camera dialogs, the camera
     * view, network state, gestures, connection checks, lifecycle events and the auth timer.
     */

    /**
     * The messType argument is not read on the path that shows the wait layout.
     */
    private void showAlertDialog(int messType) {
        // Skips the request entirely while a progress dialog is up and isChgRes is set, so the
        // wait layout is not stacked on top of it.
        if (isProgress && isChgRes) {
            return;
        }
        if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
            if (!isSmaphoCameraMode) {
                if (isWiredMode) {
                    this.binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wired));
                } else {
                    this.binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wireless));
                }
            } else {
                this.binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait));
            }
            // The wait text depends on mode: smartphone camera mode gets only the title, other
            // modes append a wired or wireless hint on a second line.
            this.binding.layoutWaitDialog.setVisibility(View.VISIBLE);
            showTabs();
        } else {
            showProgDialog(1);
        }
    }

    // プログレスダイアログの非表示
    private void hideAlertDialog() {
        // Posted to the UI thread so callers on any thread can hide the dialog; clearing
        // isProgress makes repeated calls harmless no-ops.
        runOnUiThread(() -> {
            if (isProgress) { // プログレスダイアログ非表示
                progressDialog.dismiss();
                isProgress = false;
            }
        });
    }

    /**
     * Starts the recording counter with maxDuration as its limit; isMaxRecordingTime later reports
     * when the counter reaches TimeOut.
     */
    final void startRecordingElapsedTimer() {
        runOnUiThread(() -> {
            // A nonzero restartTime seeds the counter before it starts, then is cleared so the
            // next start begins from the counter's own value.
            if (restartTime != 0) {
                binding.recordingCounter.setCountTime(restartTime);
                restartTime = 0;
            }
            binding.recordingCounter.startTimer(maxDuration, R.drawable.record_elapsed_time_shape);
        });
    }

    final void stopRecordingElapsedTimer() {
        runOnUiThread(() -> {
            // After a disconnect or a home/back press during recording the counter is only
            // stopped; in every other case it is reset.
            if (isDisconnectOnRecording || isHomeOrBackOnRecording) {
                binding.recordingCounter.stopTimer();
            } else {
                binding.recordingCounter.resetTimer();
            }
        });
    }

    private void startWebRtcElapsedTimer() {
        runOnUiThread(() -> {
            if (reconnectWebTrcTime != 0) {
                binding.reconnectCounter.setCountTime(reconnectWebTrcTime);
                reconnectWebTrcTime = 0;
            }
            // Same seed-then-clear pattern as the recording counter, using reconnectWebTrcTime and
            // a fixed limit with no background drawable (-1).
            binding.reconnectCounter.startTimer(21600000L, -1);
        });
    }

    private void stopWebRtcElapsedTimer() {
        runOnUiThread(() -> {
            if (isDisconnectOnRecording || isHomeOrBackOnRecording) {
                binding.reconnectCounter.stopTimer();
            } else {
                binding.reconnectCounter.resetTimer();
            }
        });
    }

    final Boolean isMaxRecordingTime() {
        return binding.recordingCounter.getTimerState() == CountTimer.TimerState.TimeOut;
    }

    /**
     * Compares the recording counter's current count against time; for example a count of 5000
     * with time 5000 gives true, 4999 gives false.
     */
    final Boolean hasElapsed(long time){
        boolean exceedLimit = false;
        if (binding.recordingCounter.getCountTime() >= time) exceedLimit = true;
        return exceedLimit;
    }

    private void startCallingElapsedTimer() {
        runOnUiThread(() -> binding.callingCounter.startTimer(0, R.drawable.calling_elapsed_time_shape));
    }

    private void clearCallingElapsedTimer() {
        runOnUiThread(() -> binding.callingCounter.resetTimer());
    }

    private void setLiveIcon(int resid, int view){
        binding.liveState.setVisibility(view);
        binding.liveState.setImageResource(resid);
    }

    /**
     * The popup is dismissed by touching outside it; btnCtrlCnt is 0 while it is shown and becomes
     * 2 on dismiss.
     */
    private void showVersionLicencePopup() {
        // ポップアップウィンドウを作成
        PopupWindow popupWindow = new PopupWindow(appContext);
        @SuppressLint("InflateParams") final View inflate = getLayoutInflater().inflate(R.layout.version_licence_popup_layout, null);

        popupWindow.setContentView(inflate);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setExitTransition(new Explode());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                btnCtrlCnt = 2;
            }
        });

        // Converts 500 dp to pixels for the current display, for example 1000 px at a density of
        // 2.0, and uses it as a fixed width.
        int popup_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, getResources().getDisplayMetrics());

        popupWindow.setWindowLayoutMode(popup_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(popup_width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // バージョン情報とライセンス情報を取得する
        // version
        TextView version = inflate.findViewById(R.id.appversion);
        String dispVersion = AppCameraUpdateUtil.INSTANCE.getVersionName(this);
        version.setText(getString(R.string.version)+ dispVersion+"\n");

        // license
        TextView license = inflate.findViewById(R.id.license_main);
        // Builds the license text by concatenating string resources with text files read through
        // getStringFromTxtFile, in a fixed order.
        String licenseStr = getResources().getString(R.string.license_main);
        licenseStr += getResources().getString(R.string.license_IJG);
        licenseStr += getStringFromTxtFile("IJGlicense_rev1_2.txt");
        licenseStr += getResources().getString(R.string.license_Apache);
        licenseStr += getStringFromTxtFile("Apachelicense_2_0.txt");
        licenseStr += getStringFromTxtFile("LGPL.txt");
        licenseStr += getStringFromTxtFile("BSDlicense.txt");
        license.setText(licenseStr);

        popupWindow.showAtLocation((View) findViewById(R.id.camera_view), Gravity.CENTER, 0, 0);
        btnCtrlCnt = 0;
    }

    /**
     * Fills slot 0 of the shared CameraInformation on connect and clears it on disconnect, keeping
     * the super zoom and remote function models and the info view model in step.
     */
    private void setCameraInfoData(Boolean isConnect) {
        // Set Camera Info
        CameraInformation cameraInfo = CameraInformation.Companion.getInstance();
        if (isConnect) {
            CameraInformationData cameraInformationData;
            // Wired mode with the external camera keeps the raw firmware version; every other case
            // converts it with CameraVersion.toDisplay together with the model name.
            if (isWiredMode && !isSmaphoCameraMode) {
                cameraInformationData = new CameraInformationData(mModelName, mFW_version, mSerial);
            } else {
                String mDispVersion = CameraVersion.INSTANCE.toDisplay(mFW_version, this.mModelName);
                LogUtil.v("LiveViewActivity", "Custom ver : " + mFW_version + ", mDispVersion : " + mDispVersion + ",mSerial :" + mSerial);
                cameraInformationData = new CameraInformationData(mModelName, mDispVersion, mSerial);
            }

            // Model and firmware for super zoom and remote functions
            SuperZoomModel.INSTANCE.getCurrentCameraAngleInfo().setCurrentModel(cameraInformationData.getModel().trim());
            // Model and version are trimmed before they reach the super zoom and remote function
            // models, but the untrimmed values go to CameraInformation and the view model.
            SuperZoomModel.INSTANCE.getCurrentCameraAngleInfo().setCurrentFwVersion(cameraInformationData.getVersion().trim());
            RemoteFunctionModel.INSTANCE.getCurrentCameraInfo().setCurrentModel(cameraInformationData.getModel().trim());
            RemoteFunctionModel.INSTANCE.getCurrentCameraInfo().setCurrentFwVersion(cameraInformationData.getVersion().trim());
            cameraInfo.setCameraInfo(0, cameraInformationData);

            // The product id is taken from the first listed USB device, only for wired
            // external-camera mode; otherwise mPid keeps its previous value.
            if (!isSmaphoCameraMode && isWiredMode && mCameraHelper != null) {
                List<UsbDevice> usbDevice = mCameraHelper.getUsbDeviceList();
                if (usbDevice != null) {
                    mPid = usbDevice.get(0).getProductId();
                }
            }

            informationNotifyViewModel.updateMessage(cameraInformationData.getVersion(), cameraInformationData.getModel(), mPid);
        } else {
            // On disconnect the view model gets nulls, and any showing camera update dialog is
            // dismissed on the UI thread because this may run off it.
            informationNotifyViewModel.updateMessage(null, null, null);
            cameraInfo.resetCameraInfo(0);
            runOnUiThread(() -> {
                if (confirmCameraUpdate != null && confirmCameraUpdate.isAdded()) {
                    confirmCameraUpdate.dismiss();
                }
            });
            mPid = 0;
        }
    }

    /**
     * On connect the current settings are copied into cachedCameraSetting, which disconnect does
     * not clear, so the last connected settings remain available after mCameraSetting becomes
     * null.
     */
    private void setCameraSetting(Boolean isConnect) {
        CameraSetting cameraSetting = CameraSetting.Companion.getInstance();
        if (isConnect) {
            cachedCameraSetting = mCameraSetting;
            cameraSetting.setCameraSetting(0, mCameraSetting);
        } else {
            cameraSetting.resetCameraInfo(0);
            mCameraSetting = null;
        }
    }
    /**
     * filetype 0 produces the full record (RECTIME from mRectime, DURATION, LOG, SPLIT and the
     * shared blocks); filetype 1 produces RECTIME from mShoottime plus GPS, CAMERA, SETTING,
     * RECORDER and USER only. Each call adds one split's duration to mTotalDuration.
     */
    final void createInfoFile(String filepath, int filetype) {
        LogUtil.d("LiveViewActivity", "createInfoFile: " + filepath);
        JSONObject rootObj = new JSONObject();
        JSONObject gpsObj = new JSONObject();
        JSONObject cameraObj = new JSONObject();
        JSONObject splitObj = new JSONObject();
        JSONObject settingObj = new JSONObject();
        JSONObject logObj = new JSONObject();
        JSONArray gpsArray = new JSONArray();
        JSONArray cameraArray = new JSONArray();
        JSONObject recorderObj = new JSONObject();
        JSONObject userObj = new JSONObject();

        try {
            // ユーザーエージェント 情報取得
            String cameraConnection = XacApplication.userAgentInfo.getCameraConnection();
            String networkConnection = XacApplication.userAgentInfo.getInternetConnection();
            String currentThermalStatus = "not supported";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                currentThermalStatus =  ThermalStatusHelper.getCurrentThermalStatusDescription();
            }

            // Time values keep this zero placeholder when their source field is null; otherwise
            // the space separator is swapped for T to match the placeholder's form.
            String recTime = "0000-00-00T00:00:00";
            if (filetype == 0) { // RECTIME
                if (mRectime != null) {
                    recTime = mRectime.replace(' ', 'T');

                }
            } else if (filetype == 1) {
                if (mShoottime != null) {
                    recTime = mShoottime.replace(' ', 'T');
                }
            }

            // GPS:TIME/latitude/longitude
            String gpsTime="0000-00-00T00:00:00";
            String latitude = "0";
            String longitude = "0";
            // Any of the three GPS fields being set enables the copy, and the GPS settings status
            // is then checked before the real values replace the placeholders.
            if ((mGpstime != null) || (mLatitude != null) || (mLongitude != null)) {
                if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
                    if (gpsSettingsStatus != GpsSettingsStatus.ALWAYS_OFF) {
                        latitude = mLatitude;
                        longitude = mLongitude;
                        gpsTime = mGpstime.replace(' ', 'T');
                    }
                } else {
                    latitude = mLatitude;
                    longitude = mLongitude;
                    gpsTime = mGpstime.replace(' ', 'T');
                }
            }
            gpsObj.put("TIME", gpsTime);
            gpsObj.put("LATITUDE", latitude);
            gpsObj.put("LONGITUDE", longitude);
            gpsArray.put(gpsObj);

            // CAMERA:MODEL/FW_VERSION/SERIAL/CONNECT
            cameraObj.put("MODEL", mModelName);
            cameraObj.put("FW_VERSION", mFW_version);
            cameraObj.put("SERIAL", mSerial);
            cameraObj.put("CONNECT", cameraConnection);
            cameraArray.put(cameraObj);

            // SPLIT:START/ID/INDEX
            String splitStartTime ="0000-00-00T00:00:00";
            // SPLIT START falls back to the zero placeholder when mSplitStartTime is null.
            if (mSplitStartTime != null) {
                splitStartTime = mSplitStartTime.replace(' ', 'T');

            }
            String movIndex = Integer.toString(mMovIndex);
            String duration = getTimeInfoMs(mDuration);
            // A local copy is used so the heat and safe-mode overrides below change only what this
            // file and the notification report, not the field.
            String mStopReason = this.mStopReason;
            // MD5
            String uuid = getUUID();
            String input = splitStartTime + uuid;
            String digest = createMd5Hash(input);

            splitObj.put("START", splitStartTime);
            splitObj.put("INDEX", movIndex);
            splitObj.put("ID", digest);
            // mTotalDuration grows across calls; for example splits of 1000 ms and 2500 ms leave
            // it at 3500 ms after the second call, and that total is what END reports.
            mTotalDuration += getTimeInMillis(duration);

            String endTime;
            // END stays empty while recording continues, during safe mode, or when the stop came
            // from going to background or a disconnect. This check uses the stop reason before any
            // heat or safe-mode override.
            if (isRecording || (safeModeState != SafeModeState.NONE) || (mStopReason.equals("BG_END") || mStopReason.equals("DISCON_END"))) {
                endTime ="";
            } else {
                endTime =getTimeInfoMs(mTotalDuration);
            }
            splitObj.put("END", endTime);

            // On a disconnect during recording, the counter value, split start, running total and
            // next split index are saved for later use.
            if (isDisconnectOnRecording) {
                saveCameraDisconnectRecordingData(binding.recordingCounter.getCountTime(),
                        mSplitStartTime, mTotalDuration, mMovIndex + 1);
            }
            // Settings come from either the external camera map or the smartphone map; entries
            // whose supplier returns null are left out of SETTING.
            Map<String, Supplier<String>> settingsMap = !isSmaphoCameraMode ? getSettingsMap() : getSmaphoSettingsMap();
            try {
                for (Map.Entry<String, Supplier<String>> entry : settingsMap.entrySet()) {
                    String value = entry.getValue().get();
                    // A JSONException here is caught on its own, so a failing setting entry ends
                    // the settings loop but the rest of the file is still built.
                    if (value != null) {
                        settingObj.put(entry.getKey(), value);
                    }
                }
            } catch (JSONException en) {
                LogUtil.e("LiveViewActivity", "Failed to put key-value pairs into info file", en);
            }

            // stop reason
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and later, an ERROR stop in heat mode is reported as HEAT_STATE, and a
                // safe-mode state overrides both with SAFE_IN or SAFE_OUT.
                if (ThermalStatusHelper.isHeatMode() && "ERROR".equals(mStopReason)) {
                    mStopReason = "HEAT_STATE";
                }
                switch (safeModeState) {
                    case IN:
                        mStopReason = "SAFE_IN";
                        break;
                    case OUT:
                        mStopReason = "SAFE_OUT";
                        break;
                }
            }
            logObj.put("STOP_REASON", mStopReason);

            // RECORDER:DEVICE/OS_xxx/APP_xxx/UUID/NETWORK/BATTERY/HEAT_STATE, USER:USER_ID/ORGANIZATION_ID
            recorderObj.put("DEVICE", Build.MODEL);
            recorderObj.put("OS_TYPE", "Android");
            recorderObj.put("OS_VERSION", Build.VERSION.RELEASE);
            recorderObj.put("APP", getString(R.string.app_name_inf));
            recorderObj.put("APP_VERSION", AppCameraUpdateUtil.INSTANCE.getVersionName(this));
            recorderObj.put("UUID", getUUID());
            // An empty network connection string is written as NONE.
            String networkValue = networkConnection.isEmpty() ? "NONE" : networkConnection;
            recorderObj.put("NETWORK", networkValue);
            // Locale.US keeps a dot decimal separator whatever the device locale; a level of 0.5
            // is written as 0.50.
            String formattedValue = String.format(Locale.US, "%.2f", currentBatteryLevel);
            recorderObj.put("BATTERY", formattedValue);
            recorderObj.put("HEAT_STATE", currentThermalStatus);
            userObj.put("USER_ID", PermissionState.Companion.getPermissionUid());
            String organizationIdValue = String.valueOf(PermissionState.Companion.getPermissionOid());
            userObj.put("ORGANIZATION_ID", organizationIdValue);

            long time = getTimeInMillis(duration);
            // For example, a type-0 split that ended with DISCON_END after 800 ms counts as
            // zero-timed; one lasting 1000 ms does not.
            isZeroTimedRecorded = filetype == 0 && mStopReason.equals("DISCON_END") && time < 1000;
            // json
            if (filetype == 0) {
                rootObj.put("RECTIME", recTime);
                rootObj.put("DURATION", duration);
                rootObj.put("LOG", logObj);
                rootObj.put("SPLIT", splitObj);
                rootObj.put("GPS", gpsObj);
                rootObj.put("CAMERA", cameraObj);
                rootObj.put("SETTING", settingObj);
                rootObj.put("RECORDER", recorderObj);
                rootObj.put("USER", userObj);
            } else if (filetype == 1) {
                rootObj.put("RECTIME", recTime);
                rootObj.put("GPS", gpsObj);
                rootObj.put("CAMERA", cameraObj);
                rootObj.put("SETTING", settingObj);
                rootObj.put("RECORDER", recorderObj);
                rootObj.put("USER", userObj);
            }

            // media scan
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below API 29 a media scan broadcast is sent for the type-0 video, even when the
                // zero-timed check below later deletes it.
                if (filetype == 0 && !TextUtils.isEmpty(videoPath)) {
                    File destFile = new File(videoPath);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
                    sendBroadcast(intent);
                }
            }

            // Normal files are inserted into the database before the JSON file is written, and an
            // IOException during the write is only logged.
            if (!isZeroTimedRecorded) {
                insertItemInfoToDatabase(filepath, filetype);

                // file出力
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(filepath));
                    PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
                    // The JSON is written with two-space indentation in UTF-8.
                    String jsonS = rootObj.toString(2);
                    printWriter.append(jsonS);
                    printWriter.close();
                } catch (IOException e) {
                    LogUtil.e("LiveViewActivity", e);
                }
            } else if (filetype == 0 && !TextUtils.isEmpty(videoPath)) {
                //delete the file
                File destFile = new File(videoPath);
                // A zero-timed type-0 recording gets no database row and no info file, and its
                // video file is deleted.
                destFile.delete();
            }

            //上記処理終了後に録画停止理由の通知許可をチェック
            if (filetype != 0) {
                // Only type-0 files, and only when the stop notification setting is ON, go on to
                // the stop-reason check.
                return;
            }
            if (mSettingManager.getRecordingStopNotification() != SettingManager.RecordingStopNotification.ON) {
                return;
            }
            String reason = mStopReason;
            // The reason is resolved on mThreadHandler, and the resulting message is posted back
            // through mMainHandler because the dialog must be shown on the main thread.
            mThreadHandler.post(() -> RecordingStopHelper.handleRecordingStop(reason, this, message -> {
                mMainHandler.post(() -> showRecordingStopReasonDialog(message));
                return null;
            }));

        } catch (JSONException e) {
            LogUtil.e("LiveViewActivity", "createInfoFile Exception.", e);
        }
    }

    /**
     * The dialog is created once and reused; if the activity is inactive the whole call is queued
     * and repeated later.
     */
    private void showSmaphoCameraNotSelectable() {
        if (isActive) {
            if (mSmaphoCameraNotSelectableDialog == null) {
                String message = getString(R.string.settings_app_smafo_alert_camera_permission);
                String okButton = "OK";
                mSmaphoCameraNotSelectableDialog = ConfirmDialog.create(message,
                        okButton, null, null, null, ConfirmDialog.DialogType.ONE_OPTION);
                mSmaphoCameraNotSelectableDialog.setCancelable(false);
                // The dialog cannot be cancelled, so OK is the only way out: it switches the
                // smartphone input setting to XBP_CAMERA, closes the dialog and restarts the app.
                mSmaphoCameraNotSelectableDialog.setClickListener(status -> {
                    mSettingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA);
                    closeSmaphoCameraNotSelectable();
                    restartApp();
                });
            }
            if (!mSmaphoCameraNotSelectableDialog.isShowing()) {
                mSmaphoCameraNotSelectableDialog.show(getSupportFragmentManager(), "SmaphoCameraNotSelectableDialog");
            }
        } else {
            // Queued as a method reference, so the pending action re-runs this same check against
            // isActive.
            mPendingShowDialogList.add((Runnable) this::showSmaphoCameraNotSelectable);
        }
    }

    private void closeSmaphoCameraNotSelectable() {
        if (mSmaphoCameraNotSelectableDialog != null) {
            mSmaphoCameraNotSelectableDialog.dismissAllowingStateLoss();
            mSmaphoCameraNotSelectableDialog = null;
        }
    }

    /**
     * Shows the stop-reason message from createInfoFile, or queues it when the activity is
     * inactive.
     */
    private void showRecordingStopReasonDialog(final String reasonMessage) {
        if (isActive) {
            if (mRecordingStopReasonDialog == null) {
                // The dialog is built with the first message it receives; while that instance
                // exists, later calls reuse it and keep showing that original message.
                mRecordingStopReasonDialog = ConfirmDialog.create(reasonMessage,
                        "OK", null, null, null, ConfirmDialog.DialogType.ONE_OPTION);
                mRecordingStopReasonDialog.setClickListener(status -> closeRecordingStopReasonDialog());
            }
            if (!mRecordingStopReasonDialog.isShowing()) {
                mRecordingStopReasonDialog.show(getSupportFragmentManager(), "RecordingStopReasonDialog");
            }
        } else {
            // The lambda captures reasonMessage, so the queued call shows the message that was
            // current when it was queued.
            mPendingShowDialogList.add((Runnable) () -> showRecordingStopReasonDialog(reasonMessage));
        }
    }

    /*
     * Runs the live camera view screen: it queues and closes dialogs, exposes camera settings as
     * lazily read text suppliers, formats firmware versions and MD5 hashes, and forwards GPS fixes to
     * the WebRtc singleton. It also cleans up leftover recording files, decides when a recording
     * should be split, and toggles WebRTC, live/VOD and RTMP controls. A restart hands the
     * live-support channel name to RestartActivity, and that activity starts only once Realm
     * transactions have been cancelled. After a reconnection or a return from the background,
     * recording restarts automatically and a polling thread clears the stored recording-stop
     * information once recording is running again.
     */
    /**
     * 映像の表示画面
     */

    /**
     * Dismisses the dialog and nulls the reference, so a second call does nothing.
     */
    private void closeRecordingStopReasonDialog() {
        if (mRecordingStopReasonDialog != null) {
            mRecordingStopReasonDialog.dismissAllowingStateLoss();
            mRecordingStopReasonDialog = null;
        }
    }

    private void closeAllDialog() {
        closeRecordingStopReasonDialog();
        closeSmaphoCameraNotSelectable();
        // Dropping queued dialogs here keeps them from appearing after everything has been closed.
        mPendingShowDialogList.clear();
    }

    private void showPendingDialog() {
        if (!mPendingShowDialogList.isEmpty()) {
            for (Runnable runnable : mPendingShowDialogList) {
                if (runnable != null) {
                    // Posting instead of running directly delays each dialog until the current
                    // main-thread message has finished, and null entries are skipped.
                    mMainHandler.post(runnable);
                }
            }

            // Cleared after posting so each queued dialog is shown only once.
            mPendingShowDialogList.clear();
        }
    }

    /**
     * getting the camera setting information to draw
     */
    private Map<String, Supplier<String>> getSettingsMap() {
        // LinkedHashMap keeps insertion order, so settings come out in the order they are put
        // here, and each supplier yields null when its value is unset.
        Map<String, Supplier<String>> settingsMap = new LinkedHashMap<>();

        settingsMap.put("RESOLUTION", () -> this.cachedCameraSetting.getResolution() != null ? this.cachedCameraSetting.getResolution().getString() : null);
        settingsMap.put("FRAMERATE", () -> this.cachedCameraSetting.getFrameRate() != null ? this.cachedCameraSetting.getFrameRate().getString() : null);
        settingsMap.put("MIRROR", () -> this.cachedCameraSetting.getVideoMirroring() != null ? this.cachedCameraSetting.getVideoMirroring().getString() : null);
        settingsMap.put("XSTABILIZER", () -> this.cachedCameraSetting.getStabilizer() != null ? this.cachedCameraSetting.getStabilizer().getString() : null);
        settingsMap.put("WHITEBALANCE", () -> this.cachedCameraSetting.getWhiteBalance() != null ? this.cachedCameraSetting.getWhiteBalance().getString() : null);
        // ISO is rendered with toString while the other entries use getString.
        settingsMap.put("ISO", () -> this.cachedCameraSetting.getIso() != null ? this.cachedCameraSetting.getIso().toString() : null);
        settingsMap.put("HDR", () -> this.cachedCameraSetting.getDynamicMode() != null ? this.cachedCameraSetting.getDynamicMode().getString() : null);
        settingsMap.put("ZOOM", () -> this.cachedCameraSetting.getDigitalZoom() != null ? this.cachedCameraSetting.getDigitalZoom().getString() : null);
        settingsMap.put("EXPOSURECOMPOSITION", () -> this.cachedCameraSetting.getBrightness() != null ? this.cachedCameraSetting.getBrightness().getString() : null);

        return settingsMap;
    }

    private Map<String, Supplier<String>> getSmaphoSettingsMap() {
        // Same keys in the same order as getSettingsMap, but every value is the fixed text "None",
        // so the two maps line up key for key.
        Map<String, Supplier<String>> settingsMap = new LinkedHashMap<>();

        settingsMap.put("RESOLUTION", () ->"None");
        settingsMap.put("FRAMERATE", () -> "None");
        settingsMap.put("MIRROR", () -> "None");
        settingsMap.put("XSTABILIZER", ()-> "None");
        settingsMap.put("WHITEBALANCE", () -> "None");
        settingsMap.put("ISO", () -> "None");
        settingsMap.put("HDR", () -> "None");
        settingsMap.put("ZOOM", () -> "None");
        settingsMap.put("EXPOSURECOMPOSITION", () -> "None");

        return settingsMap;
    }

    /**
     * Analysis and generate the first part of fwVer string
     */
    private String getFwVerFromUsbDiscriptor(String strFwVerBcd) {
        String strFwVerFrn = "";
        // The dot is regex-escaped because split takes a pattern. Input with fewer than two parts
        // returns the empty string, and a non-numeric part makes Integer.valueOf throw
        // NumberFormatException to the caller.
        String[] vers = strFwVerBcd.split("\\.");

        int offset1 = 10;
        if (vers != null && vers.length >= 2) {
            int upper = Integer.valueOf(vers[0]);
            int lower = Integer.valueOf(vers[1]);
            // separate by '.' > 0~9
            int firstFwVer = upper / offset1;
            // The tens digit of the first part becomes the major number and the ones digit the
            // minor, e.g. 25 gives 2 and 5.
            int offSet2 = upper % offset1;

            if (lower == 0x00) { // ex) "10.0" > 'v1.0'
                strFwVerFrn = String.format("v%d.%d",
                        firstFwVer,
                        offSet2);
            } else { // minor version
                // A nonzero second part becomes a letter counted from 'a': "12.3" gives major 1,
                // minor 2 and 'a'+2 = 'c', i.e. "v1.2c", while "12.1" gives "v1.2a".
                char secondFwVer = (char) ((lower - 0x01) + 'a');
                strFwVerFrn = String.format("v%d.%d%c",
                        firstFwVer,
                        offSet2,
                        secondFwVer);
            }
        }
        return strFwVerFrn;
    }

    /**
     * Get UUID(Universally Unique Identifier) from AppConfig
     */
    private String getUUID() {
        // A new AppConfig is built on every call, and the UUID is read from it.
        AppConfig manager = new AppConfig(getApplicationContext());
        return manager.getUuid();
    }

    /**
     * 文字列をMD5でハッシュ化し、16進文字列で返す
     */
    private String createMd5Hash(String str) {
        // Stays empty if MD5 is unavailable, so callers get "" instead of an exception.
        String result = "";
        try {
            MessageDigest digest = null;


            digest = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII input.
            digest.update(str.getBytes());
            byte[] hash = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF treats the byte as unsigned, and the padding keeps two digits
                // per byte: byte 0x0A gives "a" and then "0a", so the 16-byte digest always yields
                // 32 hex characters.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("LiveViewActivity", e);
        }
        return result;
    }

    public boolean checkCameraAudioEnable() {
        boolean ret = false;
        // Only the camera at index 0 is consulted.
        CameraInformationData camera = CameraInformation.Companion.getInstance().getCameraInfo(0);
        if (camera != null) {
            final String CamModal = camera.getModel();
            // Audio is enabled unless the model contains either of the two listed substrings;
            // getModel must return non-null here.
            if (!(CamModal.contains("WE500") || CamModal.contains("smapho"))) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            // With no camera information, audio is enabled unless smartphone-camera mode is set.
            ret = (isSmaphoCameraMode) ? false : true;
        }
        return ret;
    }

    private void startLocationUpdates() {
        startLocationUpdates(false);
    }

    private void startLocationUpdates(boolean isLowPowerMode) {
        // The static flag makes repeated calls no-ops until stopLocationUpdates runs, across all
        // instances in the process.
        if (isGpsLocationStarted)
            return;

        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Missing fine or coarse permission ends here below API 31; from 31 on, coarse
            // permission alone is enough to continue.
            if (Build.VERSION.SDK_INT < 31)
                return;
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
        }

        LocationRequest req = LocationRequest.create();

        // Wired mode asks for high accuracy every 15 s (fastest 5 s), while wireless uses balanced
        // power every 60 s. Low-power mode swaps either priority for PRIORITY_NO_POWER, which only
        // receives fixes requested by other clients.
        if (isWiredMode) {
            int accuracy = LocationRequest.PRIORITY_HIGH_ACCURACY;
            if (isLowPowerMode) {
                accuracy = LocationRequest.PRIORITY_NO_POWER;
            }

            req.setPriority(accuracy).setFastestInterval(5000).setInterval(15000);
        } else {
            int accuracy = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            if (isLowPowerMode) {
                accuracy = LocationRequest.PRIORITY_NO_POWER;
            }

            req.setPriority(accuracy).setInterval(60000);

        }
        // Each result sends only the newest fix and re-marks the GPS state as on in WebRtc.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    WebRtc.Companion.getInstance().setMGpsSettingsState(true);
                    WebRtc.Companion.getInstance().sendGpsLocation(latitude,longitude);
                }
            }
        };

        // Results are delivered on the main looper, so the callback runs on the UI thread.
        fusedLocationClient.requestLocationUpdates(req, locationCallback, Looper.getMainLooper());
        WebRtc.Companion.getInstance().setMGpsSettingsState(true);
        WebRtc.Companion.getInstance().startSendGpsLocation();
        // Set only after registration, so an early permission return leaves a later call free to
        // try again.
        isGpsLocationStarted = true;

    }

    private void stopLocationUpdates() {
        if (!isGpsLocationStarted)
            return;

        // Removal uses the stored callback; the WebRtc state is reset even if no callback was ever
        // set.
        if (locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);

        WebRtc.Companion.getInstance().setMGpsSettingsState(false);
        WebRtc.Companion.getInstance().stopSendGpsLocation();
        isGpsLocationStarted = false;
    }

    /**
     * <pre>
     * read a text file from assets and return string.
     * return the text read so far if an exception occurred while reading,
     * empty if the file could not be opened
     * close streams regardless any exceptions(catch)/no exception(try)
     * </pre>
     *
     * @param fileName : filePath to read
     * @return : result string
     */
    private String getStringFromTxtFile(String fileName) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder builder = null;
        try {
            // open file from assets
            inputStream = this.getAssets().open(fileName);
            reader = new BufferedReader(
                    new InputStreamReader(inputStream));

            // get all data from file
            builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is appended after every line, so any non-empty result ends with "\n"
                // even when the file's last line has none.
                builder.append(line).append("\n");
            }
        } catch (Exception e) {
            LogUtil.e("LiveViewActivity", e);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();

                if (reader != null)
                    reader.close();

            } catch (Exception e) {
                LogUtil.e("LiveViewActivity", e);
            }
        }
        // The builder is created only after the file and reader open, so a failure to open returns
        // ""; a failure mid-read returns the lines read so far.
        return builder != null ? builder.toString() : "";
    }

    /**
     * check the free space (MB) of path
     */
    private long checkFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        long availableBytes = stat.getAvailableBytes();
        final long oneMByte = 1024 * 1024;
        // Integer division truncates: 1.5 MB available reports 1.
        return availableBytes / oneMByte;
    }


    /**
     * infディレクトリにあるinfファイルを、対応する拡張子extensionのファイルがある場合残し、無い場合は削除する
     */
    private void checkInfoFile(String infpath, String movpath, String extension) {
        String[] infstrlist;
        String[] movstrlist;
        List<String> movlist = new ArrayList<String>();
        movlist.add(infpath);
        movlist.add(movpath);

        // check inf
        File infdirfile = new File(movlist.get(0));
        // The inf directory listing is null when that path is not a readable directory, and then
        // nothing is done.
        infstrlist = infdirfile.list();
        movstrlist = new File(movlist.get(1)).list();
        if (infstrlist == null)
            return;

        for (int i = 0; infstrlist.length > i; i++) {
            String retstr = null;
            int pos;

            File filelist = new File(infdirfile.getPath() + "/" + infstrlist[i]);
            final String fileName = filelist.getName();
            boolean isMatch = fileName.endsWith(".inf");
            if (!isMatch)
                continue;

            // The text before the last dot is the base name used to look for a matching movie,
            // e.g. "A001.inf" gives "A001".
            pos = infstrlist[i].lastIndexOf(".");
            if (pos != -1)
                retstr = infstrlist[i].substring(0, pos);

            if (retstr == null)
                continue;

            // The .inf file is deleted only when the last movie entry is reached without a match.
            // With ["A001.MP4"] and extension ".MP4" the loop breaks and "A001.inf" stays; with
            // ["B002.MP4"] it is deleted; an empty movie directory deletes nothing.
            for (int n = 0; movstrlist.length > n; n++) {
                boolean endsWith = movstrlist[n].endsWith(extension);
                if (!endsWith) {
                    if (movstrlist.length <= n + 1)
                        filelist.delete();
                    continue;
                }

                boolean contains = movstrlist[n].contains(retstr);
                if (!contains) {
                    if (movstrlist.length <= n + 1)
                        filelist.delete();
                    continue;
                }
                break;
            }
        }
    }

    /**
     * rootpath内で、ファイル名にfileNameを含むファイルを削除する
     */
    private void deleteTrashFiles(String rootpath, String fileName) {
        File dir = new File(rootpath);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Matching is by substring, so base name "A001" also matches "A0010.MP4" and
                // "xA001.inf"; directories are never removed.
                boolean isMatch = file.isFile() && file.getName().contains(fileName);
                if (isMatch)
                    return true;

                return false;
            }
        });

        for (int i = 0; files.length > i; i++)
            files[i].delete();
    }

    /**
     * Search files with the extension and delete the files with the same name
     * in DCIM_PATH + VR and in UVCCameraHelper.ROOT_PATH + VR.
     */
    private void searchAndDeleteFile(String VR, String extension) {
        String MOVIE_PATH = DCIM_PATH + VR;
        // The folder is appended on every call, so the list keeps earlier paths too.
        listDirectory.add(MOVIE_PATH);

        String[] strlist;
        String retstr = null;

        for (int i = 0; listDirectory.size() > i; i++) {
            int pos;

            File fp = new File(listDirectory.get(i));
            strlist = fp.list();
            // An unreadable directory ends the whole method, so the remaining directories are not
            // scanned.
            if (strlist == null)
                return;

            for (int m = 0; strlist.length > m; m++) {
                File filelist = new File(fp.getPath() + "/" + strlist[m]);
                final String fileName = filelist.getName();
                boolean isMatch = fileName.endsWith(extension);
                if (!isMatch)
                    continue;

                pos = strlist[m].lastIndexOf(".");
                if (pos != -1)
                    retstr = strlist[m].substring(0, pos);

                if (retstr == null)
                    continue;

                // Every file containing the base name is deleted in both trees, the matched file
                // included, along with any companion files sharing the name.
                deleteTrashFiles(MOVIE_PATH, retstr);
                deleteTrashFiles(UVCCameraHelper.ROOT_PATH + VR, retstr);
            }
        }
    }

    /**
     * 撮影時間設定
     */
    private void setNextSplitTime() {
        // Set split time
        mComparison.add(Calendar.MINUTE, ((int) recordDuration) / 60000);
        // Zeroing seconds and milliseconds puts each split boundary on a whole minute.
        mComparison.set(Calendar.SECOND, 0);
        mComparison.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 設定した時間を過ぎたらtrueを返し、再設定する
     *
     */
    final boolean checkSplitTime() {
        // Get Time and Repeat recording
        Calendar actual = Calendar.getInstance();
        // The next boundary is counted from the previous boundary rather than from now, so split
        // times stay on a fixed cadence.
        if (actual.after(mComparison)) {
            setNextSplitTime();

            return true;
        }
        return false;
    }

    /**
     * 同名の一時ファイル(.tmp)を作成する
     */
    final void createTmpFile(String filepath)
    {
        String tmpfilepath;
        File file;
        // Only the last extension is replaced: "/dir/A001.MP4" becomes "/dir/A001.tmp". A path
        // with no dot creates nothing, and an existing .tmp file is left as it is.
        int pos = filepath.lastIndexOf( "." );
        if( pos != -1 )
        {
            tmpfilepath = filepath.substring( 0, pos ) + ".tmp";
            file = new File(tmpfilepath);
            try {
                file.createNewFile();
            }catch( Exception ex )
            {
                LogUtil.e( "LiveViewActivity", "Error creating tmp file with same name.", ex );
            }
        }
    }

    /**
     * アプリ再起動指定されているかどうか
     *
     * @return true: 再起動指定済
     */
    private Boolean isRestartAppCalled() {
        return WebRtcPushNotificationInfo.INSTANCE.getIsRestart(getIntent());
    }

    /**
     * アプリ再起動
     */
    private void restartApp() {
        // The order matters: the smartphone camera is stopped, the intent is filled, receivers and
        // the thermal listener are unregistered, and only after Realm transactions are cancelled
        // does RestartActivity start and this activity finish.
        LogUtil.i("LiveViewActivity", "---restartApp--- " + "isStopped:" + isStopped + ", isDetached:" + isDetached + ", isRequest:" + isRequest);

        if (isOnPause) {
            dispNotify();
        }

        // スマホカメラの処理を停止する
        stopSmaphoCamera();

        Context context = getApplicationContext();
        Intent intent = RestartActivity.createIntent(context);

        // Push通知情報を引き継ぐ
        WebRtcPushNotificationInfo.INSTANCE.putLiveSupportChannelNameToIntent(getIntent(), intent);

        // Intentにチャンネル名が入っていない場合は変数から入れる
        if (mLiveSupportChannelName != null && WebRtcPushNotificationInfo.INSTANCE.getLiveSupportChannelNameStr(intent) == null) {
            // Falls back to the static channel name when the current intent carried none.
            intent.putExtra("live_support_channel_name", mLiveSupportChannelName);
        }

        unregisterMonitorHeadsetReceiver();
        unregisterBatteryReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ThermalStatusHelper.unregisterThermalStatusListener();

        // すべてのREALMトランザクション（REALM書き込み）が停止した後にRestartActivityに引き継ぐようにする
        RealmTransactionMonitor.cancelActiveTransactions(() -> {
            context.startActivity(intent);
            finish();
            // Returning null satisfies the callback's return type; no value is used.
            return null;
        });
    }


    /***********************************************************************************
     * WebRTCの表示
     ***********************************************************************************/

    private void webRtcMenuVisibility(WebRtcMenuStatus status) {
        // The action buttons show only when the menu is Folded and the network is active, while
        // the open control is hidden exactly when Folded.
        int allButtonVisibility = (status == WebRtcMenuStatus.Folded && NetworkUtils.INSTANCE.isNetworkActive()) ? View.VISIBLE : View.INVISIBLE;
        int openCtrlVisibility = status == WebRtcMenuStatus.Folded ? View.INVISIBLE : View.VISIBLE;

        // The branches pick one feature in priority order: WebRTC first, then live/VOD, then RTMP
        // if permitted and not in simple mode.
        if ((checkWebRtcAvailable() || checkLiveAndVodAvailable()) && status != WebRtcMenuStatus.Invisible) {
            if (isWebRtcAvailable) {
                binding.awsGroup.setVisibility(View.INVISIBLE);
                binding.webrtcCtlBtn.setVisibility(View.VISIBLE);
                if (!XacApplication.isSimpleMode)
                    binding.webrtcMenuBtnStyle2.setVisibility(openCtrlVisibility);
                binding.micBtn.setVisibility(allButtonVisibility);
                binding.speakerBtn.setVisibility(allButtonVisibility);
                binding.videoBtn.setVisibility(allButtonVisibility);
            } else if (isLiveAndVodAvailable) {
                binding.webrtcCtlBtn.setVisibility(View.VISIBLE);
                if (!XacApplication.isSimpleMode)
                    binding.webrtcMenuBtnStyle2.setVisibility(View.INVISIBLE);
                binding.awsMicBtn.setVisibility(View.INVISIBLE);
                binding.liveState.setVisibility(View.VISIBLE);
            } else if (Rtmp.Companion.getInstance().isRtmpPermisson() && !XacApplication.isSimpleMode) {
                binding.rtmpCtlBtn.setVisibility(View.VISIBLE);
            }

            // Brought to front so the WebRTC controls are not covered by other views.
            binding.webRtcGroup.bringToFront();
        } else {
            if (!XacApplication.isSimpleMode)
                binding.webRtcGroup.setVisibility(View.INVISIBLE);

            // When the static live flag is set, the aws group stays visible even though the menu
            // is otherwise hidden.
            if (!isLiveAndVodAvailableLived) {
                binding.awsGroup.setVisibility(View.INVISIBLE);
                binding.liveState.setVisibility(View.INVISIBLE);
                binding.awsMicBtn.setVisibility(View.INVISIBLE);
            }else{
                binding.awsGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * タッチ時間初期化
     */
    private void initVisibleTimer() {
        btnClrCnt = 0;
        // Marks the buttons as shown and restarts the count at zero.
        isBtnDsp = true;
    }

    /**
     * 撮影中に接続が切れた場合、再接続後に撮影を自動再開させる
     */
    private void restartRecordingOnCameraReConnected() {
        LogUtil.i("LiveViewActivity", "restartRecordingOnCameraReConnected!");
        // The 1 s delay runs the restart on the main thread after reconnection has settled.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTabs();

                // Defaults to 0 when no stop time was stored.
                restartTime = mPrefRecordingStop.getLong("countTime_key", 0L);
                binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);

                if(binding.ibuttonLock.getVisibility() == View.VISIBLE){
                    binding.ibuttonMovieOff.setVisibility(View.VISIBLE);
                }

                // A one-element array lets the inner runnable change the flag it shares with its
                // own reposting logic.
                boolean[] isKill = new boolean[1];
                isKill[0] = false;

                // 録画開始を待って録画停止情報をクリアする
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A private looper on a new thread polls every 500 ms until isRecording
                        // turns true, then clears the stop preferences and isDisconnectOnRecording
                        // once and quits the looper.
                        Looper.prepare();
                        Handler handler = new Handler(Looper.myLooper());
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                synchronized (this) {
                                    if (isRecording && !isKill[0]) {
                                        SharedPreferences.Editor mEditor = mPrefRecordingStop.edit();

                                        mEditor.clear();
                                        mEditor.apply();

                                        isDisconnectOnRecording = false;
                                        isKill[0] = true;
                                        Looper.myLooper().quit();
                                    } else {
                                        if (!isKill[0])
                                            handler.postDelayed(this, 500);
                                        else
                                            Looper.myLooper().quit();
                                    }
                                }
                            }

                        };
                        handler.post(runnable);
                        Looper.loop();
                    }

                });
                thread.start();

                // 録画を自動再開させる
                movieRecording();
            }
        }, 1000);
    }

    /**
     * バックグラウンドからの復帰後の自動録画再開
     */
    private void restartFromBackground() {
        // The flag is set before movieRecording is called so that the recording started here is
        // marked as a restart.
        isRestartedRecording = true;

        movieRecording();

        hideButton();
        setInvisiById(R.id.ibutton_movie_off);
        // Cleared after the restart so the next return from the background does not restart
        // recording again.
        isHomeOrBackOnRecording = false;
    }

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
                    int zoomIndex = mCameraHelper.getModelValue(DIGITAL_MULT) - 1;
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
                        wirelessAPConnect(completed -> WirelessCameraConnect(CAMERA_CONNECT_TIMEOUT_WIRELESS));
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
                        wirelessAPConnect(completed -> WirelessCameraConnect(CAMERA_CONNECT_TIMEOUT_WIRELESS));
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
                SettingManager.CameraDigitalZoom.fromInt(mCameraHelper.getModelValue(DIGITAL_MULT) - 1),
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

    /*
     * Drives a camera live-view screen. It reacts to wireless connect and disconnect events by
     * updating the UI, polling the battery, and resuming or auto-starting recording. Each NV21 preview
     * frame is routed through time-stamping, a remote-pointer overlay, or straight to WebRTC/RTMP, and
     * is also handed to a YUV listener or an RTSP buffer. In background privacy mode, a tracking state
     * machine blurs everything except a tracked rectangle. Frame callbacks and executor tasks share
     * the flags, the mosaic state objects and mDetectedRect, so changing any of them affects both the
     * frame path and the tracker callbacks.
     */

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

    /*
     * Takes camera preview frames through one of two paths: a paint or remote-pointer overlay pass, or
     * face detection followed by mosaic or mask drawing. Each processed result is shown in
     * processedView. Its YUV goes either back to the camera handler (wired mode) or to the local RTSP
     * encoder and the mRtspYuvBuf buffer. A separate copy is forwarded to WebRTC or the SFU and to the
     * RTMP encoder, rotated to the device orientation in smartphone camera mode. The busy flags drop
     * incoming frames while earlier work is still in flight. The rest of the code starts the wireless
     * RTSP client and drives WebRTC authorization and teardown.
     */
    /**
     * Implements the camera dialog, camera view, network state, gesture, connection, lifecycle and
     * auth timer callback interfaces, so the activity itself can be registered as the listener for
     * each of them.
     */

    /**
     * Processes one frame through the overlay's paint pass. A new frame is ignored while a
     * previous paint is still in progress, and the callback clears the flag only after display,
     * RTSP handling and the stream send. The callback supplies three results: processedBitmap is
     * displayed, rec's data goes to RTSP, and blankRec's data goes to WebRTC, SFU or RTMP.
     */
    private void handleRemotePointerForBlur(Bitmap bitmap, int width, int height,
                                            final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        if (isHandlingPaintProcess) {
            return;
        }
        isHandlingPaintProcess = true;
        // Fetched once before the asynchronous paint and captured by the callback; it may be null,
        // and handleSendFrameToWebRtcAndRtmp checks for that.
        CapturerObserver videoCapturerObserver = WebRtc.Companion.getInstance().getVideoCapturerObserver();

        binding.overlayView.processPaintImage(bitmap, (processedBitmap, rec, blankRec) -> {
            // the view is not updated while the app is paused
            if (!isOnPause) {
                //display image
                binding.processedView.updateBitmap(processedBitmap, isSmaphoCameraMode);
            }

            //send current frame to RTSP.
            if (isWiredMode && !isSmaphoCameraMode) {
                if (yuvProcessedListener != null) {
                    yuvProcessedListener.onYuvProcessed(rec.getData());
                }
            } else {
                // Outside the wired path, the processed frame is encoded only while recording, but
                // it is always kept as the latest buffer.
                if (isRecording || isMovStart) {
                    mCameraHelper.rtspYuvEncode(rec.getData(), rec.getWidth(), rec.getHeight());
                }
                // The same lock used by the face path, because both paths write mRtspYuvBuf.
                synchronized (mRtspYuvSync) {
                    mRtspYuvBuf = rec.getData();
                }
            }
            sendFrameToWebRtcAndRtmp(blankRec.getData(), blankRec.getWidth(), blankRec.getHeight(), videoCapturerObserver);
            // In smartphone camera mode the stream send has only been queued at this point, so the
            // next paint can start before that send has run.
            isHandlingPaintProcess = false;
        });
    }

    /**
     * Hands the frame to executorService and returns at once; the lambda captures the array
     * reference, so the buffer must not be overwritten until the task has used it.
     */
    private void startFaceMosaicProcessingThread(final byte[] nv21Yuv, final int width, final int height,
                                                 final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        executorService.execute(() -> handleFaceMosaic(nv21Yuv, width, height, yuvProcessedListener));
    }

    /**
     * Skips the frame while an earlier detection is still pending. The face flag is cleared on
     * failure, on the no-face path, and at the start of handleFacesDetected. Detection of the next
     * frame can therefore overlap with drawing, which has its own flag.
     */
    private void handleFaceMosaic(byte[] nv21Yuv, int width, int height,
                                  final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        if (isHandlingFace) {
            return;
        }
        isHandlingFace = true;

        // Detect faces in the image
        InputImage image = InputImage.fromByteArray(nv21Yuv, width, height, 0, InputImage.IMAGE_FORMAT_NV21);
        // The image is built with rotation 0, so the detected rects are in the frame's own pixel
        // coordinates and can be used directly as crop rects.
        faceDetectManager.detect(image, null, new FaceDetectManager.DetectionCallback() {
            @Override
            public void onSuccess(List<FaceDetectManager.FaceInfo> faceInfoList) {
                CapturerObserver videoCapturerObserver = WebRtc.Companion.getInstance().getVideoCapturerObserver();

                // With no faces found, the frame continues through the remote-pointer path, so it
                // is still displayed and sent.
                if (faceInfoList.isEmpty()) {
                    handleNoFacesDetected(nv21Yuv, width, height, videoCapturerObserver, yuvProcessedListener);
                    isHandlingFace = false;
                }
                else {
                    handleFacesDetected(nv21Yuv, width, height, faceInfoList, videoCapturerObserver, yuvProcessedListener);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the flag is reset; nothing is displayed or sent for this frame.
                isHandlingFace = false;
            }
        });
    }

    /**
     * The overlay's face list is cleared on the UI thread because the overlay is a view. The frame
     * is then passed to startRemotePointerThread so that output continues without any masking.
     */
    private void handleNoFacesDetected(byte[] nv21Yuv, int width, int height,
                                       CapturerObserver videoCapturerObserver,
                                       final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        //If there are no faces detected, clear the faceInfos list
        runOnUiThread(() -> {
            binding.overlayView.clearFaceInfoS();
        });

        startRemotePointerThread(
                nv21Yuv, width, height,
                yuvProcessedListener);
    }

    /**
     * Builds two parallel lists: faceInfoS holds rects mapped into overlay view coordinates for
     * on-screen drawing, and croppedFaceInfoS holds the detector's frame-space rects for pixel
     * processing.
     */
    private void handleFacesDetected(byte[] nv21Yuv, int width, int height,
                                     List<FaceDetectManager.FaceInfo> faceInfoList,
                                     CapturerObserver videoCapturerObserver,
                                     final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        List<OverlayView.FaceInfo> faceInfoS = new ArrayList<>();
        List<OverlayView.FaceInfo> croppedFaceInfoS = new ArrayList<>();
        // Cleared before the draw check so that detection is not held up by drawing. If a draw is
        // still in progress, this frame's detections and pixels are discarded entirely.
        isHandlingFace = false;
        if (isHandlingDrawFace) {
            return;
        }
        isHandlingDrawFace = true;
        for (FaceDetectManager.FaceInfo faceInfo : faceInfoList) {
            // Map the face rect from image coordinates to the overlay view
            Rect faceRect = adjustRect(faceInfo.getRect(), width, height,
                    binding.overlayView.getWidth(), binding.overlayView.getHeight());

            // Add faceRect to the list
            faceInfoS.add(new OverlayView.FaceInfo(faceRect, null));
            croppedFaceInfoS.add(new OverlayView.FaceInfo(faceInfo.getRect(), null));
        }
        if(binding.overlayView.getCurrentStyle() == OverlayView.FaceMaskStyle.MOSAIC){
            // Any multiplier other than exactly 1.0 is mapped to 1.5. For example, 1.2 becomes
            // 1.5, and the rects are then expanded by a quarter of their size on each side.
            float multiplier = binding.overlayView.getSizeMultiplier() == 1.0f ? 1.0f : 1.5f;
            // Only the overlay-space rects are expanded; croppedFaceInfoS keeps the detector's
            // rects unchanged.
            if(multiplier != 1.0f)
                faceInfoS = expandFaceInfoRectS(faceInfoS, multiplier, width, height);

            binding.overlayView.processMosaic(nv21Yuv, width, height, croppedFaceInfoS, faceInfoS);
            // Copied into an effectively final local because faceInfoS may have been reassigned
            // above, and a lambda can only capture effectively final variables.
            List<OverlayView.FaceInfo> finalFaceInfoS = faceInfoS;
            runOnUiThread(() -> {
                binding.overlayView.setFaceInfoS(finalFaceInfoS);
            });
        }
        else {
            List<OverlayView.FaceInfo> finalFaceInfoS = faceInfoS;
            runOnUiThread(() -> {
                binding.overlayView.setFaceInfoS(finalFaceInfoS);
            });
        }
        // Draw the faces on the overlay
        binding.overlayView.processYUV21Image(nv21Yuv, width, height, croppedFaceInfoS,
                (processedBitmap, rec, blankRec) -> {
                    // Recorded for every drawn frame, before the outputs run.
                    isRemotePointerImagePortrait = processedBitmap.getHeight() > processedBitmap.getWidth();

                    // the view is not updated while the app is paused
                    if (!isOnPause) {
                        //display image
                        binding.processedView.updateBitmap(processedBitmap, isSmaphoCameraMode);
                    }

                    //send current frame to RTSP.
                    if (isWiredMode && !isSmaphoCameraMode) {
                        if (yuvProcessedListener != null) {
                            yuvProcessedListener.onYuvProcessed(rec.getData());
                        }
                    } else {
                        if (isRecording || isMovStart) {
                            mCameraHelper.rtspYuvEncode(rec.getData(), rec.getWidth(), rec.getHeight());
                        }
                        synchronized (mRtspYuvSync) {
                            mRtspYuvBuf = rec.getData();
                        }
                    }
                    sendFrameToWebRtcAndRtmp(blankRec.getData(), blankRec.getWidth(), blankRec.getHeight(), videoCapturerObserver);

                    // Cleared only after every output has been handled, so the next detected frame
                    // can start drawing.
                    isHandlingDrawFace = false;
                });
    }

    /**
     * Filters and routes one outgoing frame. Frames are dropped during a firmware update, and the
     * frame is swapped for a blank image when RTMP blank video is on. The work is then dispatched
     * to the executor in smartphone camera mode, or run on the current thread otherwise.
     */
    private void sendFrameToWebRtcAndRtmp(byte[] nv21Yuv, int width, int height,
                                           final CapturerObserver videoCapturerObserver) {
        // Do not process the frame if the camera's firmware is being updated
        if (firmwareUpdatingStreamer.isUpdatingFirmware()) {
            isHandlingPaintProcess = false;
            return;
        }

        // The blank image is chosen by the shape of the incoming frame, and the dimensions are
        // taken from the blank data. For example, a 480x640 input has height greater than width,
        // so nv21BlankData is used with its own width and height.
        if (Rtmp.Companion.getInstance().isBlankVideo()) {
            boolean isPortrait = height > width;

            if (isPortrait) {
                nv21Yuv = nv21BlankData.getData();
                width = nv21BlankData.getImageWidth();
                height = nv21BlankData.getImageHeight();
            } else {
                nv21Yuv = nv21BlankDataRev.getData();
                width = nv21BlankDataRev.getImageWidth();
                height = nv21BlankDataRev.getImageHeight();
            }
        }

        // Only smartphone camera mode rotates the frame, so only that mode moves the work onto
        // executorService.
        if (isSmaphoCameraMode) {
            startSendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver);
        }
        else {
            handleSendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver);
        }
    }

    private void startSendFrameToWebRtcAndRtmp(final byte[] nv21Yuv, final int width, final int height,
                                               final CapturerObserver videoCapturerObserver) {
        executorService.execute(() ->
                handleSendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver));
    }

    /**
     * Starts from the unrotated frame with degrees 0. In smartphone camera mode, the pixels are
     * rotated by the first element of the pair and the second element is passed on as the degrees
     * value. The same rotated data then goes to the SFU or WebRTC, and to RTMP when permitted.
     */
    private void handleSendFrameToWebRtcAndRtmp(byte[] nv21Yuv, int width, int height,
                                                final CapturerObserver videoCapturerObserver) {
        ImageRotator.RotationResult rotatedFrameOnLiveAndVod = new ImageRotator.RotationResult(nv21Yuv, width, height);
        int degrees = 0;

        // Rotate the frame to the device orientation in smartphone camera mode
        if (isSmaphoCameraMode) {
            Pair<Integer, Integer> rotation = getImageRotation(width, height);

            // In freeze mode the last live rotation is reused, so a held image does not turn when
            // the device rotates.
            if (!isRemotePointerFreezeMode) {
                previousRotation = rotation;
            } else {
                rotation = previousRotation;
            }

            rotatedFrameOnLiveAndVod = ImageRotator.rotate(nv21Yuv, width, height, rotation.getFirst());
            degrees = rotation.getSecond();
        }

        // Send the frame to SFU or WebRTC based on the mode
        if (isSfuMode) {
            // Send to SFU
            sendFrameToSFU(rotatedFrameOnLiveAndVod.getData(),
                    rotatedFrameOnLiveAndVod.getWidth(),
                    rotatedFrameOnLiveAndVod.getHeight(),
                    degrees);
        }
        else {
            // Send to WebRTC
            if (videoCapturerObserver != null) {
                // Based on elapsedRealtime in milliseconds and converted to nanoseconds, so the
                // timestamp has millisecond resolution. For example, 12345 ms becomes
                // 12,345,000,000 ns.
                long timestampNS = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                NV21Buffer nv21Buffer = new NV21Buffer(rotatedFrameOnLiveAndVod.getData(),
                        rotatedFrameOnLiveAndVod.getWidth(),
                        rotatedFrameOnLiveAndVod.getHeight(), null);
                VideoFrame videoFrame = new VideoFrame(nv21Buffer, getDegreeFromRotation(degrees), timestampNS);
                videoCapturerObserver.onFrameCaptured(videoFrame);
                // WebRTC video frames are reference counted; releasing here drops this method's
                // reference once onFrameCaptured returns.
                videoFrame.release();
            }
        }

        // Send the frame to RTMP encoder if permission is granted
        if (Rtmp.Companion.getInstance().isRtmpPermisson()) {
            // The timestamp is in microseconds from System.nanoTime, a different clock from the
            // WebRTC timestamp. For example, 5,000,000,000 ns gives 5,000,000.
            videoEncoder.inputYUVData(new Frame(rotatedFrameOnLiveAndVod.getData(), 0, false, 17, System.nanoTime() / 1000));
        }
    }

    /**
     * Determines how the frame has to be rotated for the current device rotation (obtained from the
     * {@link WindowManager}), the frame's shape and the device's natural orientation.
     *
     * @return a {@link Pair} whose first element is the angle in degrees the image is rotated by
     * (0, 90 or 270) and whose second element is the rotation value (0, 1, 2 or 3) of the frame.
     * <p>Note: If the {@link WindowManager} is unavailable, the function returns (0, 0).</p>
     */
    private Pair<Integer, Integer> getImageRotation(int width, int height) {
        // Retrieve the current device's rotation from the WindowManager service
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Check if the WindowManager is available
        if (windowManager == null) {
            // Logged, and no rotation is applied.
            LogUtil.e("LiveViewActivity", "WindowManager is null");
            return new Pair<>(0, 0);  // Return 0 to indicate no rotation
        }

        // Get the current device rotation as an integer value
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Remains (0, 0) if the rotation matches none of the cases below.
        Pair<Integer, Integer> result = new Pair<>(0, 0);
        boolean isDefaultOrientationPortrait = DeviceOrientationUtil.getNaturalOrientation(this);

        // For a landscape frame on a device whose natural orientation is portrait, the pixels are
        // never rotated and only the rotation value changes; for example, ROTATION_180 gives (0,
        // 3). On a landscape-natural device, ROTATION_270 gives (90, 3) and ROTATION_90 gives
        // (270, 1).
        if (width > height) {
            if (isDefaultOrientationPortrait) {
                switch (rotation) {
                    case Surface.ROTATION_270:
                        result = new Pair<>(0, 0);
                        break;
                    case Surface.ROTATION_90:
                        result = new Pair<>(0, 0);
                        break;
                    case Surface.ROTATION_0:
                        result = new Pair<>(0, 1);
                        break;
                    case Surface.ROTATION_180:
                        result = new Pair<>(0, 3);
                        break;
                }
            }
            else {
                switch (rotation) {
                    case Surface.ROTATION_270:
                        result = new Pair<>(90, 3);
                        break;
                    case Surface.ROTATION_90:
                        result = new Pair<>(270, 1);
                        break;
                    case Surface.ROTATION_0:
                        result = new Pair<>(0, 0);
                        break;
                    case Surface.ROTATION_180:
                        result = new Pair<>(0, 0);
                        break;
                }
            }
        }
        else {
            // A portrait frame is always rotated by 270 degrees, whatever the device's natural
            // orientation, and only the rotation value differs. For example, ROTATION_90 gives
            // (270, 2), while both ROTATION_0 and ROTATION_180 give (270, 1).
            switch (rotation) {
                case Surface.ROTATION_270:
                    result = new Pair<>(270, 0);
                    break;
                case Surface.ROTATION_90:
                    result = new Pair<>(270, 2);
                    break;
                case Surface.ROTATION_0:
                    result = new Pair<>(270, 1);
                    break;
                case Surface.ROTATION_180:
                    result = new Pair<>(270, 1);
                    break;
            }
        }

        // Return the degree and the corresponding rotation value pair
        return result;
    }

    /**
     * Grows each rect symmetrically by (m - 1) / 2 of its size on every side, then clamps it to
     * the range from 0 to the given maximum. For example, rect (100,100,200,160) with m = 1.5 gets
     * 25 more in width and 15 more in height on each side, giving (75,85,225,175). The mosaic
     * bitmap is carried over unchanged.
     */
    private List<OverlayView.FaceInfo> expandFaceInfoRectS(List<OverlayView.FaceInfo> faceInfoS, float sizeMultiplier, int maxWidth, int maxHeight) {
        List<OverlayView.FaceInfo> expandedFaceInfoS = new ArrayList<>();

        for (OverlayView.FaceInfo faceInfo : faceInfoS) {
            Rect originalRect = faceInfo.getRect();

            int originalWidth = originalRect.width();
            int originalHeight = originalRect.height();

            float originalLeft = originalRect.left;
            float originalTop = originalRect.top;

            float additionalWidth = originalWidth * (sizeMultiplier - 1) / 2;
            float additionalHeight = originalHeight * (sizeMultiplier - 1) / 2;

            // The int casts truncate toward zero. A negative left or top is caught by the Math.max
            // that follows.
            int expandedRight = (int) (originalRect.right + additionalWidth);
            int expandedBottom = (int) (originalRect.bottom + additionalHeight);
            int expandedLeft = (int) (originalLeft - additionalWidth);
            int expandedTop = (int) (originalTop - additionalHeight);

            expandedLeft = Math.max(0, expandedLeft);
            expandedTop = Math.max(0, expandedTop);

            expandedRight = Math.min(maxWidth, expandedRight);
            expandedBottom = Math.min(maxHeight, expandedBottom);

            Rect expandedRect = new Rect(expandedLeft, expandedTop, expandedRight, expandedBottom);
            expandedFaceInfoS.add(new OverlayView.FaceInfo(expandedRect, faceInfo.getMosaicBitmap()));
        }

        return expandedFaceInfoS;
    }

    /**
     * If AwsChime has no local video source, the frame is silently dropped.
     */
    private void sendFrameToSFU(byte[] nv21Yuv, int processedWidth, int processedHeight, int degrees) {
        AwsChime.ChimeLocalVideoSource chimeLocalVideoSource = AwsChime.Companion.getInstance().getChimeLocalVideoSource();
        if (chimeLocalVideoSource != null) {
            chimeLocalVideoSource.startProductFrames(nv21Yuv, processedWidth, processedHeight, degrees);
        }
    }

    /**
     * Returns false in smartphone camera mode, when no connected Wi-Fi network is found, or when
     * creating the socket throws. Otherwise it returns true as soon as the start is scheduled,
     * even though the actual start may happen later in a camera-setting callback.
     */
    private boolean RtspStart() {
        if (isSmaphoCameraMode) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        SocketFactory socketFactory = SocketFactory.getDefault();

        boolean networkReady = false;
        Network[] nets = connectivityManager.getAllNetworks();


        // The last connected Wi-Fi network with a Wi-Fi transport supplies the socket factory. A
        // connected Wi-Fi network without that capability still counts as ready, and the default
        // factory is kept in that case.
        for (Network network : nets) {
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                // Set the socket factory for the Wi-Fi network
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    socketFactory = network.getSocketFactory();
                }
                networkReady = true;
            }
        }
        if (!networkReady) {
            return false;
        }

        try {
            Socket socket = socketFactory.createSocket();
            // Read timeout of 5000 ms on the RTSP socket.
            socket.setSoTimeout(5000);
            Uri uri = Uri.parse(Xaccma.getRtspUrl());
            binding.rtspView.init(uri, "", "", "rtsp-client-android", socket);
            if (mGestureLayer != null) {
                mGestureLayer.doResize(previewWidth, previewHeight);
            }

            boolean isMicEnable = false;
            // The microphone is enabled only when the stored setting is MIC_ON (also the default
            // when nothing is stored) and the camera reports that audio is available.
            micSetting = appsettings.getInt("micsetting", MicSettings.MIC_ON.ordinal());
            if (micSetting == MicSettings.MIC_ON.ordinal() && checkCameraAudioEnable()) {
                isMicEnable = true;
            }


            // Copied into a final local so the anonymous callback below can capture it.
            final boolean finalIsMicEnable = isMicEnable;
            CameraSettingData currentSettingsInData = xaccma.getMCameraSettingData();

            final SettingManager.CameraFrameRate frameRate = currentSettingsInData.getFrameRate();
            final SettingManager.CameraResolution resolution = currentSettingsInData.getResolution();

            final int wirelessWidth = resolution.width();
            final int wirelessHeight = resolution.height();

            // The normal start may first change the frame rate. The safe-mode path instead
            // restores the saved resolution and frame rate and then reconnects.
            if(!camsettings.getBoolean("isAppCloseFromSafeMode", false)) {
                SettingManager.CameraFrameRate frameRateChangeTo25Fps = AIMosaicHelper.getInstance().checkShouldChangeTo25FpsWireless(frameRate, resolution);
                // If the helper proposes a different frame rate, the camera is switched first, and
                // the stream starts from the callback whatever result it reports.
                if(frameRateChangeTo25Fps != null && frameRateChangeTo25Fps != frameRate) {
                    xaccma.setVideoFrameRate(5000L, frameRateChangeTo25Fps, new Xaccma.ResultCallback() {
                        @Override
                        public void onResult(XaccmaResult result) {
                            binding.rtspView.start(true, finalIsMicEnable, wirelessWidth, wirelessHeight, true);
                        }
                    });
                }
                else {
                    binding.rtspView.start(true, isMicEnable, wirelessWidth, wirelessHeight, true);
                }
            }
            else {
                // Restore values saved in camsettings; the defaults are 0 for resolution and 30
                // for frame rate.
                int res = camsettings.getInt("resolution_restore", 0);
                int fps = camsettings.getInt("fps_restore", 30);

                final SettingManager.CameraResolution resRestore = SettingManager.CameraResolution.Companion.fromInt(res);
                final SettingManager.CameraFrameRate frameRateRestore = SettingManager.CameraFrameRate.Companion.fromInt(fps);

                // The restore keys are removed before the camera is contacted, so the restore runs
                // at most once, even if the calls below fail.
                SharedPreferences.Editor editor = camsettings.edit();

                editor.remove("resolution_restore");
                editor.remove("fps_restore");
                editor.remove("isAppCloseFromSafeMode");

                editor.apply();

                // Chained calls: the resolution is set first, then the frame rate only if that
                // succeeds, and the RTSP view is stopped and WirelessCameraConnect(1000) is called
                // only if both succeed. A failure at either step is only logged, and this branch
                // never calls rtspView.start directly.
                xaccma.setVideoResolution(1000L, resRestore, new Xaccma.ResultCallback() {
                    @Override
                    public void onResult(XaccmaResult result) {
                        if (result != XaccmaResult.Success) {
                            LogUtil.e("LiveViewActivity", "RtspStart Failed to set video resolution: " + result);
                        } else {
                            // fromInt can yield null for a stored frame rate it does not
                            // recognise, and in that case only an error is logged.
                            if (frameRateRestore != null) {
                                xaccma.setVideoFrameRate(1000L, frameRateRestore, new Xaccma.ResultCallback() {
                                    @Override
                                    public void onResult(XaccmaResult result) {
                                        if (result != XaccmaResult.Success) {
                                            LogUtil.e("LiveViewActivity", "RtspStart Failed to set video frame rate: " + result);
                                        } else {
                                            if (binding.rtspView.isStarted()) {
                                                binding.rtspView.stop();
                                            }
                                            WirelessCameraConnect(1000);
                                        }
                                    }
                                });
                            } else {
                                LogUtil.e("LiveViewActivity", "Invalid frame rate value: " + frameRateRestore);
                            }
                        }
                    }
                });
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("LiveViewActivity", e);
            return false;
        }
    }

    /**
     * Returns a boxed Boolean that is true only when auto-start is enabled and
     * checkLiveAndVodAvailable() also reports true.
     */
    final Boolean isStartAutoLiveAndVodConnect() {
        return isLiveAndVodAvailableAutoStart && checkLiveAndVodAvailable();
    }

    /**
     * Requires a serial number, a status listener and an active preview. LiveAndVod takes
     * precedence over WebRtc when both are available. Each service's authorizing flag is set
     * before auth is called, and nothing in this method ever clears it, so a repeated call is
     * ignored until something else resets the flag.
     */
    private void webRtcAuth() {
        if (mSerial == null || webRtcListener == null || !isPreview) {
            return;
        }

        if (!isWebRtcAvailable && !isLiveAndVodAvailable) {
            return;
        }

        if (isLiveAndVodAvailable) {
            if (isLiveAndVodAuthorizing) {
                return;
            }
            isLiveAndVodAuthorizing = true;
            setDisplayWebrtcControl("LiveAndVod start Autherize");
        } else if (isWebRtcAvailable) {
            if (isWebRtcAuthorizing) {
                return;
            }
            isWebRtcAuthorizing = true;
            setDisplayWebrtcControl("WebRtc start Autherize");
        }

        // The same singleton and listener are used for both services; isSfuMode is passed so auth
        // can tell the two modes apart.
        WebRtc.Companion.getInstance().auth(this, mSerial, webRtcListener, isSfuMode);
    }

    /**
     * While previewing, the connection is only disconnected so it can be established again;
     * without a preview, the WebRtc instance is finalized.
     */
    private void webRtcDisconnectCommunication(WebRtc webRtc) {

        if (isPreview) {
            webRtc.disconnect();

            if(Objects.equals("L30", "MDM")) {
                if (isOnPause) {
                    if (notificationHelper.getNotifyStates().getWebrtc() == CallNotificationHelper.IsNotify.ON) {
                        notificationHelper.showRecordingNotification(CallNotificationHelper.Status.WebRtcError);
                    }
                } else {
                    if (notificationHelper.getNotifyStates().getWebrtc() == CallNotificationHelper.IsNotify.ON) {
                        notificationHelper.hideRecordingNotification(CallNotificationHelper.Status.LiveWebRtc);
                    }
                }
            }
        }
        else {
            webRtc.finalize();
        }
    }

    /**
     * Leaves WebRtc untouched while it is connecting or connected, and finalizes it in any other
     * status.
     */
    private void webRtcFinalize() {
        WebRtc webRtc = WebRtc.Companion.getInstance();
        WebRtc.Status webRtcStatus = webRtc.getStatus();
        if (webRtcStatus == WebRtc.Status.Connecting || webRtcStatus == WebRtc.Status.Connected) {
            return;
        }

        webRtc.finalize();
    }

    /*
     * Decides when a live camera screen starts, stops and retries a WebRTC session, and pushes camera
     * frames to Kinesis Video Streams. A push-notification channel name arrives through
     * setLiveSupportChannelName. webRtcPushNotificationRespond answers it, and it connects only when
     * the preview is running for the same serial. Reconnects go through setReconnectTimer, which keeps
     * one pending task on reconnectHandler, guarded by isReconTimer. Streaming runs kvsConnect, which
     * builds the client and media source, then encodeStart, which fills the shared static RecordParams
     * and passes them to frameProc; kvsDisconnect undoes this.
     */

	/**
	 * All four must hold: the auto-connect setting, isWebRtcAppSettingAvailable, a token stored in
	 * encrypted preferences (a null read counts as logged out), and a connected camera.
	 */
	final Boolean isStartAutoWebRtcConnect() {
		SharedPreferences encryptedSharedManager = EncryptedSharedManager.Companion.create(getApplicationContext());
		boolean isLogin = encryptedSharedManager.getString("token", null) != null;

		return mSettingManager.isAutoConnectMode() && isWebRtcAppSettingAvailable && isLogin && isConnected;
	}

	/**
	 * A push is handled in stages. With no stored channel name, nothing happens. If the preview is
	 * stopped or the serial parsed from the channel differs from mSerial, it only refreshes the
	 * camera list; when not previewing, it does so only if paused. Otherwise it clears the name,
	 * shows a toast for a missing login or disabled one-touch setting, and connects.
	 */
	private void webRtcPushNotificationRespond() {
		if (mLiveSupportChannelName == null) {
			return;
		}

		String parsedSerial = WebRtcPushNotificationInfo.INSTANCE.getSerialStr(mLiveSupportChannelName);
		String token = WebRtcPushNotificationInfo.INSTANCE.getToken();
		String errmsg = null;

		//不一致の対応
		if (!isPreview) {
			//アプリが稼働していないので、カメラ一覧を取得
			if (isOnPause)
				cameraListViewModel.cameras(token);
			// The channel name is left set here, so a later call can still answer this push.
			return;
		} else if (!parsedSerial.equals(mSerial)) {
			//アプリ稼働中だが、別カメラからのPushNotificationなので応答しない
			cameraListViewModel.cameras(token);
			return;
		}

		//ログインしているか
		if (token.equals("")) {
			errmsg = getString(R.string.liveview_dialog_push_no_login);

		} else if (!isWebRtcAppSettingAvailable) {
			errmsg = getString(R.string.liveview_dialog_push_no_onetouch);
		}

		// Cleared before the error check, so a rejected push is not retried on the next call.
		mLiveSupportChannelName = null;

		if (errmsg != null) {
			Toast.makeText(appContext, errmsg, Toast.LENGTH_SHORT).show();
			return;
		}

		// While paused, no dialog is shown and the connection starts at once; otherwise the user
		// must confirm in the dialog.
		if (isOnPause) {
			StartWebRtcConnect();
		} else if(Objects.equals("L30", "MDM")) {
			StartWebRtcConnect();
		} else {
			//ダイアログ表示
			ConfirmDialog dialog = ConfirmDialog.Companion.create(
					getString(R.string.liveview_dialog_push_connecting),
					getString(R.string.liveview_dialog_yes),
					getString(R.string.liveview_dialog_no)
			);
			dialog.setClickListener(status -> {
				if (status == ConfirmDialog.ConfirmStatus.OK) {
					StartWebRtcConnect();
				}
			});
			dialog.show(getSupportFragmentManager(), "confirmResponseDialog");
		}
	}

	/**
	 * Builds a three-line toast. The first line depends on whether a preview is running, the
	 * second joins connect and the serial with no separator, and the third is a fixed closing
	 * line.
	 */
	private void showToastPushNotificationCameraInfo(String connect, String str_Serial) {
		String startedModel = connect + str_Serial;
		String str = isPreview ?
				getString(R.string.settings_app_remote_live_notify_note_respond_other_device) + "\n"
                        + startedModel + "\n"
                        + getString(R.string.settings_app_remote_live_notify_note_respond_connect_2)
                :
						getString(R.string.settings_app_remote_live_notify_note_respond_connect_1) + "\n"
                                + startedModel + "\n"
                                + getString(R.string.settings_app_remote_live_notify_note_respond_connect_2);

		Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
	}

	private WebRtc.Status GetWebRtcStatus() {
		return WebRtc.Companion.getInstance().getStatus();
	}

	/**
	 * Starts WebRTC by simulating a tap on the control button, so that button's click handler does
	 * the real work. It acts only when the status is neither Connected nor Connecting and the
	 * preview is live on a connected camera. performClick returns true only when a click listener
	 * is attached, which gates the status text.
	 */
	final void StartWebRtcConnect() {
		//接続中のチェック
		LogUtil.i("LiveViewActivity", "StartWebRtcConnect() call start");
		WebRtc.Status webStatus = GetWebRtcStatus();
		LogUtil.v("LiveViewActivity", "\twebStatus : " + webStatus + ", isPreview : " + isPreview + ", isConnected : " + isConnected);

		//webrtc未接続かつプレビュー中なので、webrtc接続
		if (webStatus != WebRtc.Status.Connected && webStatus != WebRtc.Status.Connecting &&
				isPreview && isConnected) {
			if (binding.webrtcCtlBtn.performClick()) {
				setDisplayWebrtcControl("WebRtc start connecting");
			}
		}
	}

	/**
	 * Only a Connected or Connecting session is torn down; other statuses are left alone.
	 */
	private void StopWebRtcConnect() {
		LogUtil.i("LiveViewActivity", "StopWebRtcConnect start");

		WebRtc webRtc = WebRtc.Companion.getInstance();
		WebRtc.Status webStatus = webRtc.getStatus();
		if (webStatus == WebRtc.Status.Connected || webStatus == WebRtc.Status.Connecting)
			webRtcDisconnectCommunication(webRtc);

	}

	/**
	 * If the last known status is Connecting on a connected camera, it shows a spinner for 5 s and
	 * tears down the session, possibly re-authenticating and restarting the elapsed timer. It then
	 * polls for the disconnect before reconnecting. Otherwise, on a connected camera, it posts
	 * StartWebRtcConnect with no delay.
	 */
	final void StartWebRtcReconnect() {
		LogUtil.i("LiveViewActivity", "start StartWebRtcReconnect webStatus = " + mWebRtcStatus + ", isConnected = " + isConnected);

		if ((mWebRtcStatus == WebRtc.Status.Connecting) && isConnected) {
			//プログレスを表示
			runOnUiThread(() -> binding.progressWebRtc.setVisibility(View.VISIBLE));

			//5秒後にプログレスを消す
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again when the task fires, because the spinner may already be hidden
					// by then.
					if (binding.progressWebRtc.getVisibility() == View.VISIBLE) {
						runOnUiThread(() -> binding.progressWebRtc.setVisibility(View.INVISIBLE));
					}
				}
			}, 5000);
			StopWebRtcConnect();
			// When isMaxRecordingTime holds, the session re-authenticates and the elapsed counter
			// restarts from zero before the reconnect.
			if (isMaxRecordingTime()) {
				stopWebRtcElapsedTimer();
				webRtcAuth();
				reconnectWebTrcTime = 0;
				startWebRtcElapsedTimer();
			}

			//切断を500ms毎に最大10回待ってから再接続する
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				// Counts reposts. While isWebRtcConnect stays true it waits 500 ms up to 10 more
				// times (about 5 s), and reconnects once the flag turns false. If the flag is
				// still true when i reaches 10, or the camera drops while it is true, nothing is
				// posted and no reconnect follows.
				int i;

				@Override
				public void run() {
					if (isWebRtcConnect && i++ < 10 && isConnected) {
						new Handler(Looper.getMainLooper()).postDelayed(this, 500);
					} else if (!isWebRtcConnect) {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								// With this set, a later setReconnectTimer call skips posting
								// until clearReconnectTimer runs.
								isReconTimer = true;
								//WebTRCでコネクション取れなかった時のためにReconnect再実行
								StartWebRtcConnect();
							}
						}, 0);
					}
				}
			}, 500);
		} else if (isConnected && (mWebRtcStatus != WebRtc.Status.Connecting || mWebRtcStatus != WebRtc.Status.Connected)) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					isReconTimer = true;
					StartWebRtcConnect();
				}
			}, 0);
		}
	}

	/**
	 * Arms one delayed task on reconnectHandler. A second call while isReconTimer is set does
	 * nothing, unless time is 420000 ms; that value goes through resetReconnectTimer and replaces
	 * the pending task. When the task fires and auto-connect applies, it reconnects. For a 420000
	 * or 5000 ms delay with isWebRtcConnect true, it calls itself again; isReconTimer is still
	 * true then, so 5000 re-arms nothing and 420000 re-arms at 420000.
	 */
	final void setReconnectTimer(long time) {
		LogUtil.i("LiveViewActivity", "start setReconnectTimer time = " + time + ", isReconTimer = " + isReconTimer + ", isReconActive = " + isReconActive);
		isReconActive = true;

		if (!isReconTimer) {
			isReconTimer = true;
			reconHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//再接続は、自動接続の場合のみ
					Boolean isAutoWebRtc = isStartAutoWebRtcConnect();
					Boolean isAutoLiveAndVod = isStartAutoLiveAndVodConnect();

					LogUtil.i("LiveViewActivity", "setReconnectTimer delay : " + time + ", isAutoWebRtc : " + isAutoWebRtc + ", isAutoLiveAndVod : " + isAutoLiveAndVod);

					if (isAutoWebRtc || isAutoLiveAndVod) {
						StartWebRtcReconnect();
						if ((time == WEB_RECON_TIME || time == WEB_RECON_START) && isWebRtcConnect) {
							setReconnectTimer(time);
						}
					}
				}
			}, time);
		} else if (time == WEB_RECON_TIME) {
			resetReconnectTimer(time);
		}
	}

	/**
	 * Re-arms with 420000 ms whatever time is passed in, and only when a timer is already flagged.
	 */
	private void resetReconnectTimer(long time) {
		LogUtil.i("LiveViewActivity", "start resetReconnectTimer time = " + time);
		if (isReconTimer) {
			clearReconnectTimer();
			setReconnectTimer(WEB_RECON_TIME);
		}
	}

	private void clearReconnectTimer() {
		LogUtil.i("LiveViewActivity", "start clearReconnectTimer");
		// A null token removes every pending callback and message on reconnectHandler, not only
		// the reconnect task.
		reconHandler.removeCallbacksAndMessages(null);
		isReconTimer = false;
	}

	private void setDisplayNetwork(CellularStrengthStatus cellularStrengthStatus, WifiStrengthStatus wifiStrengthStatus) {
		if(Objects.equals("V2_L30", "V2_MDM")) {
			LogUtil.i("LiveViewActivity", "setDisplayNetwork cellStrength:" + cellularStrengthStatus + ", wifiStrength:" + wifiStrengthStatus);
			// Null, NoSignal and Failed all hide the icon; any other level shows its image.
			if (wifiStrengthStatus == null || wifiStrengthStatus == WifiStrengthStatus.NoSignal || wifiStrengthStatus == WifiStrengthStatus.Failed) {
				runOnUiThread(() -> binding.smartWifi.setVisibility(View.INVISIBLE));
			} else {
				runOnUiThread(() -> {
					binding.smartWifi.setImageResource(wifiStrengthStatus.wifiStrengthImageResourceId());
					binding.smartWifi.setVisibility(View.VISIBLE);
				});
			}

			if (cellularStrengthStatus == null || cellularStrengthStatus == CellularStrengthStatus.NoSignal || cellularStrengthStatus == CellularStrengthStatus.Failed) {
				runOnUiThread(() -> binding.smartCellular.setVisibility(View.INVISIBLE));
			} else {
				runOnUiThread(() -> {
					binding.smartCellular.setImageResource(cellularStrengthStatus.cellularStrengthImageResourceId());
					binding.smartCellular.setVisibility(View.VISIBLE);
				});
			}
		}
	}

	/**
	 * Maps the transport constant to a label, with -1 meaning no network; any other value logs an
	 * empty status. The text is only logged, never shown.
	 */
	private void setDisplayNetStatus(String sub, int borad) {
		String status = "";

		if (borad == NetworkCapabilities.TRANSPORT_CELLULAR) {
			status = "Cellular -" + sub;
		} else if (borad == NetworkCapabilities.TRANSPORT_WIFI) {
			status = "Wi-Fi -" + sub;
		} else if (borad == NetworkCapabilities.TRANSPORT_ETHERNET) {
			status = "Ethernet -" + sub;
		} else if (borad == -1) {
			status = "Network unavailable";
		}

		LogUtil.i("LiveViewActivity", "setDisplayNetStatus : " + status);
	}

	/**
	 * A null argument keeps the current text but still shows an invisible view. A GONE view stays
	 * hidden, because only INVISIBLE is checked.
	 */
	private void updateNetworkInfoView(String _tx) {
		TextView _v = findViewById(R.id.network_info);

		if (_tx != null)
			_v.setText(_tx);

		if (_v.getVisibility() == View.INVISIBLE)
			_v.setVisibility(View.VISIBLE);
	}

	/**
	 * Same rules as updateNetworkInfoView, applied to the WebRTC info view.
	 */
	private void updateWebrtcInfoView(String _tx) {
		TextView _v = findViewById(R.id.webrtc_info);

		if (_tx != null)
			_v.setText(_tx);

		if (_v.getVisibility() == View.INVISIBLE)
			_v.setVisibility(View.VISIBLE);
	}

	/**
	 * A null result keeps any earlier pending channel name instead of clearing it.
	 */
	private void setLiveSupportChannelName(Intent _intent) {

		String tmpName = WebRtcPushNotificationInfo.INSTANCE.getLiveSupportChannelNameStr(_intent);
		if (tmpName == null) {
			return;
		}

		mLiveSupportChannelName = tmpName;

	}

	/**
	 * Does nothing unless the configured resolution or frame rate differs from the baseline. It
	 * then drops the preview state, applies previewRate to the camera helper, flags isChgRes with
	 * a zero counter and hides controls. Last it brings the camera-on button, and outside simple
	 * mode the style-2 off button, to the front. The baseline is not updated here.
	 */
	private void updateWiredModelParams() {
		if (checkResOrFpsIsChanged()) {
			btnCtrl = 1;
			btnCtrlCnt = 2;
		} else {
			return;
		}

		isPreview = false;
		mGestureLayer.setPreviewState(false);
		mCameraHelper.updateFramerate(previewRate);
		isChgRes = true;
		LogUtil.i("LiveViewActivity", "Resolution:onItemClick isChgRes = " + isChgRes);
		cntChgRes = 0;
		hideButtonsAndTabs();
		hideAlertDialog();

		if (!XacApplication.isSimpleMode) {
			binding.ibuttonCameraOffStyle2.bringToFront();
		}
		binding.ibuttonCameraOn.bringToFront();
	}

	/**
	 * Also restarts when the settings screen flagged a change, and clears that flag first.
	 * Example: baseline FPS 30, configured 60. The baseline becomes 60 and restartApp runs, so a
	 * second call finds no change.
	 */
	private void executeRestartByResFpsChanged() {
		int fps = mCameraConfigManager.getFrameRate();
		int res = mCameraConfigManager.getResolution();

		boolean isPhotoQualityChanged = CameraSettingMenuActivity.Companion.getResolutionOrFpsModified();

		if (previousResolution != res || previousFrameRate != fps || isPhotoQualityChanged) {
			// reset photo quality changing status
			if (isPhotoQualityChanged) {
				CameraSettingMenuActivity.Companion.setResolutionOrFpsModified(false);
			}

			LogUtil.i("LiveViewActivity", "executeRestartByResFpsChanged: RES=" + previousResolution + " FPS=" + previousFrameRate);
			previousResolution = res;
			previousFrameRate = fps;
			restartApp();
		}
	}

	/**
	 * True when either value differs from the baseline.
	 */
	private boolean checkResOrFpsIsChanged() {
		int fps = mCameraConfigManager.getFrameRate();
		int res = mCameraConfigManager.getResolution();
		if (!(fps != previousFrameRate || res != previousResolution)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Spaces are stripped from the device name before it is compared and stored, so "A B" and "AB"
	 * match. Reconnecting the last camera adopts its stored settings as the new baseline. A
	 * different camera gets its model defaults written to the config and the baseline is left
	 * alone, so checkResOrFpsIsChanged sees the difference.
	 */
	private void makeConsistencyConnectDevice(String _devicename, String _serial) {
		Pair<String, String> lastCamera = mCameraConnectionIdetity.getleastConnectedCamera();
		_devicename = _devicename.replace(" ", "");
		if (_devicename.equals(lastCamera.getFirst())) {
			LogUtil.i("LiveViewActivity", "makeConsistencyConnectDevice: RES=" + previousResolution + " FPS=" + previousFrameRate);
			previousResolution = mCameraConfigManager.getResolution();
			previousFrameRate = mCameraConfigManager.getFrameRate();
		} else {
			Default dc = CameraModel.Companion.getModelDefaultResFps(_devicename, _serial);
			mCameraConfigManager.setFrameRate(dc.getFramerate());
			mCameraConfigManager.setResolution(dc.getResolution());
		}

		mCameraConnectionIdetity.updateConnectedCamera(_devicename, _serial);
	}


	/**
	 * Builds session credentials from the KVS info held by the WebRtc singleton, creates a client
	 * for a fixed region, registers a media source for the stream and starts encoding. Both info
	 * objects must already be filled, and KinesisVideoException is rethrown unchecked.
	 */
	private void kvsConnect(Context context, WebRtc.VideoFormat mF){
		WebRtc webRtc = WebRtc.Companion.getInstance();
		WebRtc.AwsCertificationInfo mAwsCertificationInfo = webRtc.getMAwsCertificationInfo();
		WebRtc.KvsCredentialInfo mKvsCredentialInfo = webRtc.getMKvsCredentialInfo();

		String accessKey = mKvsCredentialInfo.getAccessKeyId();
		String secretKey = mKvsCredentialInfo.getSecretKey();
		String sessionToken = mKvsCredentialInfo.getSessionToken();

		BasicSessionCredentials basicSessionCredentials =
				new BasicSessionCredentials(accessKey, secretKey, sessionToken);

		StaticCredentialsProvider sCredentialsProvider = new StaticCredentialsProvider(basicSessionCredentials);

		String streamName = mAwsCertificationInfo.getStreamName();
		mAwsCertificationInfo.getStreamArn();

		try {
			mKinesisVideoClient = KinesisVideoAndroidClientFactory.createKinesisVideoClient(
					context,
					Regions.AP_NORTHEAST_1,
					sCredentialsProvider
			);
			mMediaSource = createImageFileMediaSource(context, streamName);
			mKinesisVideoClient.registerMediaSource(mMediaSource);
			encodeStart(context);
		} catch (final KinesisVideoException e) {
			throw new RuntimeException("unable to start streaming", e);
		}
	}

	/**
	 * A second call while isAwsRunning is set returns at once. RecordParams are rebuilt only when
	 * no movie recording runs. Otherwise the existing params are reused and only the key-frame,
	 * header, AWS and bit-rate settings change.
	 */
	private void encodeStart(Context context){
		if(isAwsRunning){
			//送信中なら何もしない
			return;
		}
		if (mCameraHelper == null) {
			mCameraHelper = UVCCameraHelper.getInstance();
		}

		isAwsRunning = true;

		if (mCameraHelper != null) {
			if (!isMovRecRunning) {
				params = new RecordParams();
				params.setRecordDuration(0);    //0:NoDivide 0以外:自動分割

				params.setAutoSave(false);

				// Smartphone camera mode records at a fixed 1920x1080; otherwise the UVC preview
				// size is used.
				if(isSmaphoCameraMode){
					params.setRecordWidth(1920);
					params.setRecordHeight(1080);
				}
				else{
					params.setRecordWidth(previewWidth);
					params.setRecordHeight(previewHeight);
				}

				params.setRecordRate(previewRate);

				params.setAutoSave(false);
				//RecMovie() and Live Common Setting
				params.setVoiceClose(true);

				//Make Path
				String app_dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
				String filePath = app_dir + "Xacti Pro" + "/encode.tmp";
				params.setRecordPath(filePath);
			}

			params.setKeyFlag(true);
			params.setModifyHeader(true);
			params.setAwsRunning(isAwsRunning);

			// CBR is requested only when live and VOD are available; otherwise -1 is passed.
			if(isLiveAndVodAvailable)
				params.setBitRateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
			else
				params.setBitRateMode(-1);


			try {
				// mMediaSource comes from createImageFileMediaSource, which returns null when
				// isLiveAndVodAvailable is false.
				mMediaSource.start();
			} catch (final KinesisVideoException e) {
				throw new RuntimeException("unable to start streaming", e);
			}

			isAwsRunning = true;
			params.setAwsRunning(isAwsRunning);
			frameProc(params,2);
		}
	}

	/**
	 * Clears isAwsRunning first, so the shared params report streaming as stopped. It then stops
	 * and releases the media source and the client, each only if present, and ends the WebRTC
	 * session. Nulling both fields lets a later kvsConnect build them again.
	 */
	private void kvsDisconnect(WebRtc webRtc){
		try {
			isAwsRunning = false;
			// params stays null until a recording or a stream has started.
			if (params != null) params.setAwsRunning(isAwsRunning);

			if( mMediaSource != null ) {
				mMediaSource.stop();
				mMediaSource = null;
				encodeStop();
			}

			if( mKinesisVideoClient != null ){
				mKinesisVideoClient.stopAllMediaSources();
				KinesisVideoAndroidClientFactory.freeKinesisVideoClient();
				mKinesisVideoClient = null;
			}

			webRtcDisconnectCommunication(webRtc);
		} catch (final KinesisVideoException e) {
			throw new RuntimeException("unable to stop streaming", e);
		}
	}

	/**
	 * stopPusher is skipped while a movie recording runs, but the WebRtc status is still set to
	 * Disconnected.
	 */
	private void encodeStop(){
		if(mCameraHelper==null) {
			return;
		}

		if (!isMovRecRunning) {
			mCameraHelper.stopPusher();
		}

		isLiveAndVodAvailableLived = false;
		WebRtc.Companion.getInstance().setMStatus(WebRtc.Status.Disconnected);
	}

	/**
	 * Returns null unless isLiveAndVodAvailable. Otherwise the source reads asset files
	 * frame-001.h264 through frame-370.h264 from sample_frames at previewRate frames per second.
	 */
	private MediaSource createImageFileMediaSource(Context context, String streamName) {
		MediaSource mediaSource = null;

		if(isLiveAndVodAvailable) {
			// Create a configuration for the image media source. This includes the path to the unencoded frames,
			// frame rate, and file naming scheme
			ImageFileMediaSourceConfiguration configuration = new ImageFileMediaSourceConfiguration.Builder()
					.fps(previewRate)
					.dir(FRAME_DIR)
					.assetManager(context.getAssets())
					.filenameFormat(IMAGE_FILENAME_FORMAT)
					.startFileIndex(START_FILE_INDEX)
					.endFileIndex(END_FILE_INDEX)
					.build();

			mediaSource = new ImageFileMediaSource(streamName);
			mediaSource.configure(configuration);
		}

		return mediaSource;
	}

    /*
     * Drives a live camera screen: it reacts to RTMP connection callbacks, runs a press-and-hold
     * lock/unlock control over the on-screen buttons, uploads captured files automatically, and
     * records each captured file in a local database. A token read from encrypted preferences gates
     * the upload service, user lookups and which streaming controls appear. Upload results feed back
     * into the shared pending list in UploadObjects, which is saved as a JSON array under
     * "autoUploadFilesList" and reloaded later. The touch handlers share the press timestamps and
     * flags with a delayed main-thread task that decides whether a hold counted. Wireless access-point
     * joining reports its outcome only through a Consumer callback.
     */

    /**
     * Builds the upload service at most once; an existing instance returns early. The token is
     * read on a background thread, and the service, view model and observer are created on the UI
     * thread, because LiveData observers must be added there. With no token nothing is created and
     * autoUploadService stays null.
     */
    private void initAutoUploadService() {
        if (autoUploadService != null) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            String token = EncryptedSharedManager.Companion.create(getApplicationContext()).getString("token", null);
            if (token != null)
                this.runOnUiThread(() -> {
                    itemCtrlViewModel = (new ViewModelProvider(this,
                            new ItemCtrlViewModelFactory())).get(ItemCtrlViewModel.class);
                    autoUploadService = new AutoUploadService(this, itemCtrlViewModel);
                    autoUploadService.setToken();
                    autoUploadService.observeRealm();
                    itemCtrlViewModel.getUploadResult().observe(this, uploadResult -> {
                        // Any error except "unauthorized" or "Canceled" retries that single file
                        // through the service.
                        if (uploadResult.getError() != null &&
                                !Objects.equals(uploadResult.getError().getException().getMessage(), "unauthorized") &&
                                !Objects.equals(uploadResult.getError().getException().getMessage(), "Canceled")
                        ) {
                            if (autoUploadService != null) {
                                autoUploadService.retryOneFileUpload(uploadResult.getError().getFileName());
                            }
                        }
                        // A successful upload removes the name from the shared pending list and
                        // saves the list right away, so a restart does not queue it again.
                        if (uploadResult.getSuccess() != null) {
                            UploadObjects.INSTANCE.getAutoUploadFilesList().remove(uploadResult.getSuccess().getName());
                            saveAutoUploadList(UploadObjects.INSTANCE.getAutoUploadFilesList());
                        }
                    });
                    // Runs last, after the service and observer exist, because it starts the
                    // upload-all task.
                    loadAutoUploadList();
                });
        });
    }

    /**
     * Posted through mMainHandler. It expects initAutoUploadService to have already created the
     * service, which happens only when a token exists.
     */
    final void onePhotoFileUpload() {
        mMainHandler.post(() -> {
            LogUtil.i("LiveViewActivity", "autoUploadService.onePhotoFileUpload()");
            autoUploadService.executeOnePhotoFileUpload();
        });
    }

    /**
     * Same posting pattern as onePhotoFileUpload, and it also needs autoUploadService to exist.
     */
    private void oneVideoFileUpload() {
        mMainHandler.post(() -> {
            LogUtil.i("LiveViewActivity", "autoUploadService.oneVideoFileUpload()");
            autoUploadService.executeOneVideoFileUpload();
        });
    }

    final void lastVideoFileUpload() {
        mMainHandler.post(() -> {
            LogUtil.i("LiveViewActivity", "autoUploadService.executeLastVideoFileUpload()");
            autoUploadService.executeLastVideoFileUpload();
        });
    }

    /**
     * Merges the saved names into the shared pending list without duplicates. For example, saved
     * ["a.jpg","b.mp4"] with the list already holding "a.jpg" adds only "b.mp4". A missing or
     * empty preference returns before the task starts. A parse error is logged, and the finally
     * block still starts the task with whatever was merged before the error.
     */
    private void loadAutoUploadList() {
        if (!isAllAutoUpload) {
            return;
        }
        String savedFilesList = appsettings.getString("autoUploadFilesList", "");
        if (Objects.equals(savedFilesList, "")) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(savedFilesList);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!UploadObjects.INSTANCE.getAutoUploadFilesList().contains(jsonArray.getString(i))) {
                    UploadObjects.INSTANCE.getAutoUploadFilesList().add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            LogUtil.e("LiveViewActivity", e);
        } finally {
            UploadObjects.INSTANCE.startUploadAllFilesTask();
        }
    }
    /**
     * Overwrites the stored list with the given names in order, in the format loadAutoUploadList
     * parses. apply() writes to disk asynchronously.
     */
    private void saveAutoUploadList(ArrayList<String> filesList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < filesList.size(); i++) {
            jsonArray.put(filesList.get(i));
        }
        SharedPreferences.Editor settings = appsettings.edit();
        settings.putString("autoUploadFilesList", jsonArray.toString());
        settings.apply();
    }

    /**
     * Makes no request without a token. Results come back through the two view models.
     */
    private void getOIDFromUserInfo() {
        String token = EncryptedSharedManager.Companion.create(getApplicationContext()).getString("token", null);
        if (token != null) {
            userInformationViewModel.userInformation(token);
            cameraListViewModel.cameras(token);
        }
    }

    /**
     * Preferences are read on the calling thread, and view changes are posted to the UI thread.
     * The name shows only when a token, an active network and a stored organization name all
     * exist. A missing token or network hides it. With a token and network but no stored name,
     * visibility is left as is. The text is written only when the view goes from INVISIBLE to
     * VISIBLE.
     */
    private void setDisplayOrgNameControl(Boolean isShow) {

        SharedPreferences db_key = EncryptedSharedManager.Companion.create(getApplicationContext());
        String token = db_key.getString("token", null);
        runOnUiThread(() -> {
            if (token != null && NetworkUtils.INSTANCE.isNetworkActive()) {
                String organization = db_key.getString("organization_name", null);
                if (organization != null) {
                    if (isShow) {
                        if (binding.organizationName.getVisibility() == View.INVISIBLE) {
                            binding.organizationName.setVisibility(View.VISIBLE);
                            binding.organizationName.setText(organization);
                        }
                    } else {
                        if (binding.organizationName.getVisibility() == View.VISIBLE) {
                            binding.organizationName.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                if (binding.organizationName.getVisibility() == View.VISIBLE)
                    binding.organizationName.setVisibility(View.INVISIBLE);
            }
        });
    }

    // DataBase
    private void insertItemInfoToDatabase(String infoFile, int filetype) {
        // Rebuilds the file name from the base name between the last slash and the last dot, with
        // the extension taken from filetype. For example, "/storage/DCIM/IMG_0001.JPG" with
        // filetype 1 gives "IMG_0001.jpg". A path with no dot or no slash returns at once. A
        // filetype other than 0 or 1 leaves the name empty, so nothing is inserted.
        String fileName = "";
        int dot = infoFile.lastIndexOf(".");
        // Searching backward from dot - 1 finds the slash before the extension. With no dot this
        // is lastIndexOf("/", -2), which returns -1, so the method returns.
        int slash = infoFile.lastIndexOf("/", dot - 1);

        // 0: movie, 1: photo
        if (slash != -1 && dot != -1) {
            if (filetype == 0) {
                fileName = infoFile.substring(slash + 1, dot) + ".mp4";
            } else if (filetype == 1) {
                fileName = infoFile.substring(slash + 1, dot) + ".jpg";
            }
        } else {
            return;
        }

        if(!fileName.isEmpty()) {
            String finalFileName = fileName;
            // The DAO insert runs on a new thread, not the caller's. The record also carries the
            // uid and oid held by PermissionState.
            Thread temp = new Thread(()->{
                itemInformationDao.insertItemInformation(new ItemInformation(finalFileName, mSerial == null ? "" : mSerial, PermissionState.Companion.getPermissionUid(), PermissionState.Companion.getPermissionOid()));
            });
            temp.start();
        }
    }

    //for back button
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setClickListeners() {
        // anim bounces after a short tap, anim2 plays on simple-mode capture presses, and anim3
        // plays during a hold.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_lock);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_image_button);
        Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_lock_long);

        // Unlocking needs a one-second hold. A press at time t posts a check for t+1000 ms. If the
        // finger is still down, mLockDuration is 0 and the unlock is accepted. A release at 400 ms
        // sets it to 400, and the unlock is rejected. A value of 1000 or more covers a release
        // measured as long enough before the check ran.
        binding.ibuttonUnlock.setOnTouchListener((v, event) -> {
            int action = event.getAction();

            switch (action){
                case MotionEvent.ACTION_DOWN: {
                    binding.ivLockMsg.setVisibility(View.VISIBLE);
                    // A press during a pending check only shows the hint; it starts no new check.
                    if (!isButtonClickable) {
                        break;
                    }
                    mLockDownTime = event.getDownTime();
                    mLockDuration = 0;
                    isLongClick = false;
                    v.startAnimation(anim3);
                    mMainHandler.postDelayed(() -> {
                        if ((mLockDuration >= 1000) || (mLockDuration == 0)) {
                            isLongClick = true;
                            binding.ibuttonUnlock.setVisibility(View.INVISIBLE);
                            binding.ibuttonLock.setVisibility(View.VISIBLE);
                            binding.ibuttonLock.bringToFront();

                            LogUtil.v("LiveViewActivity", "    ClickUnlock0 micBtn:" + binding.micBtn.getVisibility() +
                                    ", videoBtn:" + binding.videoBtn.getVisibility() +
                                    ", speakerBtn:" + binding.speakerBtn.getState().ordinal() +
                                    " WebCTL:" + binding.webrtcCtlBtn.getVisibility());
                            LogUtil.v("LiveViewActivity", "                 rtmpflg:" + isRtmpStreamingAvailable +
                                    ", webRtc:" + isWebRtcAvailable + " curCTL:" + mCurrentControlStyle.ordinal());
                            // With a token and RTMP available, the mic, video and RTMP buttons are
                            // shown. With a token and no RTMP, WebRTC controls are shown unless
                            // the style is locking and WebRTC is unavailable; simple mode shows
                            // its group and the other mode shows the style-2 menu button. Without
                            // a token, the streaming controls are hidden.
                            if (EncryptedSharedManager.Companion.create(getApplicationContext()).getString("token", null) != null) {
                                if (!isRtmpStreamingAvailable) {
                                    if (!mCurrentControlStyle.isLocking() || isWebRtcAvailable) {
                                        if (XacApplication.isSimpleMode) {
                                            binding.micBtn.setVisibility(View.VISIBLE);
                                            binding.videoBtn.setVisibility(View.VISIBLE);
                                            binding.webRtcGroup.setVisibility(View.VISIBLE);

                                            binding.webrtcCtlBtn.setVisibility(View.VISIBLE);

                                            binding.webRtcGroup.bringToFront();
                                            binding.webrtcCtlBtn.bringToFront();
                                        } else {
                                            binding.webRtcGroup.setVisibility(View.INVISIBLE);
                                            binding.webrtcMenuBtnStyle2.setVisibility(View.VISIBLE);
                                            binding.webrtcCtlBtn.setVisibility(View.VISIBLE);
                                            binding.webrtcMenuBtnStyle2.bringToFront();
                                            binding.webrtcCtlBtn.bringToFront();
                                        }
                                    } else {
                                        if (XacApplication.isSimpleMode) {
                                            binding.webRtcGroup.setVisibility(View.INVISIBLE);
                                            binding.webrtcCtlBtn.setVisibility(View.INVISIBLE);
                                        } else {
                                            binding.webRtcGroup.setVisibility(View.INVISIBLE);
                                            binding.webrtcMenuBtnStyle2.setVisibility(View.INVISIBLE);
                                            binding.webrtcCtlBtn.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                } else {
                                    binding.micBtn.setVisibility(View.VISIBLE);
                                    binding.videoBtn.setVisibility(View.VISIBLE);
                                    binding.rtmpCtlBtn.setVisibility(View.VISIBLE);
                                    binding.micBtn.bringToFront();
                                    binding.videoBtn.bringToFront();
                                    binding.rtmpCtlBtn.bringToFront();
                                }
                            } else {
                                if (!isRtmpStreamingAvailable) {
                                    binding.webRtcGroup.setVisibility(View.INVISIBLE);
                                    if(!XacApplication.isSimpleMode) binding.webrtcMenuBtnStyle2.setVisibility(View.INVISIBLE);
                                    binding.webrtcCtlBtn.setVisibility(View.INVISIBLE);
                                } else {
                                    binding.micBtn.setVisibility(View.INVISIBLE);
                                    binding.videoBtn.setVisibility(View.INVISIBLE);
                                    binding.rtmpCtlBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                            // Simple mode shows the capture group and swaps movie-on for movie-off
                            // while recording. The other mode shows the camera button and the one
                            // movie button that matches isRecording.
                            if (Objects.equals("V2", "V2")) {
                                if (XacApplication.isSimpleMode) {
                                    binding.ibGroupStyle1.setVisibility(View.VISIBLE);
                                    binding.ibGroupStyle1.bringToFront();
                                    if (isRecording) {
                                        binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
                                        binding.ibuttonMovieOff.setVisibility(View.VISIBLE);
                                        binding.ibuttonMovieOff.bringToFront();
                                    }
                                } else {
                                    binding.ibuttonMovieOn.bringToFront();
                                    binding.ibuttonMovieOff.bringToFront();
                                    binding.ibuttonCameraOn.bringToFront();
                                    binding.ibuttonCameraOn.setVisibility(View.VISIBLE);

                                    if (isRecording) {
                                        binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
                                        binding.ibuttonMovieOff.setVisibility(View.VISIBLE);
                                    } else {
                                        binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                                        binding.ibuttonMovieOn.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (isSmaphoCameraRearMode) {
                                    binding.ibuttonFlashlight.setVisibility(View.VISIBLE);
                                    binding.ibuttonFlashlight.bringToFront();
                                }
                            }
                            binding.ivLockMsg.setVisibility(View.INVISIBLE);
                        }
                        // Runs whether or not the hold counted, which ends the one-second lockout.
                        isButtonClickable = true;
                    }, 1000);
                    // Cleared after posting the check, so further presses within the second do
                    // nothing.
                    isButtonClickable = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                    binding.ivLockMsg.setVisibility(View.INVISIBLE);
                    // A cancel counts as a release, so an interrupted press is also measured and
                    // can fail the pending check.
                    mLockDuration = event.getEventTime() - mLockDownTime;
                    if(!isLongClick){
                        v.startAnimation(anim);
                    }
                    break;
                }
            }
            return false;
        });
        // Mirrors the unlock handler with the same one-second rule. An accepted hold hides the
        // streaming, capture, flashlight and RTMP buttons and brings back the unlock button.
        // Unlike unlocking, it does not depend on the token.
        binding.ibuttonLock.setOnTouchListener((v, event) -> {
            int action = event.getAction();

            switch (action){
                case MotionEvent.ACTION_DOWN: {
                    binding.ivLockMsg.setVisibility(View.VISIBLE);
                    if (!isButtonClickable) {
                        break;
                    }
                    mLockDownTime = event.getDownTime();
                    mLockDuration = 0;
                    isLongClick = false;
                    v.startAnimation(anim3);
                    mMainHandler.postDelayed(() -> {
                        if ((mLockDuration >= 1000) || (mLockDuration == 0)) {
                            isLongClick = true;
                            binding.ibuttonLock.setVisibility(View.INVISIBLE);
                            binding.ibuttonUnlock.setVisibility(View.VISIBLE);
                            binding.ibuttonUnlock.bringToFront();

                            if(!XacApplication.isSimpleMode) binding.webrtcMenuBtnStyle2.setVisibility(View.INVISIBLE);
                            binding.webRtcGroup.setVisibility(View.INVISIBLE);
                            binding.webrtcCtlBtn.setVisibility(View.INVISIBLE);

                            if (Objects.equals("V2", "V2")) {
                                if (XacApplication.isSimpleMode) {
                                    binding.ibGroupStyle1.setVisibility(View.INVISIBLE);
                                } else {
                                    binding.ibuttonMovieOn.setVisibility(View.INVISIBLE);
                                    binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                                    binding.ibuttonCameraOn.setVisibility(View.INVISIBLE);
                                }

                                if (isRecording) {
                                    binding.ibuttonMovieOff.setVisibility(View.INVISIBLE);
                                }
                            }

                            if (isSmaphoCameraRearMode) {
                                binding.ibuttonFlashlight.setVisibility(View.INVISIBLE);
                                binding.ibuttonFlashlight.bringToFront();
                            }
                            binding.ivLockMsg.setVisibility(View.INVISIBLE);
                            binding.rtmpCtlBtn.setVisibility(View.INVISIBLE);
                        }
                        isButtonClickable = true;
                    }, 1000);
                    isButtonClickable = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                    binding.ivLockMsg.setVisibility(View.INVISIBLE);
                    mLockDuration = event.getEventTime() - mLockDownTime;
                    if(!isLongClick){
                        v.startAnimation(anim);
                    }
                    break;
                }
            }
            return false;
        });
        // Simple mode plays the bounce before capturing. The other mode resets btnClrCnt first.
        binding.ibuttonCameraOn.setOnClickListener(v -> {
            if(XacApplication.isSimpleMode) {
                v.startAnimation(anim2);
                takePicture();
            } else {
                btnClrCnt = 0;
                takePicture();
            }
        });
        binding.ibuttonMovieOn.setOnClickListener(v -> {
            if(XacApplication.isSimpleMode) v.startAnimation(anim2);
            movieOnImageButton();
        });
        binding.ibuttonMovieOff.setOnClickListener(v -> {
            if(XacApplication.isSimpleMode) v.startAnimation(anim2);
            movieOffImageButton();
        });
        binding.ibuttonFlashlight.setOnClickListener(v -> backFlashLightToggle());
    }

    @Override
    public void onConnectionStarted(String url) {
        LogUtil.i("LiveViewActivity", "ConnectChecker:onConnectionStarted url:" + url);
        setDisplayWebrtcControl("Rtmp Connect Start");

        progressDialog.setMessage(getString(R.string.liveview_dialog_title_rtmp_start));
        progressDialog.show();
    }

    @Override
    public void onConnectionSuccess() {
        LogUtil.i("LiveViewActivity", "ConnectChecker:onConnectionSuccess");
        setDisplayWebrtcControl("Rtmp Connect Success");

        isRtmpLiveStreaming = true;
        progressDialog.dismiss();

        binding.rtmpCtlBtn.setBackgroundResource(R.drawable.icon_live_online);
        startCallingElapsedTimer();

        ConfirmDialog confirmRtmpEndMessage = ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_rtmp_start), "OK", null, null, null, ConfirmDialog.DialogType.WO_BUTTON);
        confirmRtmpEndMessage.setClickListener(status -> {
            if (status == ConfirmDialog.ConfirmStatus.OK) {
            }
        });
        confirmRtmpEndMessage.show(getSupportFragmentManager(), "confirmRtmpConnect");

        TimerTask rtmpNoticeTimerTask = new TimerTask() {
            @Override
            public void run() {
                confirmRtmpEndMessage.dismiss();
            }
        };
        new Timer().schedule(rtmpNoticeTimerTask, 800L);
    }

    @Override
    public void onConnectionFailed(String reason) {
        LogUtil.i("LiveViewActivity", "ConnectChecker:onConnectionFailed reason:" + reason);
        setDisplayWebrtcControl("Rtmp Connect Failed");

        if (rtmpClient.isStreaming()) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    rtmpClient.disconnect();
                    videoEncoder.stop();
                    audioEncoder.stop();
                }
            };
            new Timer().schedule(timerTask, 200L);
        }

        isRtmpLiveStreaming = false;

        binding.rtmpCtlBtn.setBackgroundResource(R.drawable.icon_live_offline);
        clearCallingElapsedTimer();
        progressDialog.dismiss();
        showTabs();
        if (reason.startsWith("Error configure stream,")) {
            runOnUiThread(() -> {
                showShortMsg(getString(R.string.liveview_dialog_msg_live_connection_error));
            });
        }
    }

    @Override
    public void onNewBitrate(long bitrate) {
        LogUtil.i("LiveViewActivity", "ConnectChecker:onNewBitrate bitrate:" + bitrate);
    }

    @Override
    public void onDisconnect() {
        LogUtil.i("LiveViewActivity", "ConnectChecker:onDisconnect");
        setDisplayWebrtcControl("Rtmp Disconnect");

        isRtmpLiveStreaming = false;

        binding.rtmpCtlBtn.setBackgroundResource(R.drawable.icon_live_offline);
        clearCallingElapsedTimer();
        progressDialog.dismiss();
        showTabs();

    }

    @Override
    public void onAuthError() {
        LogUtil.i("LiveViewActivity", "ConnectChecker:onAuthError");

        isRtmpLiveStreaming = false;

        binding.rtmpCtlBtn.setBackgroundResource(R.drawable.icon_live_offline);
        clearCallingElapsedTimer();
        progressDialog.dismiss();
        showTabs();
    }

    @Override
    public void onAuthSuccess() {
        LogUtil.i("LiveViewActivity", "ConnectChecker:onAuthSuccess");
    }
    
    /**
     * Reports true without connecting when the phone is already on the camera's access point or
     * the registered serial is not 12 characters long. For a 12-character serial, a leading "00"
     * is dropped, and the SSID is the fixed prefix plus the last five characters. For example,
     * "001234567890" becomes "1234567890", with SSID suffix "67890", and that stripped serial is
     * the password. An SSID that is not available reports false.
     */
    private void wirelessAPConnect(Consumer<Boolean> completion) {
        LogUtil.i("LiveViewActivity", "wirelessAPConnect start!");
        if(!isConnectionSupport) {
            completion.accept(false);
            return;
        }
        String serialNumber = mSettingManager.getRegisterConnectionCamera();
        if(!WLANManager.Companion.getInstance().isXactiCamAP() && serialNumber.length() == 12) {
            if(serialNumber.startsWith("00")) {
                serialNumber = serialNumber.substring(2);
            }
            String wirelessSsid = "CX-WL100-" + serialNumber.substring(serialNumber.length() - 5);
            if(!WLANManager.Companion.getInstance().isAvailableSsid(wirelessSsid)) {
                completion.accept(false);
                return;
            }
            // Joining is attempted only on Android 10 (API 29) and later, posted to the main
            // looper. Below that, the result is false. The callback passes true when the network
            // becomes available and false when it is lost.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String wirelessPwd = serialNumber;
                new Handler(this.getMainLooper()).post(() -> {
                    WLANManager.Companion.getInstance().wlanConnect(wirelessSsid, wirelessPwd, new WLANManager.NetworkAvailabilityCallback() {
                        @Override
                        public void onNetworkLost() {
                            completion.accept(false);
                        }
                        @Override
                        public void onNetworkAvailable() {
                            completion.accept(true);
                        }
                    });
                });
            } else {
                completion.accept(false);
            }


        } else {
            completion.accept(true);
        }

    }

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
                    WirelessCameraConnect(CAMERA_CONNECT_TIMEOUT_WIRELESS);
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

    /*
     * Binds the live view screen's widgets into one holder for either of two layout styles and manages
     * the work around the video. That work covers which view receives gestures, when the processed
     * overlay view shows, the headset and battery broadcast receivers, and pan/tilt/zoom requests in
     * smartphone camera mode. setPtzPhoneMode passes the target point and zoom to
     * WebCommandCameraController, applies the zoom to the CameraX camera, updates touch auto-exposure
     * and reports the result to the WebRTC status listener. The gesture layer is created once and
     * reused, and each receiver is kept in a field so registering twice is harmless and unregistering
     * lets it be registered again.
     */
    /**
     * The implemented interfaces let this activity take callbacks from the camera dialog, the UVC
     * camera view, the network monitor, the gesture layer, connection checks and the auth-login timer.
     */

    /**
     * Chooses which layout's widgets LiveViewActivityBinding looks up and which it replaces with
     * detached placeholders.
     */
    public enum LiveViewStye {
        Style1, Style2
    }

    private enum StopRecordingTimeSettings {
        TIME_1HOUR,
        TIME_2HOUR,
        TIME_4HOUR,
        TIME_8HOUR,
        TIME_OFF
    }

    /**
     * Holds the screen's widgets as final fields so the rest of the activity reaches them without
     * repeated lookups; every field ends up non-null once the constructor finishes.
     */
    class LiveViewActivityBinding {
        public View getRoot() {
            return rootView;
        }

        /**
         * The window's decor root, returned by getRoot.
         */
        private final View rootView;

        public final Group ibGroupStyle1;
        public final ConstraintLayout allOperationIconsContent;
        public final Group awsGroup;
        public final ConstraintLayout awsCtrlContentStyle2;
        public final ToggleButton awsMicBtn;
        public final BottomBarBinding bottomBar;
        public final CountTimer callingCounter;
        public final ImageView cameraBattery;
        public final UVCCameraTextureView cameraView;
        public final TextView textView;
        public final TextView cellularStrengthNum;
        public final TextView hardwareInfo;
        public final ImageButton ibuttonCameraOffStyle2;
        public final ImageButton ibuttonCameraOn;
        public final ImageButton ibuttonLock;
        public final ImageButton ibuttonMovieOff;
        public final ImageButton ibuttonMovieOn;
        public final ImageButton ibuttonFlashlight;
        public final ImageButton ibuttonPanLeft;
        public final ImageButton ibuttonPanRight;
        public final ImageButton ibuttonQrbase;
        public final Button ibuttonQrnull2;
        public final ImageButton ibuttonQrverify;
        public final ImageButton ibuttonSettingStyle2;
        public final ImageButton ibuttonTiltCenter;
        public final ImageButton ibuttonTiltDown;
        public final ImageButton ibuttonTiltUp;
        public final ImageButton ibuttonUnlock;
        public final ImageButton ibuttonZoomTele;
        public final ImageButton ibuttonZoomWide;
        public final ImageView ivLockMsg;
        public final ImageView ivPtz;
        public final RelativeLayout layoutWaitDialog;
        public final ImageView liveState;
        public final ConstraintLayout liveviewContent;
        public final ConstraintLayout liveviewPtzContent;
        public final ToggleButton micBtn;
        public final TextView networkInfo;
        public final TextView opencvInfo;
        public final TextView organizationName;
        public final GraphicOverlay graphicOverlay;
        public final OverlayView overlayView;
        public final ProgressBar pb1;
        public final ProgressBar progressWebRtc;
        public final Group ptzGroup;
        public final ConstraintLayout qrClnull;
        public final CountTimer reconnectCounter;
        public final CountTimer recordingCounter;
        public final ToggleButton rtmpCtlBtn;
        public final ImageView smartBattery;
        public final TextView smartBatteryNum;
        public final ImageView smartCellular;
        public final ImageView smartWifi;
        public final ToggleTriState speakerBtn;
        public final ProcessedView processedView;
        public final RtspSurfaceView rtspView;
        public final LinearLayout topItem;
        public final TextView tvTitleWait;
        public final TextView updateText;
        public final ToggleButton videoBtn;
        public final Group webRtcGroup;
        public final ToggleButton webrtcCtlBtn;
        public final ToggleButton webrtcMenuBtnStyle2;
        public final TextView webrtcInfo;
        public final TextView wifiStrengthNum;
        public final LinearLayout llayoutBrightnessStyle2;
        public final LinearLayout llayoutContrastStyle2;
        public final ImageView micLockStateStyle2;
        public final TextView resFpsInfo;
        public final RelativeLayout thermalInfoContainer;
        public final TextView thermalInfo;
        public final View thermalInfoBackground;

        /**
         * The unqualified findViewById calls resolve to the enclosing LiveViewActivity, so this
         * must be built after the activity's content view is set, or the lookups return null.
         */
        public LiveViewActivityBinding(Activity activity, LiveViewStye style) {
            this.rootView = activity.getWindow().getDecorView().getRootView();

            allOperationIconsContent = findViewById(R.id.all_operation_icons_content);
            awsGroup = findViewById(R.id.aws_group);
            awsMicBtn = findViewById(R.id.aws_mic_btn);
            // The bottom bar has its own generated binding, so it is bound from its container view
            // rather than field by field.
            bottomBar = BottomBarBinding.bind(findViewById(R.id.bottom_bar));
            callingCounter = findViewById(R.id.calling_counter);
            cameraBattery = findViewById(R.id.camera_battery);
            cameraView = findViewById(R.id.camera_view);
            textView = findViewById(R.id.live_view_text_view);
            cellularStrengthNum = findViewById(R.id.cellular_strength_num);
            hardwareInfo = findViewById(R.id.hardware_info);
            ibuttonCameraOn = findViewById(R.id.ibutton_camera_on);
            ibuttonLock = findViewById(R.id.ibutton_lock);
            ibuttonMovieOff = findViewById(R.id.ibutton_movie_off);
            ibuttonMovieOn = findViewById(R.id.ibutton_movie_on);
            ibuttonFlashlight = findViewById(R.id.ibutton_flashlight);
            ibuttonPanLeft = findViewById(R.id.ibutton_pan_left);
            ibuttonPanRight = findViewById(R.id.ibutton_pan_right);
            ibuttonQrbase = findViewById(R.id.ibutton_qrbase);
            ibuttonQrnull2 = findViewById(R.id.ibutton_qrnull2);
            ibuttonQrverify = findViewById(R.id.ibutton_qrverify);
            ibuttonTiltCenter = findViewById(R.id.ibutton_tilt_center);
            ibuttonTiltDown = findViewById(R.id.ibutton_tilt_down);
            ibuttonTiltUp = findViewById(R.id.ibutton_tilt_up);
            ibuttonUnlock = findViewById(R.id.ibutton_unlock);
            ibuttonZoomTele = findViewById(R.id.ibutton_zoom_tele);
            ibuttonZoomWide = findViewById(R.id.ibutton_zoom_wide);
            ivLockMsg = findViewById(R.id.iv_lock_msg);
            ivPtz = findViewById(R.id.iv_ptz);
            layoutWaitDialog = findViewById(R.id.layout_wait_dialog);
            liveState = findViewById(R.id.live_state);
            liveviewContent = findViewById(R.id.liveview_content);
            liveviewPtzContent = findViewById(R.id.liveview_ptz_content);
            micBtn = findViewById(R.id.mic_btn);
            networkInfo = findViewById(R.id.network_info);
            opencvInfo = findViewById(R.id.opencv_info);
            organizationName = findViewById(R.id.organization_name);
            graphicOverlay = findViewById(R.id.graphic_overlay);
            overlayView = findViewById(R.id.overlay_view);
            pb1 = findViewById(R.id.pb1);
            progressWebRtc = findViewById(R.id.progressWebRtc);
            ptzGroup = findViewById(R.id.ptz_group);
            qrClnull = findViewById(R.id.qr_clnull);
            reconnectCounter = findViewById(R.id.reconnect_counter);
            recordingCounter = findViewById(R.id.recording_counter);
            rtmpCtlBtn = findViewById(R.id.rtmp_ctl_btn);
            smartBattery = findViewById(R.id.smart_battery);
            smartBatteryNum = findViewById(R.id.smart_battery_num);
            smartCellular = findViewById(R.id.smart_cellular);
            smartWifi = findViewById(R.id.smart_wifi);
            speakerBtn = findViewById(R.id.speaker_btn);
            processedView = findViewById(R.id.surface_view);
            rtspView = findViewById(R.id.rtsp_view);
            topItem = findViewById(R.id.top_item);
            tvTitleWait = findViewById(R.id.tv_title_wait);
            updateText = findViewById(R.id.update_text);
            videoBtn = findViewById(R.id.video_btn);
            webRtcGroup = findViewById(R.id.webRtc_group);
            webrtcCtlBtn = findViewById(R.id.webrtc_ctl_btn);
            webrtcInfo = findViewById(R.id.webrtc_info);
            wifiStrengthNum = findViewById(R.id.wifi_strength_num);

            resFpsInfo = findViewById(R.id.res_fps_info);

            thermalInfoContainer = findViewById(R.id.thermal_info_container);
            thermalInfo = findViewById(R.id.thermal_info);
            thermalInfoBackground = findViewById(R.id.thermal_info_background);

            // Views that the current style's layout lacks are created as detached placeholders
            if (style == LiveViewStye.Style1){
                ibGroupStyle1 = findViewById(R.id.ib_group_style1);
                // Style1 lacks the Style2 widgets, so each is a new view never added to the
                // window; visibility changes or listeners set on them have no effect on screen.
                awsCtrlContentStyle2 = new ConstraintLayout(activity);
                ibuttonCameraOffStyle2 = new ImageButton(activity);
                ibuttonSettingStyle2 = new ImageButton(activity);
                llayoutBrightnessStyle2 = new LinearLayout(activity);
                llayoutContrastStyle2 = new LinearLayout(activity);
                micLockStateStyle2 = new ImageView(activity);
                webrtcMenuBtnStyle2 = new ToggleButton(activity);
            } else {
                // Style2 binds its own widgets and gives ibGroupStyle1 a detached Group instead.
                awsCtrlContentStyle2 = findViewById(R.id.aws_ctrl_content_style2);
                ibuttonCameraOffStyle2 = findViewById(R.id.ibutton_camera_off_style2);
                ibuttonSettingStyle2 = findViewById(R.id.ibutton_setting_style2);
                llayoutBrightnessStyle2 = findViewById(R.id.llayout_brightness_style2);
                llayoutContrastStyle2 = findViewById(R.id.llayout_contrast_style2);
                micLockStateStyle2 = findViewById(R.id.mic_lock_state_style2);
                webrtcMenuBtnStyle2 = findViewById(R.id.webrtc_menu_btn_style2);
                ibGroupStyle1 = new Group(activity);
            }
        }

    }

    private enum Resolution {FULL_HD, HD, VGA, FULL_HD_1080X1920, HD_720X1280, VGA_480X640}
    //endregion declaration

    private void setPtzPhoneMode(int zoom, int mAxisX, int mAxisY, int isBackLash){
        // Touch AE is considered only for a zoom of zero or more and only while the controller's
        // touch-AE flag is on; a negative zoom goes straight to disabling touch AE.
        boolean touchAeRequested = (zoom >= 0) && (WebCommandCameraController.Companion.getEnableTouchAe());
        Point nextPoint = new Point(mAxisX, mAxisY);
        // The controller computes the pan/tilt move from the current position, the current
        // magnification, the requested point and the requested zoom; magnification has not yet
        // been updated here.
        WebCommandCameraController.Companion.getInstance().calcPanTiltAxisFromWebCommand(
                WebCommandCameraController.Companion.getCurrentPosition(),
                WebCommandCameraController.Companion.getCurrentMagnification(),
                nextPoint,
                zoom
        );
        LogUtil.d("LiveViewActivity", "CPos(${WebCommandCameraController.currentPosition}) ZOOM($magnification) NextPos($nextPoint)");
        LogUtil.d("LiveViewActivity", "Moved($movedPoint)");

        boolean isTouchAeValid = false;
        if (touchAeRequested) {
            // Compares against the previous magnification, because the new value is stored only
            // further down. Example: previous 3, zoom 2 disables touch AE and leaves
            // isTouchAeValid false, while previous 2 with zoom 2 or 3 enables it and marks it
            // valid.
            if (WebCommandCameraController.Companion.getCurrentMagnification() > zoom) {
                setTouchAeControlSmaphoCameraModel(false);
            } else {
                if (WebCommandCameraController.Companion.getCurrentMagnification() == zoom) {
                    setTouchAeControlSmaphoCameraModel(true);
                } else {
                    WebCommandCameraController.Companion.getCurrentMagnification();
                    setTouchAeControlSmaphoCameraModel(true);
                }

                isTouchAeValid = true;
            }
        } else {
            setTouchAeControlSmaphoCameraModel(false);
        }

        // Set when a positive zoom changes the stored magnification, to make WebRtc re-evaluate
        // the app state.
        boolean forceAEMode = false;
        if (zoom > 0) {
            // Maps zoom 1 to linear zoom 0, the widest setting, and each further step adds 1/d,
            // where d is CameraDigitalZoom.X8's value plus one. For example, zoom 3 gives 2/d. A
            // zoom of 0 or below leaves the camera zoom untouched.
            cameraControl.getCameraControl().setLinearZoom((float) (zoom - 1) / (SettingManager.CameraDigitalZoom.X8.getValue() + 1));
            // Only a real change of magnification updates the controller and forces the AE
            // refresh; repeating the same zoom does neither.
            if (WebCommandCameraController.Companion.getCurrentMagnification() != zoom) {
                WebCommandCameraController.Companion.setCurrentMagnification(zoom);
                forceAEMode = true;
            }
        }

        // Turns the touch-AE flag back on after every call, so the next call with a zoom of zero
        // or more will evaluate touch AE again.
        if (!WebCommandCameraController.Companion.getEnableTouchAe()) WebCommandCameraController.Companion.setEnableTouchAe(true);

        if (forceAEMode) WebRtc.Companion.getInstance().onAppStateChange();

        // Reports the touch-AE outcome to the WebRTC listener, which is true only when touch AE
        // was requested and the previous magnification was not above the requested zoom.
        webRtcListener.onAutoAeSettingChanged(isTouchAeValid);
    }

    /**
     * Evaluates the conditions on the calling thread, then posts only the visibility change to the
     * UI thread, so it can be called from any thread. INVISIBLE keeps the view's layout space.
     */
    private void ProcessedViewVisibility() {
        int vVisibilty = (isProcessedViewEnable() == true ? View.VISIBLE : View.INVISIBLE);
        runOnUiThread(()-> binding.processedView.setVisibility(vVisibilty));
    }

    /**
     * True when any one condition holds; the view is hidden only when all four are off.
     */
    private boolean isProcessedViewEnable() {
        // Remote pointer freeze mode, privacy (face/background),
        // timestamp overlay or smartphone camera mode

        return isRemotePointerFreezeMode
                || (privacySettingsStatus != PrivacySettingsStatus.OFF)
                || TimeStampUtil.isTimeStamp()
                || isSmaphoCameraMode;
    }

    /**
     * Converts a Surface rotation constant to degrees; any unrecognised value, including
     * ROTATION_0, yields 0.
     */
    private int getDegreeFromRotation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90 -> {
                return 90;
            }
            case Surface.ROTATION_180 -> {
                return 180;
            }
            case Surface.ROTATION_270 -> {
                return 270;
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * The timestamp overlay takes priority: while it is on, gestures go to the processed view
     * whatever the connection. Otherwise a wired connection uses the UVC camera view and a
     * non-wired one uses the RTSP view.
     */
    void switchGestureLayer(boolean isWired) {
        GestureLiveviewTouchAdapterImpl touchAdapter = TimeStampUtil.isTimeStamp() ? new GestureLiveviewTouchAdapterImpl(binding.processedView
        ) : (isWired ? new GestureLiveviewTouchAdapterImpl(binding.cameraView) : new GestureLiveviewTouchAdapterImpl(binding.rtspView));

        // Runs on the UI thread because it may add a view to the hierarchy.
        runOnUiThread(() -> {
            // Adds the container only on the first call, so repeated switches never attach a
            // second gesture layer.
            if (mGestureLayer != null) {
                mGestureLayer.setTouchAdapter(touchAdapter);
            } else {
                mGestureLayer = new GestureLayer(this, touchAdapter, this);
                binding.liveviewContent.addView(mGestureLayer.getContainer(), layoutParams);
            }
        });
    }

    /**
     * Listens for wired headset plug events and Bluetooth ACL connect and disconnect; the null
     * check makes repeated calls register only once.
     */
    private void registerMonitorHeadsetReceiver() {
        if (monitorHeadsetReceiver == null) {
            monitorHeadsetReceiver = new HeadsetBroadcastReceiver();
            IntentFilter headsetFilter = new IntentFilter();
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // From Android 14 a receiver registered for these actions is given an explicit export
            // flag; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                this.registerReceiver(monitorHeadsetReceiver, headsetFilter, RECEIVER_EXPORTED);
            } else {
                this.registerReceiver(monitorHeadsetReceiver, headsetFilter);
            }
        }
    }

    private void unregisterMonitorHeadsetReceiver() {
        if (this.monitorHeadsetReceiver != null) {
            this.unregisterReceiver(this.monitorHeadsetReceiver);
            // Clearing the field allows registerMonitorHeadsetReceiver to register a fresh
            // receiver later.
            this.monitorHeadsetReceiver = null;
        }
    }

    /**
     * Registers for battery changes and then reads the current level at once, so
     * currentBatteryLevel is filled before the first change broadcast arrives.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            this.batteryReceiver = new LiveViewActivity.BatteryBroadcastReceiver();
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                // An export flag is passed only from Android 13: exported on Android 14 and above,
                // not exported on 13. Versions below 13 register without one.
                int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                        ? Context.RECEIVER_EXPORTED
                        : Context.RECEIVER_NOT_EXPORTED;
                ContextCompat.registerReceiver(this, this.batteryReceiver, batteryFilter, flags);
            } else {
                this.registerReceiver(this.batteryReceiver, batteryFilter);
            }

            // Sticky broadcast: read the current battery state right away
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Passing a null receiver returns the last sticky battery intent, or null if none has
            // been sent, which is why the result is checked.
            if (batteryStatus != null) {
                updateBatteryLevel(batteryStatus);
            }
        }
    }

    private void unregisterBatteryReceiver() {
        if (this.batteryReceiver != null) {
            this.unregisterReceiver(this.batteryReceiver);
            this.batteryReceiver = null;
        }
    }

    /**
     * Shared by the initial sticky read and every later battery broadcast.
     */
    private void updateBatteryLevel(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras default to -1 and are ignored, and so is a level of 0; in each case the
        // previous fraction is kept.
        if (level > 0 && scale > 0) {
            // Scales to a percentage, rounds to a whole number, then divides by 100 for a
            // two-decimal fraction. Example: level 1 of scale 3 gives 33.33, rounded to 33, stored
            // as 0.33.
            currentBatteryLevel = Math.round((float) level / scale * 100) / 100f;
            LogUtil.i("LiveViewActivity", "Battery level updated: " + currentBatteryLevel);
        }
    }
    /**
     * Inner class so each broadcast updates this activity's currentBatteryLevel directly.
     */

    class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // The battery intent is passed unchanged to updateBatteryLevel.
            updateBatteryLevel(intent);
        }
    }

    private void setTouchAeControlSmaphoCameraModel(Boolean flag) {

    }

    private void closeGps(String s) {

    }

    final void appendGps(String s) {

    }

    private void createGps(String s) {

    }

    /**
     * Surface size changes from the UVC camera view are accepted and ignored.
     */
    @Override
    public void onSurfaceChanged(@NonNull CameraViewInterface view, @NonNull Surface surface, int width, int height) {
    }

    private void setDisplayOpenCV(String s) {

    }

    private void setDisplayNetControl(String s) {

    }

    private void setDisplayWebrtcControl(String s) {

    }

    /*
     * Hosts the live camera view and reacts to Bluetooth headset and battery broadcasts, and to
     * callbacks from the background-mosaic feature matching. The headset receiver records whether a
     * Bluetooth device is connected, calls onRequestSpeakerNormalExclude, then passes the speaker
     * button state and that flag to the WebRtc singleton. The matching delegate builds the target
     * feature from PrivacyMaskTargetRepository, sends matched frames to SegmentationManager, and
     * either accepts a matched rect for retracking or discards it. The three mosaic state objects and
     * retrackRect are shared between the delegate and the rest of the activity.
     */
    /**
     * One activity serves as the camera dialog parent, camera view callback, network listener, gesture
     * listener, connection checker, lifecycle observer and login timer listener.
     */

    class HeadsetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    intent.getIntExtra("state", -1);
                    break;

                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    handleBluetoothConnected();
                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    handleBluetoothDisconnected();
                    break;
            }
        }

        @SuppressLint("MissingPermission")
        private void handleBluetoothConnected() {
            // The connected-device query runs 3500 ms after the ACL event on mMainHandler, so the
            // binding and WebRtc calls also run on that handler's thread.
            mMainHandler.postDelayed(() -> {
                if (mBluetoothHeadset == null) {
                    LogUtil.e("LiveViewActivity", "mBluetoothHeadset is null. Ensure it is initialized.");
                    return;
                }

                List<BluetoothDevice> connectedDevices = mBluetoothHeadset.getConnectedDevices();
                // With no connected headset devices, nothing changes and the earlier flag and
                // speaker mode stay as they were.
                if (!connectedDevices.isEmpty()) {
                    isBluetoothConnected = true;
                    onRequestSpeakerNormalExclude();
                    WebRtc webrtc = WebRtc.Companion.getInstance();
                    webrtc.setSpeakerMode(binding.speakerBtn.getState(), isBluetoothConnected);
                }
            }, 3500);
        }

        private void handleBluetoothDisconnected() {
            // Unlike the connect path, a disconnect updates the flag and speaker mode at once,
            // with no delay and no device query.
            isBluetoothConnected = false;
            onRequestSpeakerNormalExclude();
            WebRtc webrtc = WebRtc.Companion.getInstance();
            webrtc.setSpeakerMode(binding.speakerBtn.getState(), isBluetoothConnected);
        }
    }


    private class FeatureMatchingManagerDelegateImpl implements FeatureMatchingManagerDelegate {

        @Override
        public void setMatchingImage(Bitmap bitmap) {
        }

        @Override
        public void registerFeatureInfo(RectF rectInfo, List<? extends KeyPoint> keyPoints, Mat descriptor) {
        }

        @Override
        public TargetFeature getTargetFeature(int num) {
            PrivacyMaskTargetRepository.MosaicFeaturesData data = PrivacyMaskTargetRepository.INSTANCE.getMosaicFeaturesDataList().get(num);
            currentTargetFeature = new TargetFeature(data.getRectInfo(), data.getKeyPoints(), data.getDescriptor());
            return currentTargetFeature;
        }


        @Override
        public int getTargetFeatureInfo() {
            // 0 while no target is set, else the number of its registered views.
            return currentTargetFeature == null ? 0 : PrivacyMaskTargetRepository.INSTANCE.getMosaicFeaturesDataList().size();
        }

        @Override
        public void getMatching(PointF centerpos) {
        }

        @Override
        public void setReTrackRect(RectF matchedResult) {
            LogUtil.d("LiveViewActivity", ">>> setRetrackRect:"+matchedResult);
            // マチングしたRectを設定する
            mTrackManager.stop();
            if(mTrackManager.stopCameraStableCheck())
            {
                if(matchedResult != null)
                {
                    // Rectの幅と高さがともに0
                    if(matchedResult.left == matchedResult.right && matchedResult.top == matchedResult.bottom)
                    {
                        retrackRect = null;
                    }
                    // Rectの幅または高さが負
                    else if (matchedResult.left > matchedResult.right || matchedResult.top > matchedResult.bottom)
                    {
                        retrackRect = null;
                    }
                    else
                    {
                        // Only this branch moves the mosaic state to TrackingStart, so tracking
                        // restarts only from a rect with usable extents.
                        retrackRect = matchedResult;
                        bgMosaicState.setNext(BGMosaicState.Status.TrackingStart);
                    }

                }
                else{
                    retrackRect = null;
                }
            }
            else
            {
                retrackRect = null;
            }

            // The retracking state returns to None on every path, whether the rect was accepted or
            // not.
            bgMosaicRocessRetrackingState.setState(BGMosaicProcessRetrackingState.Status.None);
        }

        @Override
        public void matchingSucceeded(Bitmap bitmap, PointF centerPos) {
            LogUtil.d("LiveViewActivity", "MatchingSucceeded " + centerPos);
            if (mSegmentationManager != null) {
                // The matched frame and its center point go to segmentation only when a
                // SegmentationManager exists. Otherwise the success is only logged.
                mSegmentationManager.run(bitmap, centerPos);
            }
        }

        @Override
        public void matchingError() {
            LogUtil.d("LiveViewActivity", "MatchingError");
            // A failed match sets the target matching state back to None and leaves retrackRect
            // untouched.
            bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
        }

        @Override
        public void CameraStableCheckStart(int timeMsec) {
            // Starts the timed stability check whose result setReTrackRect later reads through
            // stopCameraStableCheck.
            mTrackManager.startCameraStableCheck(timeMsec);
        }

        @Override
        public Bitmap getTargetImage() {
            return null;
        }

        @Override
        public boolean getMatchingTestFlg() {
            return false;
        }

    }
}
