/*
 * Gives typed access to the views of the activity_gaze_correction_settings layout. One of the two
 * inflate methods inflates that layout, and bind then walks the resulting tree, looks up each
 * required child by resource ID and passes all of them to the private constructor. Each public
 * field is final and set once, so a binding object is a fixed snapshot of one inflated view tree.
 * Nothing is cached across calls, so every inflate or bind call returns a new object. The first
 * absent ID aborts bind with an exception naming that ID, so a partial binding is never returned.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Instances come only from bind, because the constructor is private. getRoot satisfies ViewBinding
 * by returning the same root view that bind was given.
 */
public final class ActivityGazeCorrectionSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This and every other view field is non-null by construction, because bind reaches the
   * constructor only after every lookup returned a view.
   */
  @NonNull
  public final TextView cameraFwInfoTvContent;

  @NonNull
  public final TextView cameraFwInfoTvRight;

  @NonNull
  public final TextView cameraFwInfoTvTitle;

  /**
   * Not a child lookup: bind assigns the root itself here, so container and getRoot() refer to the
   * same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView gazeCorrectionTvContent;

  @NonNull
  public final TextView gazeCorrectionTvRight;

  @NonNull
  public final TextView gazeCorrectionTvTitle;

  @NonNull
  public final TextView gazeCorrectionVerticalTvContent;

  @NonNull
  public final TextView gazeCorrectionVerticalTvTitle;

  @NonNull
  public final LinearLayout layoutBack;

  @NonNull
  public final LinearLayout layoutCameraFw;

  @NonNull
  public final RelativeLayout layoutCameraFwInfo;

  @NonNull
  public final RelativeLayout layoutGazeCorrectionItem;

  @NonNull
  public final LinearLayout layoutGazeCorrectionSetting;

  @NonNull
  public final RelativeLayout layoutGazeCorrectionVerticalItem;

  @NonNull
  public final LinearLayout layoutWarning;

  @NonNull
  public final RelativeLayout layoutWarningInfo;

  @NonNull
  public final TextView streamKeyTvRight;

  /**
   * Typed as the AppCompat Toolbar, so the layout's view with this ID must be that class or a
   * subclass. A platform Toolbar would fail the implicit generic cast in bind with
   * ClassCastException.
   */
  @NonNull
  public final Toolbar toolbarGazeCorrectionSettings;

  @NonNull
  public final ImageView warningIv;

  @NonNull
  public final TextView warningTvContent;

  /**
   * Parameters are positional and many share the TextView type, so a swapped argument would still
   * compile. Adding or removing a view means keeping this signature, the field list and the
   * constructor call in bind in the same order.
   */
  private ActivityGazeCorrectionSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraFwInfoTvContent, @NonNull TextView cameraFwInfoTvRight,
      @NonNull TextView cameraFwInfoTvTitle, @NonNull ConstraintLayout container,
      @NonNull TextView gazeCorrectionTvContent, @NonNull TextView gazeCorrectionTvRight,
      @NonNull TextView gazeCorrectionTvTitle, @NonNull TextView gazeCorrectionVerticalTvContent,
      @NonNull TextView gazeCorrectionVerticalTvTitle, @NonNull LinearLayout layoutBack,
      @NonNull LinearLayout layoutCameraFw, @NonNull RelativeLayout layoutCameraFwInfo,
      @NonNull RelativeLayout layoutGazeCorrectionItem,
      @NonNull LinearLayout layoutGazeCorrectionSetting,
      @NonNull RelativeLayout layoutGazeCorrectionVerticalItem, @NonNull LinearLayout layoutWarning,
      @NonNull RelativeLayout layoutWarningInfo, @NonNull TextView streamKeyTvRight,
      @NonNull Toolbar toolbarGazeCorrectionSettings, @NonNull ImageView warningIv,
      @NonNull TextView warningTvContent) {
    this.rootView = rootView;
    this.cameraFwInfoTvContent = cameraFwInfoTvContent;
    this.cameraFwInfoTvRight = cameraFwInfoTvRight;
    this.cameraFwInfoTvTitle = cameraFwInfoTvTitle;
    this.container = container;
    this.gazeCorrectionTvContent = gazeCorrectionTvContent;
    this.gazeCorrectionTvRight = gazeCorrectionTvRight;
    this.gazeCorrectionTvTitle = gazeCorrectionTvTitle;
    this.gazeCorrectionVerticalTvContent = gazeCorrectionVerticalTvContent;
    this.gazeCorrectionVerticalTvTitle = gazeCorrectionVerticalTvTitle;
    this.layoutBack = layoutBack;
    this.layoutCameraFw = layoutCameraFw;
    this.layoutCameraFwInfo = layoutCameraFwInfo;
    this.layoutGazeCorrectionItem = layoutGazeCorrectionItem;
    this.layoutGazeCorrectionSetting = layoutGazeCorrectionSetting;
    this.layoutGazeCorrectionVerticalItem = layoutGazeCorrectionVerticalItem;
    this.layoutWarning = layoutWarning;
    this.layoutWarningInfo = layoutWarningInfo;
    this.streamKeyTvRight = streamKeyTvRight;
    this.toolbarGazeCorrectionSettings = toolbarGazeCorrectionSettings;
    this.warningIv = warningIv;
    this.warningTvContent = warningTvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root is inflated detached, without parent layout params,
   * and is not added anywhere.
   */
  @NonNull
  public static ActivityGazeCorrectionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGazeCorrectionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent, and bind always receives that root. When a parent is given, it only supplies layout
    // params here.
    View root = inflater.inflate(R.layout.activity_gaze_correction_settings, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the required IDs, such as a root already inflated
   * elsewhere or by inflate above. It never inflates anything itself.
   */
  @NonNull
  public static ActivityGazeCorrectionSettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // Each lookup assigns id first and breaks out of this block on null. The block ends in a
    // return, so control reaches the code after it only when a view was missing.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first in this
      // sequence is reported. For example, if both layout_back and warning_iv are absent, the
      // message names layout_back.
      id = R.id.camera_fw_info_tv_content;
      TextView cameraFwInfoTvContent = ViewBindings.findChildViewById(rootView, id);
      if (cameraFwInfoTvContent == null) {
        break missingId;
      }

      id = R.id.camera_fw_info_tv_right;
      TextView cameraFwInfoTvRight = ViewBindings.findChildViewById(rootView, id);
      if (cameraFwInfoTvRight == null) {
        break missingId;
      }

      id = R.id.camera_fw_info_tv_title;
      TextView cameraFwInfoTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (cameraFwInfoTvTitle == null) {
        break missingId;
      }

      // The root is reused rather than searched for. The cast runs only after the three lookups
      // above succeed, and a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.gaze_correction_tv_content;
      TextView gazeCorrectionTvContent = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionTvContent == null) {
        break missingId;
      }

      id = R.id.gaze_correction_tv_right;
      TextView gazeCorrectionTvRight = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionTvRight == null) {
        break missingId;
      }

      id = R.id.gaze_correction_tv_title;
      TextView gazeCorrectionTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionTvTitle == null) {
        break missingId;
      }

      id = R.id.gaze_correction_vertical_tv_content;
      TextView gazeCorrectionVerticalTvContent = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionVerticalTvContent == null) {
        break missingId;
      }

      id = R.id.gaze_correction_vertical_tv_title;
      TextView gazeCorrectionVerticalTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionVerticalTvTitle == null) {
        break missingId;
      }

      id = R.id.layout_back;
      LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.layout_camera_fw;
      LinearLayout layoutCameraFw = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraFw == null) {
        break missingId;
      }

      id = R.id.layout_camera_fw_info;
      RelativeLayout layoutCameraFwInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraFwInfo == null) {
        break missingId;
      }

      id = R.id.layout_gaze_correction_item;
      RelativeLayout layoutGazeCorrectionItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrectionItem == null) {
        break missingId;
      }

      id = R.id.layout_gaze_correction_setting;
      LinearLayout layoutGazeCorrectionSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrectionSetting == null) {
        break missingId;
      }

      id = R.id.layout_gaze_correction_vertical_item;
      RelativeLayout layoutGazeCorrectionVerticalItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrectionVerticalItem == null) {
        break missingId;
      }

      id = R.id.layout_warning;
      LinearLayout layoutWarning = ViewBindings.findChildViewById(rootView, id);
      if (layoutWarning == null) {
        break missingId;
      }

      id = R.id.layout_warning_info;
      RelativeLayout layoutWarningInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutWarningInfo == null) {
        break missingId;
      }

      id = R.id.stream_key_tv_right;
      TextView streamKeyTvRight = ViewBindings.findChildViewById(rootView, id);
      if (streamKeyTvRight == null) {
        break missingId;
      }

      id = R.id.toolbar_gaze_correction_settings;
      Toolbar toolbarGazeCorrectionSettings = ViewBindings.findChildViewById(rootView, id);
      if (toolbarGazeCorrectionSettings == null) {
        break missingId;
      }

      id = R.id.warning_iv;
      ImageView warningIv = ViewBindings.findChildViewById(rootView, id);
      if (warningIv == null) {
        break missingId;
      }

      id = R.id.warning_tv_content;
      TextView warningTvContent = ViewBindings.findChildViewById(rootView, id);
      if (warningTvContent == null) {
        break missingId;
      }

      // Reached only after all twenty child lookups succeeded; the root is cast again for the
      // rootView parameter.
      return new ActivityGazeCorrectionSettingsBinding((ConstraintLayout) rootView,
          cameraFwInfoTvContent, cameraFwInfoTvRight, cameraFwInfoTvTitle, container,
          gazeCorrectionTvContent, gazeCorrectionTvRight, gazeCorrectionTvTitle,
          gazeCorrectionVerticalTvContent, gazeCorrectionVerticalTvTitle, layoutBack, layoutCameraFw,
          layoutCameraFwInfo, layoutGazeCorrectionItem, layoutGazeCorrectionSetting,
          layoutGazeCorrectionVerticalItem, layoutWarning, layoutWarningInfo, streamKeyTvRight,
          toolbarGazeCorrectionSettings, warningIv, warningTvContent);
    }
    // Turns the numeric ID left in id into its resource name, in package:type/entry form. For a
    // missing layout_warning, for example, the message ends in id/layout_warning.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract on bind and on every
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
