/*
 * Holds typed references to the views of the activity_ap_wireless_band_correction_settings layout,
 * so callers can reach them without doing their own lookups. Callers get an instance from inflate,
 * which builds the view tree from the layout resource and hands its root to bind, or they call
 * bind directly on a tree that already exists. bind resolves every required child by id, casts the
 * root to ConstraintLayout and passes everything to the private constructor. Every public field is
 * therefore filled once and never changes. A required id that cannot be found makes bind throw
 * instead of returning a partly filled object.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityApWirelessBandCorrectionSettingsBinding implements ViewBinding {
  /**
   * The root of the inflated tree; getRoot returns it, and the container field refers to this same
   * object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The content, right and title text views of the correction item and of the country code item
   * are all searched for anywhere under the root, not only among its direct children.
   */
  @NonNull
  public final TextView cameraApWirelessBandCorrectionTvContent;

  @NonNull
  public final TextView cameraApWirelessBandCorrectionTvRight;

  @NonNull
  public final TextView cameraApWirelessBandCorrectionTvTitle;

  @NonNull
  public final TextView cameraWlanCountryCodeTvContent;

  @NonNull
  public final TextView cameraWlanCountryCodeTvRight;

  @NonNull
  public final TextView cameraWlanCountryCodeTvTitle;

  /**
   * Not filled by a child lookup: bind casts the root view itself into this field, so it is the
   * same instance as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout layoutBack;

  /**
   * The RelativeLayout item fields and the LinearLayout setting fields go through the same null
   * check as the text views in bind; none of them is optional.
   */
  @NonNull
  public final RelativeLayout layoutCameraApWirelessBandCorrectionItem;

  @NonNull
  public final TextView layoutCameraApWirelessBandCorrectionTitle;

  @NonNull
  public final LinearLayout layoutCameraApWirelessBandSetting;

  @NonNull
  public final RelativeLayout layoutCameraWlanCountryCodeItem;

  @NonNull
  public final LinearLayout layoutCameraWlanCountryCodeSetting;

  @NonNull
  public final TextView layoutCameraWlanCountryCodeTitle;

  @NonNull
  public final Toolbar toolbarApWirelessBandCorrectionSettings;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityApWirelessBandCorrectionSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraApWirelessBandCorrectionTvContent,
      @NonNull TextView cameraApWirelessBandCorrectionTvRight,
      @NonNull TextView cameraApWirelessBandCorrectionTvTitle,
      @NonNull TextView cameraWlanCountryCodeTvContent,
      @NonNull TextView cameraWlanCountryCodeTvRight,
      @NonNull TextView cameraWlanCountryCodeTvTitle, @NonNull ConstraintLayout container,
      @NonNull LinearLayout layoutBack,
      @NonNull RelativeLayout layoutCameraApWirelessBandCorrectionItem,
      @NonNull TextView layoutCameraApWirelessBandCorrectionTitle,
      @NonNull LinearLayout layoutCameraApWirelessBandSetting,
      @NonNull RelativeLayout layoutCameraWlanCountryCodeItem,
      @NonNull LinearLayout layoutCameraWlanCountryCodeSetting,
      @NonNull TextView layoutCameraWlanCountryCodeTitle,
      @NonNull Toolbar toolbarApWirelessBandCorrectionSettings) {
    this.rootView = rootView;
    this.cameraApWirelessBandCorrectionTvContent = cameraApWirelessBandCorrectionTvContent;
    this.cameraApWirelessBandCorrectionTvRight = cameraApWirelessBandCorrectionTvRight;
    this.cameraApWirelessBandCorrectionTvTitle = cameraApWirelessBandCorrectionTvTitle;
    this.cameraWlanCountryCodeTvContent = cameraWlanCountryCodeTvContent;
    this.cameraWlanCountryCodeTvRight = cameraWlanCountryCodeTvRight;
    this.cameraWlanCountryCodeTvTitle = cameraWlanCountryCodeTvTitle;
    this.container = container;
    this.layoutBack = layoutBack;
    this.layoutCameraApWirelessBandCorrectionItem = layoutCameraApWirelessBandCorrectionItem;
    this.layoutCameraApWirelessBandCorrectionTitle = layoutCameraApWirelessBandCorrectionTitle;
    this.layoutCameraApWirelessBandSetting = layoutCameraApWirelessBandSetting;
    this.layoutCameraWlanCountryCodeItem = layoutCameraWlanCountryCodeItem;
    this.layoutCameraWlanCountryCodeSetting = layoutCameraWlanCountryCodeSetting;
    this.layoutCameraWlanCountryCodeTitle = layoutCameraWlanCountryCodeTitle;
    this.toolbarApWirelessBandCorrectionSettings = toolbarApWirelessBandCorrectionSettings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Callers set this as the activity content or add it to a parent; every public field is a
    // descendant of it except container, which is this same view.
    return rootView;
  }

  @NonNull
  public static ActivityApWirelessBandCorrectionSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the layout root gets no layout params from a parent and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApWirelessBandCorrectionSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToParent false so that it returns the layout root
    // rather than the parent; bind needs that root to search for children and to cast it to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_ap_wireless_band_correction_settings, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly; the view is added before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still throw here, after the view has already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityApWirelessBandCorrectionSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out with its id.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the descendants of rootView, and its result type
      // is taken from the variable, so a view with this id but of another class fails with
      // ClassCastException on assignment.
      id = R.id.camera_ap_wireless_band_correction_tv_content;
      TextView cameraApWirelessBandCorrectionTvContent = ViewBindings.findChildViewById(rootView, id);
      if (cameraApWirelessBandCorrectionTvContent == null) {
        break missingId;
      }

      id = R.id.camera_ap_wireless_band_correction_tv_right;
      TextView cameraApWirelessBandCorrectionTvRight = ViewBindings.findChildViewById(rootView, id);
      if (cameraApWirelessBandCorrectionTvRight == null) {
        break missingId;
      }

      id = R.id.camera_ap_wireless_band_correction_tv_title;
      TextView cameraApWirelessBandCorrectionTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (cameraApWirelessBandCorrectionTvTitle == null) {
        break missingId;
      }

      id = R.id.camera_wlan_country_code_tv_content;
      TextView cameraWlanCountryCodeTvContent = ViewBindings.findChildViewById(rootView, id);
      if (cameraWlanCountryCodeTvContent == null) {
        break missingId;
      }

      id = R.id.camera_wlan_country_code_tv_right;
      TextView cameraWlanCountryCodeTvRight = ViewBindings.findChildViewById(rootView, id);
      if (cameraWlanCountryCodeTvRight == null) {
        break missingId;
      }

      id = R.id.camera_wlan_country_code_tv_title;
      TextView cameraWlanCountryCodeTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (cameraWlanCountryCodeTvTitle == null) {
        break missingId;
      }

      // This casts the root itself rather than looking up a child; a root that is not a
      // ConstraintLayout throws ClassCastException here, but only after the six text views above
      // were found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.layout_back;
      LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.layout_camera_ap_wireless_band_correction_item;
      RelativeLayout layoutCameraApWirelessBandCorrectionItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraApWirelessBandCorrectionItem == null) {
        break missingId;
      }

      id = R.id.layout_camera_ap_wireless_band_correction_title;
      TextView layoutCameraApWirelessBandCorrectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraApWirelessBandCorrectionTitle == null) {
        break missingId;
      }

      id = R.id.layout_camera_ap_wireless_band_setting;
      LinearLayout layoutCameraApWirelessBandSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraApWirelessBandSetting == null) {
        break missingId;
      }

      id = R.id.layout_camera_wlan_country_code_item;
      RelativeLayout layoutCameraWlanCountryCodeItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraWlanCountryCodeItem == null) {
        break missingId;
      }

      id = R.id.layout_camera_wlan_country_code_setting;
      LinearLayout layoutCameraWlanCountryCodeSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraWlanCountryCodeSetting == null) {
        break missingId;
      }

      id = R.id.layout_camera_wlan_country_code_title;
      TextView layoutCameraWlanCountryCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraWlanCountryCodeTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_ap_wireless_band_correction_settings;
      Toolbar toolbarApWirelessBandCorrectionSettings = ViewBindings.findChildViewById(rootView, id);
      if (toolbarApWirelessBandCorrectionSettings == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast again for the rootView
      // argument, so rootView and container are the same object.
      return new ActivityApWirelessBandCorrectionSettingsBinding((ConstraintLayout) rootView,
          cameraApWirelessBandCorrectionTvContent, cameraApWirelessBandCorrectionTvRight,
          cameraApWirelessBandCorrectionTvTitle, cameraWlanCountryCodeTvContent,
          cameraWlanCountryCodeTvRight, cameraWlanCountryCodeTvTitle, container, layoutBack,
          layoutCameraApWirelessBandCorrectionItem, layoutCameraApWirelessBandCorrectionTitle,
          layoutCameraApWirelessBandSetting, layoutCameraWlanCountryCodeItem,
          layoutCameraWlanCountryCodeSetting, layoutCameraWlanCountryCodeTitle,
          toolbarApWirelessBandCorrectionSettings);
    }
    // Example: if the tv_right text view is absent, the first lookup succeeds, id is set to
    // R.id.camera_ap_wireless_band_correction_tv_right, that lookup returns null and the break
    // lands here; getResourceName then turns the id into its full package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a layout that lacks any required id fails when bind runs, rather than
    // later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
