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
package com.dordeza.UVCCameraXacti.view;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelProvider;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState;
import com.dordeza.UVCCameraXacti.encoder.audio.AudioEncoder;
import com.dordeza.UVCCameraXacti.encoder.video.VideoEncoder;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.rtmp.rtmp.RtmpClient;
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService;
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModel;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory;
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects;
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformation;
import com.dordeza.UVCCameraXacti.ui.items.item_information.ItemInformationDao;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModel;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.NetworkUtils;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.WLANManager;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.json.JSONArray;

public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker,
        LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

    //variables for RTMP Streaming
    private RtmpClient rtmpClient;
    /**
     * Stopped together with audioEncoder and rtmpClient when a failed connection is still
     * streaming.
     */
    private VideoEncoder videoEncoder;
    private static AudioEncoder audioEncoder;
    /**
     * Chooses which controls an unlock reveals: mic, video and RTMP buttons when true, WebRTC
     * controls when false.
     */
    private boolean isRtmpStreamingAvailable;
    /**
     * Set true only in onConnectionSuccess; set false on failure, disconnect and auth error.
     */
    private boolean isRtmpLiveStreaming;
    /**
     * When true, WebRTC controls are shown on unlock even if the current control style is locking.
     */
    private boolean isWebRtcAvailable;

    //Handler
    private final Handler mMainHandler;

    //DB
    private ItemInformationDao itemInformationDao;

    /**
     * Stored with every inserted item record; null is written as an empty string.
     */
    private String mSerial;

    //button LockDown Time
    private long mLockDownTime;
    private long mLockDuration;
    /**
     * Set once a hold is accepted, so the release skips the short-tap bounce animation.
     */
    private boolean isLongClick;
    /**
     * False from a press until its one-second check runs; presses in that window only show the
     * hint.
     */
    private boolean isButtonClickable;

    //SettingManager
    private SettingManager mSettingManager;
    /**
     * Its isLocking() decides whether WebRTC controls appear on unlock when WebRTC is not
     * available.
     */
    private SettingManager.ControlStyle mCurrentControlStyle;

    //AutoUpload
    AutoUploadService autoUploadService;
    AlertDialog progressDialog;
    /**
     * Gates loadAutoUploadList; when false, the saved pending list is neither reloaded nor
     * started.
     */
    private boolean isAllAutoUpload;

    private UserInformationViewModel userInformationViewModel;
    private CameraListViewModel cameraListViewModel;
    private ItemCtrlViewModel itemCtrlViewModel;
    /**
     * Holds the pending upload list as a JSON array string under "autoUploadFilesList".
     */
    private SharedPreferences appsettings;

    /**
     * Decides whether unlocking shows the movie-off button in place of movie-on.
     */
    boolean isRecording;
    /**
     * Reset to 0 before each non-simple-mode photo capture.
     */
    private long btnClrCnt;
    /**
     * When false, wirelessAPConnect reports false at once without touching the network.
     */
    private boolean isConnectionSupport;
    /**
     * Only in this mode does lock or unlock change the flashlight button's visibility.
     */
    boolean isSmaphoCameraRearMode;

    LiveViewActivityBinding binding;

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


}
