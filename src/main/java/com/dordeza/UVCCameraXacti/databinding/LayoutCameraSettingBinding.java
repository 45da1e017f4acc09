/*
 * Binds the layout_camera_setting layout to sixteen typed fields: a LinearLayout root with
 * connection-mode, wireless-band and camera-manager rows, init and save entries, and a settings
 * ListView. inflate builds the tree and passes it to bind. bind looks up fifteen children in a
 * fixed order and takes the root by cast. The holder is built only when every lookup succeeds;
 * otherwise an exception names the first missing id. Fields are final and set once, so each holder
 * is tied to the one tree it was bound to.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutCameraSettingBinding implements ViewBinding {
  /**
   * Same object as layoutCameraSettings; getRoot returns it typed as LinearLayout.
   */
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
   * A separate id from cameraConnectModeTvTitle; both titles are required and bound to different
   * views.
   */
  @NonNull
  public final TextView layoutCameraConnectModeTvTitle;

  @NonNull
  public final LinearLayout layoutCameraManager;

  @NonNull
  public final TextView layoutCameraManagerTitle;

  @NonNull
  public final LinearLayout layoutCameraSettings;

  @NonNull
  public final TextView layoutCameraSettingsInit;

  @NonNull
  public final TextView layoutCameraSettingsSave;

  /**
   * Both dividers are plain View fields, so any widget under these ids binds, because View accepts
   * every widget type.
   */
  @NonNull
  public final View layoutListDividerConnectionMode;

  @NonNull
  public final View layoutListDividerManager;

  /**
   * Uses the same R.id as the ListView in LayoutCameraMaintenanceBinding; this binding only ever
   * sees the view inside its own root.
   */
  @NonNull
  public final ListView layoutSettingsList;

  /**
   * Seventeen positional parameters, most sharing the TextView, RelativeLayout or LinearLayout
   * types. The compiler cannot catch a swap, so the order here and in bind's return must match
   * field for field.
   */
  private LayoutCameraSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView apWirelessBandTvTitle, @NonNull TextView cameraConnectModeTvContent,
      @NonNull TextView cameraConnectModeTvRight, @NonNull TextView cameraConnectModeTvTitle,
      @NonNull RelativeLayout layoutApWirelessBandCorrection,
      @NonNull RelativeLayout layoutCameraConnectMode,
      @NonNull LinearLayout layoutCameraConnectModeSetting,
      @NonNull TextView layoutCameraConnectModeTvTitle,
      @NonNull LinearLayout layoutCameraManager, @NonNull TextView layoutCameraManagerTitle,
      @NonNull LinearLayout layoutCameraSettings, @NonNull TextView layoutCameraSettingsInit,
      @NonNull TextView layoutCameraSettingsSave,
      @NonNull View layoutListDividerConnectionMode, @NonNull View layoutListDividerManager,
      @NonNull ListView layoutSettingsList) {
    this.rootView = rootView;
    this.apWirelessBandTvTitle = apWirelessBandTvTitle;
    this.cameraConnectModeTvContent = cameraConnectModeTvContent;
    this.cameraConnectModeTvRight = cameraConnectModeTvRight;
    this.cameraConnectModeTvTitle = cameraConnectModeTvTitle;
    this.layoutApWirelessBandCorrection = layoutApWirelessBandCorrection;
    this.layoutCameraConnectMode = layoutCameraConnectMode;
    this.layoutCameraConnectModeSetting = layoutCameraConnectModeSetting;
    this.layoutCameraConnectModeTvTitle = layoutCameraConnectModeTvTitle;
    this.layoutCameraManager = layoutCameraManager;
    this.layoutCameraManagerTitle = layoutCameraManagerTitle;
    this.layoutCameraSettings = layoutCameraSettings;
    this.layoutCameraSettingsInit = layoutCameraSettingsInit;
    this.layoutCameraSettingsSave = layoutCameraSettingsSave;
    this.layoutListDividerConnectionMode = layoutListDividerConnectionMode;
    this.layoutListDividerManager = layoutListDividerManager;
    this.layoutSettingsList = layoutSettingsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree with a null parent, so layout attributes on the root have no parent
    // to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is true the view is added below,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_camera_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any View but expects a LinearLayout root; other roots fail at the casts.
   */
  @NonNull
  public static LayoutCameraSettingBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each lookup sets id and then searches. A null breaks out with id still naming
    // that view, skipping every later lookup.
    missingId: {
      id = R.id.ap_wireless_band_tv_title;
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
      // findChildViewById returns the view cast to the declared type, so a differently typed
      // widget under this id throws ClassCastException instead of breaking out.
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
      LinearLayout layoutCameraConnectModeSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraConnectModeSetting == null) {
        break missingId;
      }

      id = R.id.layout_camera_connect_mode_tv_title;
      TextView layoutCameraConnectModeTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraConnectModeTvTitle == null) {
        break missingId;
      }

      id = R.id.layout_camera_manager;
      LinearLayout layoutCameraManager = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraManager == null) {
        break missingId;
      }

      id = R.id.layout_camera_manager_title;
      TextView layoutCameraManagerTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraManagerTitle == null) {
        break missingId;
      }

      // The root is taken by cast between lookups; it cannot be missing, only of the wrong type.
      LinearLayout layoutCameraSettings = (LinearLayout) rootView;

      id = R.id.layout_camera_settings_init;
      TextView layoutCameraSettingsInit = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraSettingsInit == null) {
        break missingId;
      }

      id = R.id.layout_camera_settings_save;
      TextView layoutCameraSettingsSave = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraSettingsSave == null) {
        break missingId;
      }

      id = R.id.layout_listDivider_connection_mode;
      View layoutListDividerConnectionMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutListDividerConnectionMode == null) {
        break missingId;
      }

      id = R.id.layout_listDivider_manager;
      View layoutListDividerManager = ViewBindings.findChildViewById(rootView, id);
      if (layoutListDividerManager == null) {
        break missingId;
      }

      // This is the last check. If this list is absent, the error names layout_settings_list even
      // though all fourteen earlier views were found.
      id = R.id.layout_settings_list;
      ListView layoutSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingsList == null) {
        break missingId;
      }

      // Every argument is non-null here, matching the NonNull annotations on the fields.
      return new LayoutCameraSettingBinding((LinearLayout) rootView, apWirelessBandTvTitle,
          cameraConnectModeTvContent, cameraConnectModeTvRight, cameraConnectModeTvTitle,
          layoutApWirelessBandCorrection, layoutCameraConnectMode, layoutCameraConnectModeSetting,
          layoutCameraConnectModeTvTitle, layoutCameraManager, layoutCameraManagerTitle,
          layoutCameraSettings, layoutCameraSettingsInit, layoutCameraSettingsSave,
          layoutListDividerConnectionMode, layoutListDividerManager, layoutSettingsList);
    }
    // Turns the surviving id into its resource name, so the message shows an entry such as
    // id/camera_connect_mode_tv_right rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
