/*
 * Binds a settings layout with two rows, one for gaze correction and one for privacy mask. Each
 * row is a RelativeLayout with its TextViews, and there is also a LinearLayout holding the
 * gaze-correction settings. `inflate` builds the tree from `R.layout.layout_xbp_setting` and
 * passes the root to `bind`, which finds the seven children by id and constructs the holder. The
 * `layoutXbpSetting` field is the root itself, so it and `getRoot` always refer to the same
 * LinearLayout. Any absent child stops binding with a NullPointerException naming its id.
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

public final class LayoutXbpSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gazeCorrectionTvTitle;

  @NonNull
  public final RelativeLayout layoutGazeCorrection;

  @NonNull
  public final LinearLayout layoutGazeCorrectionSetting;

  @NonNull
  public final RelativeLayout layoutPrivacyMask;

  /**
   * Same object as `rootView`; see `bind`.
   */
  @NonNull
  public final LinearLayout layoutXbpSetting;

  @NonNull
  public final TextView privacyMaskTvContent;

  @NonNull
  public final TextView privacyMaskTvRight;

  @NonNull
  public final TextView privacyMaskTvTitle;

  /**
   * Private; `bind` passes `rootView` twice, once as the root and once as `layoutXbpSetting`.
   */
  private LayoutXbpSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView gazeCorrectionTvTitle, @NonNull RelativeLayout layoutGazeCorrection,
      @NonNull LinearLayout layoutGazeCorrectionSetting,
      @NonNull RelativeLayout layoutPrivacyMask, @NonNull LinearLayout layoutXbpSetting,
      @NonNull TextView privacyMaskTvContent, @NonNull TextView privacyMaskTvRight,
      @NonNull TextView privacyMaskTvTitle) {
    this.rootView = rootView;
    this.gazeCorrectionTvTitle = gazeCorrectionTvTitle;
    this.layoutGazeCorrection = layoutGazeCorrection;
    this.layoutGazeCorrectionSetting = layoutGazeCorrectionSetting;
    this.layoutPrivacyMask = layoutPrivacyMask;
    this.layoutXbpSetting = layoutXbpSetting;
    this.privacyMaskTvContent = privacyMaskTvContent;
    this.privacyMaskTvRight = privacyMaskTvRight;
    this.privacyMaskTvTitle = privacyMaskTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutXbpSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutXbpSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the root, not `parent`. When `attachToParent` is
    // true, `parent` receives the root through `addView` and must not be null.
    View root = inflater.inflate(R.layout.layout_xbp_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutXbpSettingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups follow field order, so with `privacy_mask_tv_title` and `gaze_correction_tv_title`
      // both missing, the error names `gaze_correction_tv_title`.
      id = R.id.gaze_correction_tv_title;
      TextView gazeCorrectionTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionTvTitle == null) {
        break missingId;
      }

      id = R.id.layout_gaze_correction;
      RelativeLayout layoutGazeCorrection = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrection == null) {
        break missingId;
      }

      id = R.id.layout_gaze_correction_setting;
      LinearLayout layoutGazeCorrectionSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrectionSetting == null) {
        break missingId;
      }

      id = R.id.layout_privacy_mask;
      RelativeLayout layoutPrivacyMask = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrivacyMask == null) {
        break missingId;
      }

      // No lookup here: `findChildViewById` does not match the root, so the root is taken
      // directly. This cast throws ClassCastException for a non-LinearLayout root before the
      // remaining privacy-mask lookups run.
      LinearLayout layoutXbpSetting = (LinearLayout) rootView;

      id = R.id.privacy_mask_tv_content;
      TextView privacyMaskTvContent = ViewBindings.findChildViewById(rootView, id);
      if (privacyMaskTvContent == null) {
        break missingId;
      }

      id = R.id.privacy_mask_tv_right;
      TextView privacyMaskTvRight = ViewBindings.findChildViewById(rootView, id);
      if (privacyMaskTvRight == null) {
        break missingId;
      }

      id = R.id.privacy_mask_tv_title;
      TextView privacyMaskTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyMaskTvTitle == null) {
        break missingId;
      }

      // All seven lookups succeeded, so every argument is non-null.
      return new LayoutXbpSettingBinding((LinearLayout) rootView, gazeCorrectionTvTitle,
          layoutGazeCorrection, layoutGazeCorrectionSetting, layoutPrivacyMask, layoutXbpSetting,
          privacyMaskTvContent, privacyMaskTvRight, privacyMaskTvTitle);
    }
    // Reached only via break, with `id` set by the failing lookup, e.g.
    // package:id/privacy_mask_tv_right if that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
