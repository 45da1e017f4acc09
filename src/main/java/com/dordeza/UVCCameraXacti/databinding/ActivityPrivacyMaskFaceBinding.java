/*
 * Binds the views of the activity_privacy_mask_face layout to typed, final fields, so callers can
 * reach each widget without repeating lookups. A caller gets an instance from inflate, which
 * builds the view tree from the layout resource, or from bind, when the tree already exists. Both
 * paths end in bind, which looks up every required child by ID in a fixed order. If any lookup
 * comes back null, bind stops at that view and throws with its resource name, so an instance only
 * exists when every field holds a view. The root must be a ConstraintLayout, and it also fills the
 * container field.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

/**
 * Holds one reference per bound view; the constructor is private, so instances come only from
 * bind.
 */
public final class ActivityPrivacyMaskFaceBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the same object as container.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cancelNavText;

  @NonNull
  public final TextView caution;

  /**
   * Not looked up by ID: bind assigns the root itself here, so this field and getRoot() point at
   * one view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Toolbar icCancel;

  @NonNull
  public final LinearLayout layoutMaskSettingsList;

  /**
   * Bound under the ID layout_privacy_mask_face, which differs from the layout_privacy_mask ID
   * that the target screen binding requires.
   */
  @NonNull
  public final LinearLayout layoutPrivacyMaskFace;

  @NonNull
  public final TextView layoutPrivacyMaskSwTvTitle;

  @NonNull
  public final RelativeLayout rlayoutPrivacyMaskSw;

  @NonNull
  public final RelativeLayout rlayoutTargetPerformance;

  @NonNull
  public final RelativeLayout rlayoutTargetSelect;

  @NonNull
  public final RelativeLayout rlayoutTargetSize;

  @NonNull
  public final RelativeLayout rlayoutTargetStyle;

  @NonNull
  public final SwitchCompat swPrivacyMask;

  /**
   * First of four target groups (performance, select, size, style), each bound as separate
   * Content, Right and Title TextViews that bind checks one by one.
   */
  @NonNull
  public final TextView targetPerformanceTvContent;

  @NonNull
  public final TextView targetPerformanceTvRight;

  @NonNull
  public final TextView targetPerformanceTvTitle;

  @NonNull
  public final TextView targetSelectTvContent;

  @NonNull
  public final TextView targetSelectTvRight;

  @NonNull
  public final TextView targetSelectTvTitle;

  @NonNull
  public final TextView targetSizeTvContent;

  @NonNull
  public final TextView targetSizeTvRight;

  @NonNull
  public final TextView targetSizeTvTitle;

  @NonNull
  public final TextView targetStyleTvContent;

  @NonNull
  public final TextView targetStyleTvRight;

  @NonNull
  public final TextView targetStyleTvTitle;

  @NonNull
  public final TextView title;

  /**
   * Only stores its arguments; bind has already checked each one for null, so the constructor does
   * no checks of its own.
   */
  private ActivityPrivacyMaskFaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cancelNavText, @NonNull TextView caution,
      @NonNull ConstraintLayout container, @NonNull Toolbar icCancel,
      @NonNull LinearLayout layoutMaskSettingsList, @NonNull LinearLayout layoutPrivacyMaskFace,
      @NonNull TextView layoutPrivacyMaskSwTvTitle, @NonNull RelativeLayout rlayoutPrivacyMaskSw,
      @NonNull RelativeLayout rlayoutTargetPerformance,
      @NonNull RelativeLayout rlayoutTargetSelect, @NonNull RelativeLayout rlayoutTargetSize,
      @NonNull RelativeLayout rlayoutTargetStyle, @NonNull SwitchCompat swPrivacyMask,
      @NonNull TextView targetPerformanceTvContent, @NonNull TextView targetPerformanceTvRight,
      @NonNull TextView targetPerformanceTvTitle, @NonNull TextView targetSelectTvContent,
      @NonNull TextView targetSelectTvRight, @NonNull TextView targetSelectTvTitle,
      @NonNull TextView targetSizeTvContent, @NonNull TextView targetSizeTvRight,
      @NonNull TextView targetSizeTvTitle, @NonNull TextView targetStyleTvContent,
      @NonNull TextView targetStyleTvRight, @NonNull TextView targetStyleTvTitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelNavText = cancelNavText;
    this.caution = caution;
    this.container = container;
    this.icCancel = icCancel;
    this.layoutMaskSettingsList = layoutMaskSettingsList;
    this.layoutPrivacyMaskFace = layoutPrivacyMaskFace;
    this.layoutPrivacyMaskSwTvTitle = layoutPrivacyMaskSwTvTitle;
    this.rlayoutPrivacyMaskSw = rlayoutPrivacyMaskSw;
    this.rlayoutTargetPerformance = rlayoutTargetPerformance;
    this.rlayoutTargetSelect = rlayoutTargetSelect;
    this.rlayoutTargetSize = rlayoutTargetSize;
    this.rlayoutTargetStyle = rlayoutTargetStyle;
    this.swPrivacyMask = swPrivacyMask;
    this.targetPerformanceTvContent = targetPerformanceTvContent;
    this.targetPerformanceTvRight = targetPerformanceTvRight;
    this.targetPerformanceTvTitle = targetPerformanceTvTitle;
    this.targetSelectTvContent = targetSelectTvContent;
    this.targetSelectTvRight = targetSelectTvRight;
    this.targetSelectTvTitle = targetSelectTvTitle;
    this.targetSizeTvContent = targetSizeTvContent;
    this.targetSizeTvRight = targetSizeTvRight;
    this.targetSizeTvTitle = targetSizeTvTitle;
    this.targetStyleTvContent = targetStyleTvContent;
    this.targetStyleTvRight = targetStyleTvRight;
    this.targetStyleTvTitle = targetStyleTvTitle;
    this.title = title;
  }

  /**
   * Returns the view that bind received, typed as ConstraintLayout because bind casts it to that
   * type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityPrivacyMaskFaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent false, so the null parent is never used for addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyMaskFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // from parent but keeps the root detached until the explicit addView below.
    View root = inflater.inflate(R.layout.activity_privacy_mask_face, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a failed lookup throws with the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout that holds every listed child ID; otherwise it
   * throws a ClassCastException from the cast or a NullPointerException naming the first missing
   * view.
   */
  @NonNull
  public static ActivityPrivacyMaskFaceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every failed lookup one shared exit: break jumps past the return to
    // the code that builds the error message.
    missingId: {
      // id is updated before each lookup so that, when a break happens, it still names the view
      // that was not found.
      id = R.id.cancel_nav_text;
      // findChildViewById searches the descendants of rootView, not rootView itself, which is why
      // the root is never looked up this way.
      LinearLayout cancelNavText = ViewBindings.findChildViewById(rootView, id);
      if (cancelNavText == null) {
        break missingId;
      }

      id = R.id.caution;
      TextView caution = ViewBindings.findChildViewById(rootView, id);
      if (caution == null) {
        break missingId;
      }

      // The cast sits between lookups; if rootView is not a ConstraintLayout it throws here, after
      // cancel_nav_text and caution were already found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.ic_cancel;
      Toolbar icCancel = ViewBindings.findChildViewById(rootView, id);
      if (icCancel == null) {
        break missingId;
      }

      id = R.id.layout_mask_settings_list;
      LinearLayout layoutMaskSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (layoutMaskSettingsList == null) {
        break missingId;
      }

      id = R.id.layout_privacy_mask_face;
      LinearLayout layoutPrivacyMaskFace = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrivacyMaskFace == null) {
        break missingId;
      }

      id = R.id.layout_privacy_mask_sw_tv_title;
      TextView layoutPrivacyMaskSwTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrivacyMaskSwTvTitle == null) {
        break missingId;
      }

      id = R.id.rlayout_privacy_mask_sw;
      RelativeLayout rlayoutPrivacyMaskSw = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutPrivacyMaskSw == null) {
        break missingId;
      }

      id = R.id.rlayout_target_performance;
      RelativeLayout rlayoutTargetPerformance = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutTargetPerformance == null) {
        break missingId;
      }

      id = R.id.rlayout_target_select;
      RelativeLayout rlayoutTargetSelect = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutTargetSelect == null) {
        break missingId;
      }

      id = R.id.rlayout_target_size;
      RelativeLayout rlayoutTargetSize = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutTargetSize == null) {
        break missingId;
      }

      id = R.id.rlayout_target_style;
      RelativeLayout rlayoutTargetStyle = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutTargetStyle == null) {
        break missingId;
      }

      id = R.id.sw_privacy_mask;
      SwitchCompat swPrivacyMask = ViewBindings.findChildViewById(rootView, id);
      if (swPrivacyMask == null) {
        break missingId;
      }

      id = R.id.target_performance_tv_content;
      TextView targetPerformanceTvContent = ViewBindings.findChildViewById(rootView, id);
      if (targetPerformanceTvContent == null) {
        break missingId;
      }

      id = R.id.target_performance_tv_right;
      TextView targetPerformanceTvRight = ViewBindings.findChildViewById(rootView, id);
      if (targetPerformanceTvRight == null) {
        break missingId;
      }

      id = R.id.target_performance_tv_title;
      TextView targetPerformanceTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetPerformanceTvTitle == null) {
        break missingId;
      }

      id = R.id.target_select_tv_content;
      TextView targetSelectTvContent = ViewBindings.findChildViewById(rootView, id);
      if (targetSelectTvContent == null) {
        break missingId;
      }

      id = R.id.target_select_tv_right;
      TextView targetSelectTvRight = ViewBindings.findChildViewById(rootView, id);
      if (targetSelectTvRight == null) {
        break missingId;
      }

      id = R.id.target_select_tv_title;
      TextView targetSelectTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetSelectTvTitle == null) {
        break missingId;
      }

      id = R.id.target_size_tv_content;
      TextView targetSizeTvContent = ViewBindings.findChildViewById(rootView, id);
      if (targetSizeTvContent == null) {
        break missingId;
      }

      id = R.id.target_size_tv_right;
      TextView targetSizeTvRight = ViewBindings.findChildViewById(rootView, id);
      if (targetSizeTvRight == null) {
        break missingId;
      }

      id = R.id.target_size_tv_title;
      TextView targetSizeTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetSizeTvTitle == null) {
        break missingId;
      }

      id = R.id.target_style_tv_content;
      TextView targetStyleTvContent = ViewBindings.findChildViewById(rootView, id);
      if (targetStyleTvContent == null) {
        break missingId;
      }

      id = R.id.target_style_tv_right;
      TextView targetStyleTvRight = ViewBindings.findChildViewById(rootView, id);
      if (targetStyleTvRight == null) {
        break missingId;
      }

      id = R.id.target_style_tv_title;
      TextView targetStyleTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetStyleTvTitle == null) {
        break missingId;
      }

      // Last lookup. Order matters only for which missing view is reported: with both caution and
      // title absent, the exception names caution because its check runs first.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded, so every argument is non-null; rootView is cast
      // again for the rootView parameter.
      return new ActivityPrivacyMaskFaceBinding((ConstraintLayout) rootView, cancelNavText,
          caution, container, icCancel, layoutMaskSettingsList, layoutPrivacyMaskFace,
          layoutPrivacyMaskSwTvTitle, rlayoutPrivacyMaskSw, rlayoutTargetPerformance,
          rlayoutTargetSelect, rlayoutTargetSize, rlayoutTargetStyle, swPrivacyMask,
          targetPerformanceTvContent, targetPerformanceTvRight, targetPerformanceTvTitle,
          targetSelectTvContent, targetSelectTvRight, targetSelectTvTitle, targetSizeTvContent,
          targetSizeTvRight, targetSizeTvTitle, targetStyleTvContent, targetStyleTvRight,
          targetStyleTvTitle, title);
    }
    // At this point id holds the failed view's ID; getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals the missing view; the layout must contain every ID above for
    // binding to succeed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
