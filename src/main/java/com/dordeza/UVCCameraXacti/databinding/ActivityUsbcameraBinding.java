/*
 * Holds typed references to the views of the activity_usbcamera layout, so an activity can reach
 * them without repeated id lookups. Instances come only from bind, either directly or through one
 * of the inflate overloads. inflate builds the view tree from the layout resource and passes its
 * root to bind. bind resolves each required id under that root and wraps the included bottom bar
 * in its own BottomBarBinding. If any id is absent, bind stops at that id and throws an exception
 * naming it, so a binding object exists only when every view was found; after that all references
 * are final and never change.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.serenegiant.usb.widget.UVCCameraTextureView;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.ui.common.CountTimer;
import com.dordeza.UVCCameraXacti.ui.common.ToggleTriState;
import com.dordeza.UVCCameraXacti.ui.liveView.ProcessedView;
import com.dordeza.UVCCameraXacti.utils.OverlayView;
import com.dordeza.UVCCameraXacti.view.GraphicOverlay;

/**
 * Every public field is final and annotated non-null, and the constructor is private. The
 * invariant holds because bind builds an instance only after every lookup has returned a non-null
 * view. Code that reads these fields needs no null checks, but it must not use a binding for a
 * layout variant that leaves out any of these ids, since bind would throw instead.
 */
