/*
 * Binds the views of the activity_privacy_mask_target layout to final fields, following the same
 * inflate-then-bind path as the face screen binding. Both inflate overloads end in bind, which
 * checks the required child IDs in a fixed order, starting with btn_target_register, and throws
 * naming the first one absent. Unlike the face screen, it also binds a RecyclerView, a Button and
 * a plain View, and it has no size, style or performance rows.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

/**
 * Instances exist only after every lookup in bind has succeeded, so all public fields are
 * non-null.
 */
public final class ActivityPrivacyMaskTargetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound first, so a layout lacking this button fails before any other view is checked.
   */
  @NonNull
  public final Button btnTargetRegister;

  @NonNull
  public final LinearLayout cancelNavText;

  @NonNull
  public final TextView caution;

  /**
   * Set to the root view itself rather than looked up, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Typed as a plain View, so bind accepts any view class under divider1.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final Toolbar icCancel;

  @NonNull
  public final LinearLayout layoutMaskSettingsList;

  @NonNull
  public final LinearLayout layoutPrivacyMask;

  @NonNull
  public final TextView layoutPrivacyMaskSwTvTitle;

  @NonNull
  public final LinearLayout layoutTargetName;

  @NonNull
  public final RelativeLayout rlayoutPrivacyMaskSw;

  @NonNull
  public final RelativeLayout rlayoutTargetSelect;

  @NonNull
  public final SwitchCompat swPrivacyMask;

  /**
   * Only the RecyclerView itself is bound; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView targetList;

  @NonNull
  public final TextView targetListTitle;

  @NonNull
  public final TextView targetSelectTvContent;

  @NonNull
  public final TextView targetSelectTvRight;

  @NonNull
  public final TextView targetSelectTvTitle;

  @NonNull
  public final TextView title;

  /**
   * Stores the already checked views in order; it does no lookups itself.
   */
  private ActivityPrivacyMaskTargetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnTargetRegister, @NonNull LinearLayout cancelNavText,
      @NonNull TextView caution, @NonNull ConstraintLayout container, @NonNull View divider1,
      @NonNull Toolbar icCancel, @NonNull LinearLayout layoutMaskSettingsList,
      @NonNull LinearLayout layoutPrivacyMask, @NonNull TextView layoutPrivacyMaskSwTvTitle,
      @NonNull LinearLayout layoutTargetName, @NonNull RelativeLayout rlayoutPrivacyMaskSw,
      @NonNull RelativeLayout rlayoutTargetSelect, @NonNull SwitchCompat swPrivacyMask,
      @NonNull RecyclerView targetList, @NonNull TextView targetListTitle,
      @NonNull TextView targetSelectTvContent, @NonNull TextView targetSelectTvRight,
      @NonNull TextView targetSelectTvTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnTargetRegister = btnTargetRegister;
    this.cancelNavText = cancelNavText;
    this.caution = caution;
    this.container = container;
    this.divider1 = divider1;
    this.icCancel = icCancel;
    this.layoutMaskSettingsList = layoutMaskSettingsList;
    this.layoutPrivacyMask = layoutPrivacyMask;
    this.layoutPrivacyMaskSwTvTitle = layoutPrivacyMaskSwTvTitle;
    this.layoutTargetName = layoutTargetName;
    this.rlayoutPrivacyMaskSw = rlayoutPrivacyMaskSw;
    this.rlayoutTargetSelect = rlayoutTargetSelect;
    this.swPrivacyMask = swPrivacyMask;
    this.targetList = targetList;
    this.targetListTitle = targetListTitle;
    this.targetSelectTvContent = targetSelectTvContent;
    this.targetSelectTvRight = targetSelectTvRight;
    this.targetSelectTvTitle = targetSelectTvTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyMaskTargetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, attachToParent is passed as false, so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyMaskTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, then attaches by hand below.
    View root = inflater.inflate(R.layout.activity_privacy_mask_target, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so on a missing ID the root stays added to parent when the
    // exception leaves.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout that contains every ID checked below; otherwise a
   * ClassCastException or a NullPointerException naming the missing ID ends the call.
   */
  @NonNull
  public static ActivityPrivacyMaskTargetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed check breaks out of this labeled block to the message-building code; success
    // returns from inside it.
    missingId: {
      // Assigning id before the lookup keeps it pointing at the view that failed: if
      // btn_target_register is absent, id still equals R.id.btn_target_register at the throw.
      id = R.id.btn_target_register;
      Button btnTargetRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnTargetRegister == null) {
        break missingId;
      }

      id = R.id.cancel_nav_text;
      LinearLayout cancelNavText = ViewBindings.findChildViewById(rootView, id);
      if (cancelNavText == null) {
        break missingId;
      }

      id = R.id.caution;
      TextView caution = ViewBindings.findChildViewById(rootView, id);
      if (caution == null) {
        break missingId;
      }

      // Casting here throws a ClassCastException for a non-ConstraintLayout root, but only after
      // the button, cancel_nav_text and caution were found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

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

      id = R.id.layout_privacy_mask;
      LinearLayout layoutPrivacyMask = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrivacyMask == null) {
        break missingId;
      }

      id = R.id.layout_privacy_mask_sw_tv_title;
      TextView layoutPrivacyMaskSwTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrivacyMaskSwTvTitle == null) {
        break missingId;
      }

      id = R.id.layout_target_name;
      LinearLayout layoutTargetName = ViewBindings.findChildViewById(rootView, id);
      if (layoutTargetName == null) {
        break missingId;
      }

      id = R.id.rlayout_privacy_mask_sw;
      RelativeLayout rlayoutPrivacyMaskSw = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutPrivacyMaskSw == null) {
        break missingId;
      }

      id = R.id.rlayout_target_select;
      RelativeLayout rlayoutTargetSelect = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutTargetSelect == null) {
        break missingId;
      }

      id = R.id.sw_privacy_mask;
      SwitchCompat swPrivacyMask = ViewBindings.findChildViewById(rootView, id);
      if (swPrivacyMask == null) {
        break missingId;
      }

      // findChildViewById returns the view typed to the declared variable; an ID on a different
      // view class fails with a ClassCastException on assignment rather than a null.
      id = R.id.target_list;
      RecyclerView targetList = ViewBindings.findChildViewById(rootView, id);
      if (targetList == null) {
        break missingId;
      }

      id = R.id.target_list_title;
      TextView targetListTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetListTitle == null) {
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Every argument either passed its null check or is the cast root.
      return new ActivityPrivacyMaskTargetBinding((ConstraintLayout) rootView, btnTargetRegister,
          cancelNavText, caution, container, divider1, icCancel, layoutMaskSettingsList,
          layoutPrivacyMask, layoutPrivacyMaskSwTvTitle, layoutTargetName, rlayoutPrivacyMaskSw,
          rlayoutTargetSelect, swPrivacyMask, targetList, targetListTitle, targetSelectTvContent,
          targetSelectTvRight, targetSelectTvTitle, title);
    }
    // id still holds the failed lookup's ID, which getResourceName converts to its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks one of these IDs fails here at runtime, and the message names only the
    // first one missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
