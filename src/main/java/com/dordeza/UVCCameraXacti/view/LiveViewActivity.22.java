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
package com.dordeza.UVCCameraXacti.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;

import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.databinding.BottomBarBinding;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.gesture.touch.adapter.GestureLiveviewTouchAdapterImpl;
import com.dordeza.UVCCameraXacti.ui.common.CountTimer;
import com.dordeza.UVCCameraXacti.ui.common.ToggleTriState;
import com.dordeza.UVCCameraXacti.ui.liveView.ProcessedView;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.webCommand.WebCommandCameraController;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.OverlayView;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.TimeStampUtil;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;

/**
 * The implemented interfaces let this activity take callbacks from the camera dialog, the UVC
 * camera view, the network monitor, the gesture layer, connection checks and the auth-login timer.
 */
public class LiveViewActivity extends AppCompatActivity
        implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener,
        GestureLayer.GestureDetectListener,
        ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

    /**
     * Chooses which layout's widgets LiveViewActivityBinding looks up and which it replaces with
     * detached placeholders.
     */
    public enum LiveViewStye {
        Style1, Style2
    }
    /**
     * CameraX camera whose CameraControl setPtzPhoneMode uses to apply linear zoom, so it must be
     * set before any positive zoom arrives.
     */
    Camera cameraControl;
    /**
     * One of the four conditions that make isProcessedViewEnable true.
     */
    boolean isSmaphoCameraMode;

    //region declaration
    LiveViewActivityBinding binding;
    /**
     * Battery charge as a fraction from 0 to 1, rounded to two decimals by updateBatteryLevel.
     */
    private float currentBatteryLevel;

    private enum WebRtcMenuStatus {Folded, Unfolded, Invisible}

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


    private enum MicSettings {MIC_OFF, MIC_ON}

    enum SafeModeState {NONE, IN, OUT}

    private enum PrivacySettingsStatus {OFF, FACE, BACKGROUND}

    private enum Resolution {FULL_HD, HD, VGA, FULL_HD_1080X1920, HD_720X1280, VGA_480X640}

    /**
     * Created lazily by switchGestureLayer on first use; later calls only swap its touch adapter.
     */
    private GestureLayer mGestureLayer;
    /**
     * Layout parameters used when the gesture layer's container is added to liveviewContent.
     */
    private FrameLayout.LayoutParams layoutParams;

    private boolean isRemotePointerFreezeMode = false;
    /**
     * Any value other than OFF, including null, makes isProcessedViewEnable true.
     */
    private PrivacySettingsStatus privacySettingsStatus;

    /**
     * Kept so register calls are skipped while a receiver is active and so unregister can release
     * exactly the instance that was registered.
     */
    private BroadcastReceiver monitorHeadsetReceiver;
    private BroadcastReceiver batteryReceiver;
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
     * Receives the touch-AE validity computed at the end of setPtzPhoneMode.
     */
    private WebRtc.StatusListener webRtcListener;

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
        public void onReceive(Context context, Intent intent) {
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
}