public final class ActivityUsbcameraBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, so callers see the root only as the RelativeLayout
   * that bind cast it to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout allOperationIconsContent;

  @NonNull
  public final ConstraintLayout awsCtrlContentStyle2;

  /**
   * This is a ConstraintLayout Group, not a container. Changing its visibility changes the
   * visibility of the views it references, while the Group itself draws nothing; ptzGroup and
   * webRtcGroup work the same way.
   */
  @NonNull
  public final Group awsGroup;

  @NonNull
  public final ToggleButton awsMicBtn;

  /**
   * This is a nested binding object, not a View. Its own fields give access to the views inside
   * the included bottom_bar layout, and the included root is reached through its getRoot.
   */
  @NonNull
  public final BottomBarBinding bottomBar;

  /**
   * callingCounter, reconnectCounter and recordingCounter share the CountTimer type, so the
   * compiler cannot catch a mix-up between them in the constructor call in bind.
   */
  @NonNull
  public final CountTimer callingCounter;

  @NonNull
  public final ImageView cameraBattery;

  /**
   * cameraView, rtspView and surfaceView are three separate display views of different types, each
   * found by its own id. Each field holds exactly the class named in its declaration.
   */
  @NonNull
  public final UVCCameraTextureView cameraView;

  @NonNull
  public final TextView cellularStrengthNum;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final TextView hardwareInfo;

  @NonNull
  public final ImageButton ibuttonCameraOffStyle2;

  @NonNull
  public final ImageButton ibuttonCameraOn;

  @NonNull
  public final ImageButton ibuttonFlashlight;

  @NonNull
  public final ImageButton ibuttonLock;

  @NonNull
  public final ImageButton ibuttonMovieOff;

  @NonNull
  public final ImageButton ibuttonMovieOn;

  @NonNull
  public final ImageButton ibuttonPanLeft;

  @NonNull
  public final ImageButton ibuttonPanRight;

  @NonNull
  public final ImageButton ibuttonQrbase;

  /**
   * Unlike its ibutton neighbours, this field is typed as a plain Button, so ImageButton methods
   * such as setImageResource are not available on it without a cast.
   */
  @NonNull
  public final Button ibuttonQrnull2;

  @NonNull
  public final ImageButton ibuttonQrverify;

  @NonNull
  public final ImageButton ibuttonSettingStyle2;

  @NonNull
  public final ImageButton ibuttonTiltCenter;

  @NonNull
  public final ImageButton ibuttonTiltDown;

  @NonNull
  public final ImageButton ibuttonTiltUp;

  @NonNull
  public final ImageButton ibuttonUnlock;

  @NonNull
  public final ImageButton ibuttonZoomTele;

  @NonNull
  public final ImageButton ibuttonZoomWide;

  @NonNull
  public final ImageView ivLockMsg;

  @NonNull
  public final ImageView ivPtz;

  @NonNull
  public final RelativeLayout layoutWaitDialog;

  @NonNull
  public final ImageView liveState;

  @NonNull
  public final TextView liveViewTextView;

  @NonNull
  public final ConstraintLayout liveviewContent;

  @NonNull
  public final ConstraintLayout liveviewPtzContent;

  @NonNull
  public final LinearLayout llayoutBrightnessStyle2;

  @NonNull
  public final LinearLayout llayoutContrastStyle2;

  @NonNull
  public final ToggleButton micBtn;

  @NonNull
  public final ImageView micLockStateStyle2;

  @NonNull
  public final TextView networkInfo;

  @NonNull
  public final TextView opencvInfo;

  @NonNull
  public final TextView organizationName;

  @NonNull
  public final OverlayView overlayView;

  @NonNull
  public final ProgressBar pb1;

  @NonNull
  public final ProgressBar progressWebRtc;

  @NonNull
  public final Group ptzGroup;

  @NonNull
  public final ConstraintLayout qrClnull;

  @NonNull
  public final CountTimer reconnectCounter;

  @NonNull
  public final CountTimer recordingCounter;

  @NonNull
  public final TextView resFpsInfo;

  @NonNull
  public final ToggleButton rtmpCtlBtn;

  @NonNull
  public final RtspSurfaceView rtspView;

  @NonNull
  public final ImageView smartBattery;

  @NonNull
  public final TextView smartBatteryNum;

  @NonNull
  public final ImageView smartCellular;

  @NonNull
  public final ImageView smartWifi;

  /**
   * Declared as the custom ToggleTriState type rather than ToggleButton like the other toggles, so
   * only ToggleTriState's own API is available on this field.
   */
  @NonNull
  public final ToggleTriState speakerBtn;

  @NonNull
  public final ProcessedView surfaceView;

  @NonNull
  public final TextView thermalInfo;

  /**
   * Typed as a bare View, so only View methods such as setBackground or setVisibility apply unless
   * a caller casts it.
   */
  @NonNull
  public final View thermalInfoBackground;

  @NonNull
  public final RelativeLayout thermalInfoContainer;

  @NonNull
  public final LinearLayout topItem;

  @NonNull
  public final TextView tvTitleWait;

  @NonNull
  public final TextView updateText;

  @NonNull
  public final ToggleButton videoBtn;

  @NonNull
  public final Group webRtcGroup;

  @NonNull
  public final ToggleButton webrtcCtlBtn;

  @NonNull
  public final TextView webrtcInfo;

  @NonNull
  public final ToggleButton webrtcMenuBtnStyle2;

  @NonNull
  public final TextView wifiStrengthNum;

  /**
   * Private, so bind is the only way to create an instance. Many parameters share a type, for
   * example the sixteen ImageButtons, so the order of arguments is the only thing tying each view
   * to its field.
   */
  private ActivityUsbcameraBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout allOperationIconsContent,
      @NonNull ConstraintLayout awsCtrlContentStyle2, @NonNull Group awsGroup,
      @NonNull ToggleButton awsMicBtn, @NonNull BottomBarBinding bottomBar,
      @NonNull CountTimer callingCounter, @NonNull ImageView cameraBattery,
      @NonNull UVCCameraTextureView cameraView, @NonNull TextView cellularStrengthNum,
      @NonNull GraphicOverlay graphicOverlay, @NonNull TextView hardwareInfo,
      @NonNull ImageButton ibuttonCameraOffStyle2, @NonNull ImageButton ibuttonCameraOn,
      @NonNull ImageButton ibuttonFlashlight, @NonNull ImageButton ibuttonLock,
      @NonNull ImageButton ibuttonMovieOff, @NonNull ImageButton ibuttonMovieOn,
      @NonNull ImageButton ibuttonPanLeft, @NonNull ImageButton ibuttonPanRight,
      @NonNull ImageButton ibuttonQrbase, @NonNull Button ibuttonQrnull2,
      @NonNull ImageButton ibuttonQrverify, @NonNull ImageButton ibuttonSettingStyle2,
      @NonNull ImageButton ibuttonTiltCenter, @NonNull ImageButton ibuttonTiltDown,
      @NonNull ImageButton ibuttonTiltUp, @NonNull ImageButton ibuttonUnlock,
      @NonNull ImageButton ibuttonZoomTele, @NonNull ImageButton ibuttonZoomWide,
      @NonNull ImageView ivLockMsg, @NonNull ImageView ivPtz,
      @NonNull RelativeLayout layoutWaitDialog, @NonNull ImageView liveState,
      @NonNull TextView liveViewTextView, @NonNull ConstraintLayout liveviewContent,
      @NonNull ConstraintLayout liveviewPtzContent, @NonNull LinearLayout llayoutBrightnessStyle2,
      @NonNull LinearLayout llayoutContrastStyle2, @NonNull ToggleButton micBtn,
      @NonNull ImageView micLockStateStyle2, @NonNull TextView networkInfo,
      @NonNull TextView opencvInfo, @NonNull TextView organizationName,
      @NonNull OverlayView overlayView, @NonNull ProgressBar pb1, @NonNull ProgressBar progressWebRtc,
      @NonNull Group ptzGroup, @NonNull ConstraintLayout qrClnull,
      @NonNull CountTimer reconnectCounter, @NonNull CountTimer recordingCounter,
      @NonNull TextView resFpsInfo, @NonNull ToggleButton rtmpCtlBtn, @NonNull RtspSurfaceView rtspView,
      @NonNull ImageView smartBattery, @NonNull TextView smartBatteryNum,
      @NonNull ImageView smartCellular, @NonNull ImageView smartWifi,
      @NonNull ToggleTriState speakerBtn, @NonNull ProcessedView surfaceView,
      @NonNull TextView thermalInfo, @NonNull View thermalInfoBackground,
      @NonNull RelativeLayout thermalInfoContainer, @NonNull LinearLayout topItem,
      @NonNull TextView tvTitleWait, @NonNull TextView updateText, @NonNull ToggleButton videoBtn,
      @NonNull Group webRtcGroup, @NonNull ToggleButton webrtcCtlBtn,
      @NonNull TextView webrtcInfo, @NonNull ToggleButton webrtcMenuBtnStyle2,
      @NonNull TextView wifiStrengthNum) {
    // Each argument is stored as given, and nothing here checks for null. The non-null guarantee
    // rests entirely on the checks bind runs before calling this constructor.
    this.rootView = rootView;
    this.allOperationIconsContent = allOperationIconsContent;
    this.awsCtrlContentStyle2 = awsCtrlContentStyle2;
    this.awsGroup = awsGroup;
    this.awsMicBtn = awsMicBtn;
    this.bottomBar = bottomBar;
    this.callingCounter = callingCounter;
    this.cameraBattery = cameraBattery;
    this.cameraView = cameraView;
    this.cellularStrengthNum = cellularStrengthNum;
    this.graphicOverlay = graphicOverlay;
    this.hardwareInfo = hardwareInfo;
    this.ibuttonCameraOffStyle2 = ibuttonCameraOffStyle2;
    this.ibuttonCameraOn = ibuttonCameraOn;
    this.ibuttonFlashlight = ibuttonFlashlight;
    this.ibuttonLock = ibuttonLock;
    this.ibuttonMovieOff = ibuttonMovieOff;
    this.ibuttonMovieOn = ibuttonMovieOn;
    this.ibuttonPanLeft = ibuttonPanLeft;
    this.ibuttonPanRight = ibuttonPanRight;
    this.ibuttonQrbase = ibuttonQrbase;
    this.ibuttonQrnull2 = ibuttonQrnull2;
    this.ibuttonQrverify = ibuttonQrverify;
    this.ibuttonSettingStyle2 = ibuttonSettingStyle2;
    this.ibuttonTiltCenter = ibuttonTiltCenter;
    this.ibuttonTiltDown = ibuttonTiltDown;
    this.ibuttonTiltUp = ibuttonTiltUp;
    this.ibuttonUnlock = ibuttonUnlock;
    this.ibuttonZoomTele = ibuttonZoomTele;
    this.ibuttonZoomWide = ibuttonZoomWide;
    this.ivLockMsg = ivLockMsg;
    this.ivPtz = ivPtz;
    this.layoutWaitDialog = layoutWaitDialog;
    this.liveState = liveState;
    this.liveViewTextView = liveViewTextView;
    this.liveviewContent = liveviewContent;
    this.liveviewPtzContent = liveviewPtzContent;
    this.llayoutBrightnessStyle2 = llayoutBrightnessStyle2;
    this.llayoutContrastStyle2 = llayoutContrastStyle2;
    this.micBtn = micBtn;
    this.micLockStateStyle2 = micLockStateStyle2;
    this.networkInfo = networkInfo;
    this.opencvInfo = opencvInfo;
    this.organizationName = organizationName;
    this.overlayView = overlayView;
    this.pb1 = pb1;
    this.progressWebRtc = progressWebRtc;
    this.ptzGroup = ptzGroup;
    this.qrClnull = qrClnull;
    this.reconnectCounter = reconnectCounter;
    this.recordingCounter = recordingCounter;
    this.resFpsInfo = resFpsInfo;
    this.rtmpCtlBtn = rtmpCtlBtn;
    this.rtspView = rtspView;
    this.smartBattery = smartBattery;
    this.smartBatteryNum = smartBatteryNum;
    this.smartCellular = smartCellular;
    this.smartWifi = smartWifi;
    this.speakerBtn = speakerBtn;
    this.surfaceView = surfaceView;
    this.thermalInfo = thermalInfo;
    this.thermalInfoBackground = thermalInfoBackground;
    this.thermalInfoContainer = thermalInfoContainer;
    this.topItem = topItem;
    this.tvTitleWait = tvTitleWait;
    this.updateText = updateText;
    this.videoBtn = videoBtn;
    this.webRtcGroup = webRtcGroup;
    this.webrtcCtlBtn = webrtcCtlBtn;
    this.webrtcInfo = webrtcInfo;
    this.webrtcMenuBtnStyle2 = webrtcMenuBtnStyle2;
    this.wifiStrengthNum = wifiStrengthNum;
  }

  /**
   * Narrows the ViewBinding return type from View to RelativeLayout. This is safe because bind
   * already cast the root to RelativeLayout when it built the instance.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload that passes no parent and no attach. The root then has no parent, and the
   * caller is expected to attach it, for example through
   * Activity.setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivityUsbcameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is non-null, it is passed to LayoutInflater so the root gets layout params suited
   * to that parent. attachToParent decides only whether the root is then added to the parent. With
   * attachToParent true, parent must be non-null, or the addView call throws.
   */
  @NonNull
  public static ActivityUsbcameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always runs with attachToRoot false, so LayoutInflater returns the layout's own
    // root rather than the parent. bind relies on that, because it casts what it receives to
    // RelativeLayout and searches beneath it.
    View root = inflater.inflate(R.layout.activity_usbcamera, parent, false);
    // Attaching is done by hand after inflation so that root still points at the inflated
    // RelativeLayout rather than the parent. That keeps the root handed to bind the same whether
    // or not the view was attached.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw here, after the root may already have been added to
    // parent. In that case the caller gets no binding, but the parent keeps the added view.
    return bind(root);
  }

  /**
   * Binds an already inflated tree, for example one created by setContentView or by a fragment.
   * rootView must be a RelativeLayout, because the constructor call casts it. Each id is looked up
   * beneath rootView, so the root's own id is never what a lookup matches.
   */
  @NonNull
  public static ActivityUsbcameraBinding bind(@NonNull View rootView) {
    // Holds the id currently being resolved. Because it is assigned before each lookup, it still
    // names the failing id when control leaves the labeled block, and the code after the block
    // uses it to build the error message.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it with break
    // missingId. Only a complete run reaches the return at its end. The label and the local String
    // declared after the block have the same name, but Java keeps labels and variables apart, so
    // they do not clash.
    missingId: {
      // Lookups run in a fixed order, and only the first missing id is reported. Example: if
      // everything up to and including top_item resolves but tv_title_wait is absent, id holds
      // R.id.tv_title_wait at the break, later ids are never checked, and the message names
      // tv_title_wait even if update_text is missing too.
      id = R.id.all_operation_icons_content;
      ConstraintLayout allOperationIconsContent = ViewBindings.findChildViewById(rootView, id);
      if (allOperationIconsContent == null) {
        break missingId;
      }

      id = R.id.aws_ctrl_content_style2;
      ConstraintLayout awsCtrlContentStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (awsCtrlContentStyle2 == null) {
        break missingId;
      }

      id = R.id.aws_group;
      Group awsGroup = ViewBindings.findChildViewById(rootView, id);
      if (awsGroup == null) {
        break missingId;
      }

      id = R.id.aws_mic_btn;
      ToggleButton awsMicBtn = ViewBindings.findChildViewById(rootView, id);
      if (awsMicBtn == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      // The included layout is first found as a plain View by the include's id and checked for
      // null like every other view. Only after that is it handed to BottomBarBinding.bind, which
      // resolves the bottom bar's inner views.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so whatever BottomBarBinding.bind throws for a broken
      // bottom bar propagates out of this method directly and skips the missingId path.
      BottomBarBinding binding_bottomBar = BottomBarBinding.bind(bottomBar);

      id = R.id.calling_counter;
      CountTimer callingCounter = ViewBindings.findChildViewById(rootView, id);
      if (callingCounter == null) {
        break missingId;
      }

      id = R.id.camera_battery;
      ImageView cameraBattery = ViewBindings.findChildViewById(rootView, id);
      if (cameraBattery == null) {
        break missingId;
      }

      id = R.id.camera_view;
      UVCCameraTextureView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.cellular_strength_num;
      TextView cellularStrengthNum = ViewBindings.findChildViewById(rootView, id);
      if (cellularStrengthNum == null) {
        break missingId;
      }

      id = R.id.graphic_overlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.hardware_info;
      TextView hardwareInfo = ViewBindings.findChildViewById(rootView, id);
      if (hardwareInfo == null) {
        break missingId;
      }

      id = R.id.ibutton_camera_off_style2;
      ImageButton ibuttonCameraOffStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonCameraOffStyle2 == null) {
        break missingId;
      }

      id = R.id.ibutton_camera_on;
      ImageButton ibuttonCameraOn = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonCameraOn == null) {
        break missingId;
      }

      id = R.id.ibutton_flashlight;
      ImageButton ibuttonFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonFlashlight == null) {
        break missingId;
      }

      id = R.id.ibutton_lock;
      ImageButton ibuttonLock = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonLock == null) {
        break missingId;
      }

      id = R.id.ibutton_movie_off;
      ImageButton ibuttonMovieOff = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonMovieOff == null) {
        break missingId;
      }

      id = R.id.ibutton_movie_on;
      ImageButton ibuttonMovieOn = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonMovieOn == null) {
        break missingId;
      }

      id = R.id.ibutton_pan_left;
      ImageButton ibuttonPanLeft = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonPanLeft == null) {
        break missingId;
      }

      id = R.id.ibutton_pan_right;
      ImageButton ibuttonPanRight = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonPanRight == null) {
        break missingId;
      }

      id = R.id.ibutton_qrbase;
      ImageButton ibuttonQrbase = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonQrbase == null) {
        break missingId;
      }

      id = R.id.ibutton_qrnull2;
      Button ibuttonQrnull2 = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonQrnull2 == null) {
        break missingId;
      }

      id = R.id.ibutton_qrverify;
      ImageButton ibuttonQrverify = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonQrverify == null) {
        break missingId;
      }

      id = R.id.ibutton_setting_style2;
      ImageButton ibuttonSettingStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonSettingStyle2 == null) {
        break missingId;
      }

      id = R.id.ibutton_tilt_center;
      ImageButton ibuttonTiltCenter = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonTiltCenter == null) {
        break missingId;
      }

      id = R.id.ibutton_tilt_down;
      ImageButton ibuttonTiltDown = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonTiltDown == null) {
        break missingId;
      }

      id = R.id.ibutton_tilt_up;
      ImageButton ibuttonTiltUp = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonTiltUp == null) {
        break missingId;
      }

      id = R.id.ibutton_unlock;
      ImageButton ibuttonUnlock = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonUnlock == null) {
        break missingId;
      }

      id = R.id.ibutton_zoom_tele;
      ImageButton ibuttonZoomTele = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonZoomTele == null) {
        break missingId;
      }

      id = R.id.ibutton_zoom_wide;
      ImageButton ibuttonZoomWide = ViewBindings.findChildViewById(rootView, id);
      if (ibuttonZoomWide == null) {
        break missingId;
      }

      id = R.id.iv_lock_msg;
      ImageView ivLockMsg = ViewBindings.findChildViewById(rootView, id);
      if (ivLockMsg == null) {
        break missingId;
      }

      id = R.id.iv_ptz;
      ImageView ivPtz = ViewBindings.findChildViewById(rootView, id);
      if (ivPtz == null) {
        break missingId;
      }

      id = R.id.layout_wait_dialog;
      RelativeLayout layoutWaitDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutWaitDialog == null) {
        break missingId;
      }

      id = R.id.live_state;
      ImageView liveState = ViewBindings.findChildViewById(rootView, id);
      if (liveState == null) {
        break missingId;
      }

      id = R.id.live_view_text_view;
      TextView liveViewTextView = ViewBindings.findChildViewById(rootView, id);
      if (liveViewTextView == null) {
        break missingId;
      }

      id = R.id.liveview_content;
      ConstraintLayout liveviewContent = ViewBindings.findChildViewById(rootView, id);
      if (liveviewContent == null) {
        break missingId;
      }

      id = R.id.liveview_ptz_content;
      ConstraintLayout liveviewPtzContent = ViewBindings.findChildViewById(rootView, id);
      if (liveviewPtzContent == null) {
        break missingId;
      }

      id = R.id.llayout_brightness_style2;
      LinearLayout llayoutBrightnessStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (llayoutBrightnessStyle2 == null) {
        break missingId;
      }

      id = R.id.llayout_contrast_style2;
      LinearLayout llayoutContrastStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (llayoutContrastStyle2 == null) {
        break missingId;
      }

      id = R.id.mic_btn;
      ToggleButton micBtn = ViewBindings.findChildViewById(rootView, id);
      if (micBtn == null) {
        break missingId;
      }

      id = R.id.mic_lock_state_style2;
      ImageView micLockStateStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (micLockStateStyle2 == null) {
        break missingId;
      }

      id = R.id.network_info;
      TextView networkInfo = ViewBindings.findChildViewById(rootView, id);
      if (networkInfo == null) {
        break missingId;
      }

      id = R.id.opencv_info;
      TextView opencvInfo = ViewBindings.findChildViewById(rootView, id);
      if (opencvInfo == null) {
        break missingId;
      }

      id = R.id.organization_name;
      TextView organizationName = ViewBindings.findChildViewById(rootView, id);
      if (organizationName == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      OverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.pb1;
      ProgressBar pb1 = ViewBindings.findChildViewById(rootView, id);
      if (pb1 == null) {
        break missingId;
      }

      id = R.id.progressWebRtc;
      ProgressBar progressWebRtc = ViewBindings.findChildViewById(rootView, id);
      if (progressWebRtc == null) {
        break missingId;
      }

      id = R.id.ptz_group;
      Group ptzGroup = ViewBindings.findChildViewById(rootView, id);
      if (ptzGroup == null) {
        break missingId;
      }

      id = R.id.qr_clnull;
      ConstraintLayout qrClnull = ViewBindings.findChildViewById(rootView, id);
      if (qrClnull == null) {
        break missingId;
      }

      id = R.id.reconnect_counter;
      CountTimer reconnectCounter = ViewBindings.findChildViewById(rootView, id);
      if (reconnectCounter == null) {
        break missingId;
      }

      id = R.id.recording_counter;
      CountTimer recordingCounter = ViewBindings.findChildViewById(rootView, id);
      if (recordingCounter == null) {
        break missingId;
      }

      id = R.id.res_fps_info;
      TextView resFpsInfo = ViewBindings.findChildViewById(rootView, id);
      if (resFpsInfo == null) {
        break missingId;
      }

      id = R.id.rtmp_ctl_btn;
      ToggleButton rtmpCtlBtn = ViewBindings.findChildViewById(rootView, id);
      if (rtmpCtlBtn == null) {
        break missingId;
      }

      id = R.id.rtsp_view;
      RtspSurfaceView rtspView = ViewBindings.findChildViewById(rootView, id);
      if (rtspView == null) {
        break missingId;
      }

      id = R.id.smart_battery;
      ImageView smartBattery = ViewBindings.findChildViewById(rootView, id);
      if (smartBattery == null) {
        break missingId;
      }

      id = R.id.smart_battery_num;
      TextView smartBatteryNum = ViewBindings.findChildViewById(rootView, id);
      if (smartBatteryNum == null) {
        break missingId;
      }

      id = R.id.smart_cellular;
      ImageView smartCellular = ViewBindings.findChildViewById(rootView, id);
      if (smartCellular == null) {
        break missingId;
      }

      id = R.id.smart_wifi;
      ImageView smartWifi = ViewBindings.findChildViewById(rootView, id);
      if (smartWifi == null) {
        break missingId;
      }

      // The result is assigned straight into a ToggleTriState variable. If the view under
      // speaker_btn is a different class, a ClassCastException is thrown here rather than the
      // missing-view exception.
      id = R.id.speaker_btn;
      ToggleTriState speakerBtn = ViewBindings.findChildViewById(rootView, id);
      if (speakerBtn == null) {
        break missingId;
      }

      id = R.id.surface_view;
      ProcessedView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.thermal_info;
      TextView thermalInfo = ViewBindings.findChildViewById(rootView, id);
      if (thermalInfo == null) {
        break missingId;
      }

      id = R.id.thermal_info_background;
      View thermalInfoBackground = ViewBindings.findChildViewById(rootView, id);
      if (thermalInfoBackground == null) {
        break missingId;
      }

      id = R.id.thermal_info_container;
      RelativeLayout thermalInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (thermalInfoContainer == null) {
        break missingId;
      }

      id = R.id.top_item;
      LinearLayout topItem = ViewBindings.findChildViewById(rootView, id);
      if (topItem == null) {
        break missingId;
      }

      id = R.id.tv_title_wait;
      TextView tvTitleWait = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleWait == null) {
        break missingId;
      }

      id = R.id.update_text;
      TextView updateText = ViewBindings.findChildViewById(rootView, id);
      if (updateText == null) {
        break missingId;
      }

      id = R.id.video_btn;
      ToggleButton videoBtn = ViewBindings.findChildViewById(rootView, id);
      if (videoBtn == null) {
        break missingId;
      }

      id = R.id.webRtc_group;
      Group webRtcGroup = ViewBindings.findChildViewById(rootView, id);
      if (webRtcGroup == null) {
        break missingId;
      }

      id = R.id.webrtc_ctl_btn;
      ToggleButton webrtcCtlBtn = ViewBindings.findChildViewById(rootView, id);
      if (webrtcCtlBtn == null) {
        break missingId;
      }

      id = R.id.webrtc_info;
      TextView webrtcInfo = ViewBindings.findChildViewById(rootView, id);
      if (webrtcInfo == null) {
        break missingId;
      }

      id = R.id.webrtc_menu_btn_style2;
      ToggleButton webrtcMenuBtnStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (webrtcMenuBtnStyle2 == null) {
        break missingId;
      }

      // This is the last check. Once wifi_strength_num resolves, every local passed to the
      // constructor below is known to be non-null.
      id = R.id.wifi_strength_num;
      TextView wifiStrengthNum = ViewBindings.findChildViewById(rootView, id);
      if (wifiStrengthNum == null) {
        break missingId;
      }

      // The (RelativeLayout) cast throws ClassCastException if the root passed to bind is some
      // other type. The argument list must match the constructor's parameter order exactly;
      // swapping two views of the same type, such as ibuttonPanLeft and ibuttonPanRight, still
      // compiles but wires each field to the wrong view.
      return new ActivityUsbcameraBinding((RelativeLayout) rootView, allOperationIconsContent,
          awsCtrlContentStyle2, awsGroup, awsMicBtn, binding_bottomBar, callingCounter,
          cameraBattery, cameraView, cellularStrengthNum, graphicOverlay, hardwareInfo,
          ibuttonCameraOffStyle2, ibuttonCameraOn, ibuttonFlashlight, ibuttonLock, ibuttonMovieOff,
          ibuttonMovieOn, ibuttonPanLeft, ibuttonPanRight, ibuttonQrbase, ibuttonQrnull2,
          ibuttonQrverify, ibuttonSettingStyle2, ibuttonTiltCenter, ibuttonTiltDown, ibuttonTiltUp,
          ibuttonUnlock, ibuttonZoomTele, ibuttonZoomWide, ivLockMsg, ivPtz, layoutWaitDialog,
          liveState, liveViewTextView, liveviewContent, liveviewPtzContent, llayoutBrightnessStyle2,
          llayoutContrastStyle2, micBtn, micLockStateStyle2, networkInfo, opencvInfo,
          organizationName, overlayView, pb1, progressWebRtc, ptzGroup, qrClnull, reconnectCounter,
          recordingCounter, resFpsInfo, rtmpCtlBtn, rtspView, smartBattery, smartBatteryNum,
          smartCellular, smartWifi, speakerBtn, surfaceView, thermalInfo, thermalInfoBackground,
          thermalInfoContainer, topItem, tvTitleWait, updateText, videoBtn, webRtcGroup,
          webrtcCtlBtn, webrtcInfo, webrtcMenuBtnStyle2, wifiStrengthNum);
    }
    // Reached only through a break, so id holds the first id that did not resolve. getResourceName
    // turns it into the readable package:type/entry form, for example a name ending in
    // id/tv_title_wait, rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers never receive a
    // partly bound object. Because the message carries the resource name, a layout that has
    // dropped or renamed a view shows up at bind time rather than on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
