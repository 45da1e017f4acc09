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
package com.dordeza.UVCCameraXacti.view;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.CustamProgressDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModel;
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.ThermalStatusHelper;
import com.dordeza.UVCCameraXacti.utils.UVCCommandHelper;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the dialog, surface, network, gesture, connection, lifecycle and auth-timer listener
 * interfaces, so all those callbacks land in this one activity and share its flags.
 */
@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
public class LiveViewActivity extends AppCompatActivity
        implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver,
        AuthLoginStateHelper.OnTimerCompleteListener {

    // Set to "FORCE_END" by onDestroy when a recording is still running at teardown.
    String mStopReason;
    Context appContext;
    LiveViewActivityBinding binding;
    private FirmwareUpdateViewModel firmwareUpdateViewModel;
    private CustamProgressDialog firmwareUpdateProgressDialog;
    // Bound to the main looper; onDestroy removes everything pending on it, so no queued runnable
    // runs against a destroyed activity.
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // onDestroy clears this handler without a null check, so it must be assigned before the
    // activity can be destroyed.
    private Handler mThreadHandler;
    private CallNotificationHelper notificationHelper;


    // onSingleTapped passes Unfolded to webRtcMenuVisibility when the control style auto-hides.
    private enum WebRtcMenuStatus { Folded, Unfolded, Invisible }

    // Chooses the wired or wireless wait message. It decides whether onDestroy stops rtspView or
    // schedules termination, and it gates swipe pan/tilt.
    private boolean isWiredMode;
    // Recomputed on each tap while previewing; true only for a wired, non-smartphone camera that
    // supports the command and is in PT angle mode.
    private boolean isPtzMode;

    // True from the first surface creation with the camera open until the surface is destroyed; it
    // guards both surface callbacks so each transition runs once.
    private boolean isPreview;
    private CameraViewInterface mUVCCameraView;
    private GestureLayer mGestureLayer;
    // isAutoHide() decides whether a tap brings back the record buttons and the streaming menus.
    private SettingManager.ControlStyle mCurrentControlStyle;

    // Shown by showProgDialog for every state from 1 to 4; isProgress turns true once it is on
    // screen.
    AlertDialog progressDialog;
    // For states 2 and 3, each showProgDialog call replaces this timer and its task with a new
    // daemon Timer, so it never keeps the process alive on its own.
    Timer progDiagDisTimer;
    private TimerTask progDiagDisTask;
    Camera cameraControl;

    // The three flags below are written to saved state by onSaveInstanceState, but only the first
    // one that is true.
    boolean isDisconnectOnRecording;
    private boolean isDisconnectOnWebRtc;
    private boolean isHomeOrBackOnRecording;

    UVCCameraHelper mCameraHelper;


    // Passed to the gesture layer as the original texture view size whenever a preview surface is
    // created.
    private int previewWidth;
    private int previewHeight;

    boolean isProgress;
    boolean isRecording;
    boolean isSmaphoCameraMode;
    boolean isSmaphoCameraRearMode;
    boolean isWebRtcConnect;
    // Static, so the value outlives this activity instance; filled from the push intent's
    // "channelName" extra before the response dialog appears.
    private static String mLiveSupportChannelName = null;

    private boolean isWebRtcAvailable;
    private boolean isLiveAndVodAvailable;
    private boolean isLiveAndVodAvailableBackground;
    private boolean isAllAutoUpload;

    private boolean isLiveAndVodConnect;

    private boolean isWebRtcBackground;
    private boolean isRtmpStreamingAvailable;
    private boolean isRtmpLiveStreaming;
    // Static; in simple mode, when no streaming path is available, it alone decides whether
    // awsGroup stays visible after a tap.
    static boolean isLiveAndVodAvailableLived = false;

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

                movieRecording();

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
}
