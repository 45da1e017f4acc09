/*
 * Binds activity_privacy_mask_target_registration, the target registration screen: the USB camera
 * view, the RTSP view and the processed view with its overlay, the back and register buttons, the
 * registration count icon and the waiting panel with its title. The inflate methods create the
 * layout and pass its root to bind, which looks up every view by id in the order of the fields and
 * throws naming the first one that is missing.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.ui.liveView.ProcessedView;
import com.dordeza.UVCCameraXacti.view.GraphicOverlay;
import com.serenegiant.usb.widget.UVCCameraTextureView;

/**
 * Holds the views that bind finds; the constructor is private, so bind, directly or through either
 * inflate method, is the only way to build one, and every field is set once and never changes.
 */
public final class ActivityPrivacyMaskTargetRegistrationBinding implements ViewBinding {
  /**
   * The layout's top element, cast to RelativeLayout in bind; if the layout's root is of another
   * class, bind throws ClassCastException after every lookup has already succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonRegistration;

  /**
   * The USB camera's preview surface, a TextureView subclass from the serenegiant USB library.
   */
  @NonNull
  public final UVCCameraTextureView cameraView;

  @NonNull
  public final RelativeLayout layoutWaitDialog;

  @NonNull
  public final GraphicOverlay overlay;

  @NonNull
  public final ImageView registrationNum;

  @NonNull
  public final ProcessedView surfaceView;

  @NonNull
  public final RtspSurfaceView svVideo;

  @NonNull
  public final TextView tvTitleWait;

  /**
   * The arguments follow the field order. No null checks are made here because bind only calls
   * this once every lookup has returned a view.
   */
  private ActivityPrivacyMaskTargetRegistrationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonBack, @NonNull Button buttonRegistration,
      @NonNull UVCCameraTextureView cameraView, @NonNull RelativeLayout layoutWaitDialog,
      @NonNull GraphicOverlay overlay, @NonNull ImageView registrationNum,
      @NonNull ProcessedView surfaceView, @NonNull RtspSurfaceView svVideo,
      @NonNull TextView tvTitleWait) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonRegistration = buttonRegistration;
    this.cameraView = cameraView;
    this.layoutWaitDialog = layoutWaitDialog;
    this.overlay = overlay;
    this.registrationNum = registrationNum;
    this.surfaceView = surfaceView;
    this.svVideo = svVideo;
    this.tvTitleWait = tvTitleWait;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view that was passed to bind, so adding it to a window or parent shows
    // all the views held here.
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyMaskTargetRegistrationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout parameters, so the
    // root's own layout_ attributes are dropped until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyMaskTargetRegistrationBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind gets this layout's own root; attachToParent then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_privacy_mask_target_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyMaskTargetRegistrationBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that was not found.
    int id;
    // A break out of this labelled block skips the constructor call and falls through to the throw
    // below.
    missingId: {
      id = R.id.button_back;
      // findChildViewById searches the views beneath rootView. The assignment casts the result, so
      // a view of another class under this id throws ClassCastException, not the missing-view
      // error.
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_registration;
      Button buttonRegistration = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegistration == null) {
        break missingId;
      }

      id = R.id.camera_view;
      UVCCameraTextureView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.layout_wait_dialog;
      RelativeLayout layoutWaitDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutWaitDialog == null) {
        break missingId;
      }

      id = R.id.overlay;
      GraphicOverlay overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.registration_num;
      ImageView registrationNum = ViewBindings.findChildViewById(rootView, id);
      if (registrationNum == null) {
        break missingId;
      }

      id = R.id.surface_view;
      ProcessedView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.sv_video;
      RtspSurfaceView svVideo = ViewBindings.findChildViewById(rootView, id);
      if (svVideo == null) {
        break missingId;
      }

      id = R.id.tv_title_wait;
      TextView tvTitleWait = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleWait == null) {
        break missingId;
      }

      // The root is cast only here, after all nine views have been found.
      return new ActivityPrivacyMaskTargetRegistrationBinding((RelativeLayout) rootView,
          buttonBack, buttonRegistration, cameraView, layoutWaitDialog, overlay, registrationNum,
          surfaceView, svVideo, tvTitleWait);
    }
    // getResourceName gives package:type/entry; if tv_title_wait were the one missing, the message
    // would end with id/tv_title_wait.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never gets a binding with some views absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
