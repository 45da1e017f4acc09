/*
 * Rearranges the live-view overlay controls whenever the screen orientation changes. The method
 * reads the root view's current size, the timestamp setting, the preview dimensions and any
 * pending update notice. It then rewrites the ConstraintLayout and RelativeLayout parameters of
 * the recording, camera, lock, audio, video and control views. There are two nearly parallel
 * branches: one for XacApplication.isSimpleMode, and a fuller one that also places a second
 * camera-off button, a menu button and another mic view. The preview size and mode flags must be
 * set before a call, because the method reads them but never assigns them.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;
import androidx.lifecycle.LifecycleObserver;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyRepository;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModel;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.TimeStampUtil;
import java.util.Objects;

/**
 * Activity that is the callback target for the camera dialog, the camera view, network state,
 * gesture, connection, lifecycle and login-timer events. The shown part only computes where
 * overlay views sit for a given orientation, editing existing layout params in place and handing
 * them back to their views.
 */
public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener,
        ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

    /**
     * Generated view binding that gives direct references to every view the layout routine moves.
     * It must already be inflated before updateLayoutForOrientation runs, because every branch
     * dereferences it without a null check.
     */
    LiveViewActivityBinding binding;

    private FrameLayout.LayoutParams layoutParams;

    /**
     * Preview dimensions are only compared with each other here. A preview taller than it is wide
     * is one of the four conditions that raise the portrait vertical bias from 0.1 to 0.13.
     */
    private int previewWidth, previewHeight;

    /**
     * Receives the normalized screen dimensions on every layout pass. It is called
     * unconditionally, so it must be non-null before the first orientation update.
     */
    private GestureLayer mGestureLayer;
    /**
     * May be null, in which case update-notice handling is skipped and the layout treats the
     * update text as hidden, using the smaller top margins.
     */
    private InformationNotifyViewModel informationNotifyViewModel;

    /**
     * Read unconditionally when the timestamp setting is fetched, so it must be assigned before
     * any layout pass.
     */
    private SettingManager mSettingManager;
    /**
     * The last of the four conditions that must all hold for the raised 0.13 portrait bias.
     */
    private boolean isRtmpLiveStreamingAvailable; // rtmp spec
    /**
     * When true, camera-related update notices are dropped or reduced to the app-only notice
     * before they are shown.
     */
    boolean isSmaphoCameraMode;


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
}
