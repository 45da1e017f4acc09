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
package com.dordeza.UVCCameraXacti.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.ExposureState;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements several listener interfaces, so camera dialog, camera view, network, gesture,
 * connection, lifecycle and timer callbacks all land on this one activity and share its fields.
 */
public class LiveViewActivity extends AppCompatActivity
        implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener
{
    /**
     * View binding through which most methods reach buttons, tabs and the live-view container;
     * none of them checks it for null, so it must be set before any handler runs.
     */
    LiveViewActivityBinding binding;

    /**
     * States passed to webRtcMenuVisibility; hideButton asks only for Invisible, and only in
     * auto-hide style outside simple mode.
     */
    private enum WebRtcMenuStatus {
        Folded,
        Unfolded,
        Invisible
    }

    /**
     * Bitmask of button state: bits 0x4, 0x8 and 0x10 decide whether camera-on, movie-off and
     * movie-on are included when showButton and hideButton run, and the other bits are set and
     * cleared alongside them by the handlers; showInitButton gives the starting value.
     */
    private long btnStatus;
    /**
     * Masks paired by index with btnID; 0xFFFF is a sentinel that ends the loops in showButton and
     * hideButton, so it must stay the last entry and btnID needs one id for every mask before it.
     */
    private static final long[] btnVisi = {0x4, 0x8, 0x10, 0xFFFF};
    /**
     * Ids in the same order as the masks: index 0 is camera-on, 1 movie-off, 2 movie-on.
     */
    private static final int[] btnID = {R.id.ibutton_camera_on, R.id.ibutton_movie_off, R.id.ibutton_movie_on};

    // Property--------------------------------------------------------------------------------------
    boolean isSmaphoCameraMode;
    Camera cameraControl;
    UVCCameraHelper mCameraHelper;
    boolean isRecording;
    long btnCtrl;
    long btnCtrlCnt;
    private  long btnClrCnt;
    private boolean isBtnDsp;
    private boolean isChgRes;
    /**
     * Reset to zero each time isChgRes is raised by a resolution or frame-rate change.
     */
    private long cntChgRes;
    private int screenWidth;
    private int screenHeight;
    private int previewWidth;
    private int previewHeight;
    int previewRate;
    /**
     * Labels for the frame-rate dialog; entry i must describe frameRate[i], because the click
     * handler uses the row position directly as an index into frameRate.
     */
    private static final String[] frameRateString = {"30 fps", "25 fps", "10 fps", "5 fps"};
    /**
     * Rates handed to mCameraHelper.updateFramerate; the same length and order as frameRateString.
     */
    private static final int[] frameRate = {30, 25, 10, 5};
    private static RecordParams params;
    private boolean isPreview;

    private int navigationBarSize;
    private AlertDialog mDialog;
    private GestureLayer mGestureLayer;

    boolean isWebRtcConnect;

    boolean isOnPause;
    Context appContext;
    private boolean isRtmpLiveStreamingAvailable;
    private boolean isQrMode;
    /**
     * Row position last picked in the resolution dialog, counted over the list after null sizes
     * are dropped.
     */
    private int mResolutionId;
    private Xaccma xaccma;
    private boolean isWiredMode;

    private CameraSettingData mCameraSetting;
    /**
     * setInvisiById and hideButton call isAutoHide on it and movieOffButton dereferences it
     * directly, so it must be non-null before those run.
     */
    private SettingManager.ControlStyle mCurrentControlStyle;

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

}
