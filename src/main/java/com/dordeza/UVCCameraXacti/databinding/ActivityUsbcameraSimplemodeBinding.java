/*
 * Gives typed, final references to every view with an id in the activity_usbcamera_simplemode
 * layout, so activity code can reach each widget without searching the view tree again. Control
 * runs inflate, then bind, then the private constructor. inflate builds the view tree from the
 * layout resource and may attach it to a parent. bind looks up each id below the root in a fixed
 * order and stops at the first id that is absent. Only when every lookup succeeds does it build an
 * instance, whose fields then never change; the bottom_bar include is wrapped in its own
 * BottomBarBinding rather than held as a plain view.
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
 * Instances can only come from bind, directly or through inflate, so a live instance means every
 * id below was found and typed as declared at the moment of binding.
 */
public final class ActivityUsbcameraSimplemodeBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. bind casts whatever root it was given to
   * RelativeLayout, and that cast runs only after all lookups have passed.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * One of several ConstraintLayout containers here, along with liveviewContent,
   * liveviewPtzContent and qrClnull. bind does not find their children through them: every lookup
   * searches the whole tree below rootView.
   */
  @NonNull
  public final ConstraintLayout allOperationIconsContent;

  /**
   * A ConstraintLayout Group, like ibGroupStyle1, ptzGroup and webRtcGroup, is itself a View in
   * the hierarchy. Visibility or elevation set on it is applied by ConstraintLayout to the views
   * it references.
   */
  @NonNull
  public final Group awsGroup;

  /**
   * One of five ToggleButton fields, with micBtn, rtmpCtlBtn, videoBtn and webrtcCtlBtn. Their
   * checked state lives in the widgets themselves; this class stores none of it.
   */
  @NonNull
  public final ToggleButton awsMicBtn;

  /**
   * Holds the included layout's binding, not its root view, so its widgets are reached as
   * bottomBar.<field>. Its root view is available through bottomBar.getRoot().
   */
  @NonNull
  public final BottomBarBinding bottomBar;

  /**
   * Typed as the project's CountTimer, as are reconnectCounter and recordingCounter. A layout
   * entry of another view type for these ids would fail with ClassCastException inside bind, not
   * with the missing-view error.
   */
  @NonNull
  public final CountTimer callingCounter;

  @NonNull
  public final ImageView cameraBattery;

  /**
   * A UVCCameraTextureView from the serenegiant USB camera library. rtspView and surfaceView are
   * further display views held side by side in the same layout.
   */
  @NonNull
  public final UVCCameraTextureView cameraView;

  @NonNull
  public final TextView cellularStrengthNum;

  /**
   * graphicOverlay and overlayView are distinct project types, GraphicOverlay and OverlayView.
   * Each is found by its own id, and neither lookup depends on the other.
   */
  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final TextView hardwareInfo;

  @NonNull
  public final Group ibGroupStyle1;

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
   * Declared as a plain Button, unlike the other ibutton fields, which are ImageButton. Code that
   * treats it as an ImageButton will not compile against this field.
   */
  @NonNull
  public final Button ibuttonQrnull2;

  @NonNull
  public final ImageButton ibuttonQrverify;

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
  public final ToggleButton micBtn;

  @NonNull
  public final TextView networkInfo;

  @NonNull
  public final TextView opencvInfo;

  @NonNull
  public final TextView organizationName;

  @NonNull
  public final OverlayView overlayView;

  /**
   * pb1 and progressWebRtc are both ProgressBar. Their ids, pb1 and progressWebRtc, keep the
   * layout's own spelling, including camel case, because R.id names must match the XML exactly.
   */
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

  /**
   * An RtspSurfaceView from the com.dalralix.rtsp widget package.
   */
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
   * A project ToggleTriState, not a ToggleButton like the other fields ending in Btn.
   * Checked-state calls that belong to ToggleButton do not carry over here.
   */
  @NonNull
  public final ToggleTriState speakerBtn;

  /**
   * Named surfaceView but declared as the project's ProcessedView, so callers get ProcessedView's
   * methods through this field.
   */
  @NonNull
  public final ProcessedView surfaceView;

  @NonNull
  public final TextView thermalInfo;

  /**
   * Held as a bare View, so only View methods are available on it without a cast.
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
  public final TextView wifiStrengthNum;

  private ActivityUsbcameraSimplemodeBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout allOperationIconsContent, @NonNull Group awsGroup,
      @NonNull ToggleButton awsMicBtn, @NonNull BottomBarBinding bottomBar,
      @NonNull CountTimer callingCounter, @NonNull ImageView cameraBattery,
      @NonNull UVCCameraTextureView cameraView, @NonNull TextView cellularStrengthNum,
      @NonNull GraphicOverlay graphicOverlay, @NonNull TextView hardwareInfo,
      @NonNull Group ibGroupStyle1, @NonNull ImageButton ibuttonCameraOn,
      @NonNull ImageButton ibuttonFlashlight, @NonNull ImageButton ibuttonLock,
      @NonNull ImageButton ibuttonMovieOff, @NonNull ImageButton ibuttonMovieOn,
      @NonNull ImageButton ibuttonPanLeft, @NonNull ImageButton ibuttonPanRight,
      @NonNull ImageButton ibuttonQrbase, @NonNull Button ibuttonQrnull2,
      @NonNull ImageButton ibuttonQrverify, @NonNull ImageButton ibuttonTiltCenter,
      @NonNull ImageButton ibuttonTiltDown, @NonNull ImageButton ibuttonTiltUp,
      @NonNull ImageButton ibuttonUnlock, @NonNull ImageButton ibuttonZoomTele,
      @NonNull ImageButton ibuttonZoomWide, @NonNull ImageView ivLockMsg, @NonNull ImageView ivPtz,
      @NonNull RelativeLayout layoutWaitDialog, @NonNull ImageView liveState,
      @NonNull TextView liveViewTextView, @NonNull ConstraintLayout liveviewContent,
      @NonNull ConstraintLayout liveviewPtzContent, @NonNull ToggleButton micBtn,
      @NonNull TextView networkInfo, @NonNull TextView opencvInfo,
      @NonNull TextView organizationName, @NonNull OverlayView overlayView, @NonNull ProgressBar pb1,
      @NonNull ProgressBar progressWebRtc, @NonNull Group ptzGroup,
      @NonNull ConstraintLayout qrClnull, @NonNull CountTimer reconnectCounter,
      @NonNull CountTimer recordingCounter, @NonNull TextView resFpsInfo,
      @NonNull ToggleButton rtmpCtlBtn, @NonNull RtspSurfaceView rtspView,
      @NonNull ImageView smartBattery, @NonNull TextView smartBatteryNum,
      @NonNull ImageView smartCellular, @NonNull ImageView smartWifi,
      @NonNull ToggleTriState speakerBtn, @NonNull ProcessedView surfaceView,
      @NonNull TextView thermalInfo, @NonNull View thermalInfoBackground,
      @NonNull RelativeLayout thermalInfoContainer, @NonNull LinearLayout topItem,
      @NonNull TextView tvTitleWait, @NonNull TextView updateText, @NonNull ToggleButton videoBtn,
      @NonNull Group webRtcGroup, @NonNull ToggleButton webrtcCtlBtn,
      @NonNull TextView webrtcInfo, @NonNull TextView wifiStrengthNum) {
    // Plain copies with no checks of their own; all validation has already happened in bind.
    this.rootView = rootView;
    this.allOperationIconsContent = allOperationIconsContent;
    this.awsGroup = awsGroup;
    this.awsMicBtn = awsMicBtn;
    this.bottomBar = bottomBar;
    this.callingCounter = callingCounter;
    this.cameraBattery = cameraBattery;
    this.cameraView = cameraView;
    this.cellularStrengthNum = cellularStrengthNum;
    this.graphicOverlay = graphicOverlay;
    this.hardwareInfo = hardwareInfo;
    this.ibGroupStyle1 = ibGroupStyle1;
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
    this.micBtn = micBtn;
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
    this.wifiStrengthNum = wifiStrengthNum;
  }

  /**
   * Narrows the return type of ViewBinding's getRoot from View to RelativeLayout, so callers get
   * the concrete root type without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates without a parent.
   */
  @NonNull
  public static ActivityUsbcameraSimplemodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot build LayoutParams for the root. The root's
    // layout_* attributes are therefore dropped until something adds the view to a parent.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. If parent is given, it supplies the
   * LayoutParams for the inflated root even when the root is not attached.
   */
  @NonNull
  public static ActivityUsbcameraSimplemodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching. That way LayoutInflater returns the layout's own root
    // rather than the parent, and that root is what bind expects to receive.
    View root = inflater.inflate(R.layout.activity_usbcamera_simplemode, parent, false);
    // When attachToParent is true, parent must be non-null, or parent.addView throws
    // NullPointerException. The view is added only after inflation has finished.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment, so a missing id still throws even though the view has
    // already been added to parent.
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout that contains every id below among its descendants. Passing
   * the root of a different layout either fails with the missing-view exception or, if every id
   * happens to be present, fails with ClassCastException at the final cast.
   */
  @NonNull
  public static ActivityUsbcameraSimplemodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup sets id before searching, so on a break the variable still holds the id that
    // failed. Lookups run in alphabetical order of field name, so when several views are absent
    // only the first in that order is reported. For example, if mic_btn alone is missing, the
    // lookups from all_operation_icons_content through liveview_ptz_content succeed, id becomes
    // R.id.mic_btn, the result is null, and control jumps to the throw with that id.
    missingId: {
      id = R.id.all_operation_icons_content;
      // findChildViewById searches the views beneath rootView, not rootView itself, so the root's
      // own id would never match here. Its generic return is cast to the declared type on
      // assignment.
      ConstraintLayout allOperationIconsContent = ViewBindings.findChildViewById(rootView, id);
      if (allOperationIconsContent == null) {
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
      // Looked up as a plain View because only its presence matters here. The typed wrapping is
      // left to BottomBarBinding.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // BottomBarBinding.bind runs its own set of lookups on the included view. A view missing
      // inside the include is reported from that call, before any id after bottom_bar is checked.
      BottomBarBinding bindingBottomBar = BottomBarBinding.bind(bottomBar);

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
      // A view of the wrong class under this id passes the null check only to throw
      // ClassCastException on the assignment. The same holds for every typed lookup in this
      // method.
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

      id = R.id.ib_group_style1;
      Group ibGroupStyle1 = ViewBindings.findChildViewById(rootView, id);
      if (ibGroupStyle1 == null) {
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

      id = R.id.mic_btn;
      ToggleButton micBtn = ViewBindings.findChildViewById(rootView, id);
      if (micBtn == null) {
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

      // A short id is treated like any other: a null result here stops binding and names pb1 in
      // the exception.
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

      id = R.id.speaker_btn;
      ToggleTriState speakerBtn = ViewBindings.findChildViewById(rootView, id);
      if (speakerBtn == null) {
        break missingId;
      }

      // A missing surface_view aborts the bind just as a missing button would; every view checked
      // in this method is required.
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

      // The id is webRtc_group, with mixed case, while the field is webRtcGroup. Renaming either
      // side in the layout requires updating this constant to match.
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

      // The last lookup. Reaching the return below means every id from all_operation_icons_content
      // to wifi_strength_num resolved to a non-null view of the declared type.
      id = R.id.wifi_strength_num;
      TextView wifiStrengthNum = ViewBindings.findChildViewById(rootView, id);
      if (wifiStrengthNum == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only here, after all lookups. Adding a view means
      // updating five places in step: the field, the constructor parameter, the assignment, a
      // lookup in alphabetical position, and this argument list in the same order as the
      // parameters.
      return new ActivityUsbcameraSimplemodeBinding((RelativeLayout) rootView,
          allOperationIconsContent, awsGroup, awsMicBtn, bindingBottomBar, callingCounter,
          cameraBattery, cameraView, cellularStrengthNum, graphicOverlay, hardwareInfo,
          ibGroupStyle1, ibuttonCameraOn, ibuttonFlashlight, ibuttonLock, ibuttonMovieOff,
          ibuttonMovieOn, ibuttonPanLeft, ibuttonPanRight, ibuttonQrbase, ibuttonQrnull2,
          ibuttonQrverify, ibuttonTiltCenter, ibuttonTiltDown, ibuttonTiltUp, ibuttonUnlock,
          ibuttonZoomTele, ibuttonZoomWide, ivLockMsg, ivPtz, layoutWaitDialog, liveState,
          liveViewTextView, liveviewContent, liveviewPtzContent, micBtn, networkInfo, opencvInfo,
          organizationName, overlayView, pb1, progressWebRtc, ptzGroup, qrClnull, reconnectCounter,
          recordingCounter, resFpsInfo, rtmpCtlBtn, rtspView, smartBattery, smartBatteryNum,
          smartCellular, smartWifi, speakerBtn, surfaceView, thermalInfo, thermalInfoBackground,
          thermalInfoContainer, topItem, tvTitleWait, updateText, videoBtn, webRtcGroup,
          webrtcCtlBtn, webrtcInfo, wifiStrengthNum);
    }
    // getResourceName turns the numeric id into its package:type/name form, for example a name
    // ending in id/mic_btn. Resources throws NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException whose message names the first absent view, so the failing
    // id can be read straight from the crash log.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
