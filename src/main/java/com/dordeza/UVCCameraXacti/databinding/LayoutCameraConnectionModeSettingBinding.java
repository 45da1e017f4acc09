/*
 * Binds the layout_camera_connection_mode_setting layout to typed fields for its connect-mode row,
 * its AP wireless band row, their TextViews and the containers around them. inflate produces the
 * tree, and bind resolves each child by ID in order, throwing with the first missing ID's name.
 * One field is different: layoutCameraConnectionModeSetting is the root itself. bind takes it from
 * the root rather than searching for it, so it is the same object getRoot returns.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutCameraConnectionModeSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView apWirelessBandTvTitle;

  @NonNull
  public final TextView cameraConnectModeTvContent;

  @NonNull
  public final TextView cameraConnectModeTvRight;

  @NonNull
  public final TextView cameraConnectModeTvTitle;

  @NonNull
  public final RelativeLayout layoutApWirelessBandCorrection;

  @NonNull
  public final RelativeLayout layoutCameraConnectMode;

  @NonNull
  public final LinearLayout layoutCameraConnectModeSetting;

  /**
   * Holds the same LinearLayout as rootView rather than a separate child, so changes made through
   * it affect the whole tree.
   */
  @NonNull
  public final LinearLayout layoutCameraConnectionModeSetting;

  /**
   * Eight views follow rootView, and several share a type: four TextViews, two RelativeLayouts and
   * three LinearLayouts counting the root. The argument order in bind's constructor call must
   * match this list, or fields bind to the wrong views without any error.
   */
  private LayoutCameraConnectionModeSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView apWirelessBandTvTitle, @NonNull TextView cameraConnectModeTvContent,
      @NonNull TextView cameraConnectModeTvRight, @NonNull TextView cameraConnectModeTvTitle,
      @NonNull RelativeLayout layoutApWirelessBandCorrection,
      @NonNull RelativeLayout layoutCameraConnectMode,
      @NonNull LinearLayout layoutCameraConnectModeSetting,
      @NonNull LinearLayout layoutCameraConnectionModeSetting) {
    this.rootView = rootView;
    this.apWirelessBandTvTitle = apWirelessBandTvTitle;
    this.cameraConnectModeTvContent = cameraConnectModeTvContent;
    this.cameraConnectModeTvRight = cameraConnectModeTvRight;
    this.cameraConnectModeTvTitle = cameraConnectModeTvTitle;
    this.layoutApWirelessBandCorrection = layoutApWirelessBandCorrection;
    this.layoutCameraConnectMode = layoutCameraConnectMode;
    this.layoutCameraConnectModeSetting = layoutCameraConnectModeSetting;
    this.layoutCameraConnectionModeSetting = layoutCameraConnectionModeSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraConnectionModeSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent and no attachment; the returned root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraConnectionModeSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attachment is done just below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_camera_connection_mode_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraConnectionModeSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.ap_wireless_band_tv_title;
      // Each lookup's result is cast to the declared type on assignment, so a view with the right
      // ID but the wrong class throws ClassCastException instead of being reported as missing.
      TextView apWirelessBandTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (apWirelessBandTvTitle == null) {
        break missingId;
      }

      id = R.id.camera_connect_mode_tv_content;
      TextView cameraConnectModeTvContent = ViewBindings.findChildViewById(rootView, id);
      if (cameraConnectModeTvContent == null) {
        break missingId;
      }

      id = R.id.camera_connect_mode_tv_right;
      TextView cameraConnectModeTvRight = ViewBindings.findChildViewById(rootView, id);
      if (cameraConnectModeTvRight == null) {
        break missingId;
      }

      id = R.id.camera_connect_mode_tv_title;
      TextView cameraConnectModeTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (cameraConnectModeTvTitle == null) {
        break missingId;
      }

      id = R.id.layout_ap_wireless_band_correction;
      RelativeLayout layoutApWirelessBandCorrection = ViewBindings.findChildViewById(rootView, id);
      if (layoutApWirelessBandCorrection == null) {
        break missingId;
      }

      id = R.id.layout_camera_connect_mode;
      RelativeLayout layoutCameraConnectMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraConnectMode == null) {
        break missingId;
      }

      id = R.id.layout_camera_connect_mode_setting;
      // This ID is searched among the root's descendants, so it names a different view from the
      // one held in layoutCameraConnectionModeSetting.
      LinearLayout layoutCameraConnectModeSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraConnectModeSetting == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so the root is taken by cast. This throws
      // ClassCastException before construction if the root is not a LinearLayout.
      LinearLayout layoutCameraConnectionModeSetting = (LinearLayout) rootView;

      // The root is passed twice: once as rootView and once as layoutCameraConnectionModeSetting.
      return new LayoutCameraConnectionModeSettingBinding((LinearLayout) rootView,
          apWirelessBandTvTitle, cameraConnectModeTvContent, cameraConnectModeTvRight,
          cameraConnectModeTvTitle, layoutApWirelessBandCorrection, layoutCameraConnectMode,
          layoutCameraConnectModeSetting, layoutCameraConnectionModeSetting);
    }
    // id still names the child whose lookup failed; for example, if only
    // layout_camera_connect_mode is absent, the message ends in id/layout_camera_connect_mode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
