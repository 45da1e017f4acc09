/*
 * Gives typed access to the views of the activity_camera_settings layout, including a wait dialog
 * overlay, a toolbar and a bottom bar that is wrapped in a nested BottomBarBinding. inflate builds
 * the tree from the layout resource and hands the root to bind. bind resolves each id, casts the
 * root to ConstraintLayout and passes the results to the private constructor. The bottom bar is
 * found first and bound through BottomBarBinding.bind before the other lookups, and any missing
 * required id makes bind throw.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view: its own fields give access to the bottom bar's contents,
   * and bind builds it from the view found under R.id.bottom_bar.
   */
  @NonNull
  public final BottomBarBinding bottomBar;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout layoutCameraSettings;

  /**
   * layoutWaitDialog, layoutWaitDialogView and tvTitleWait are separate required views, and bind
   * checks each one on its own.
   */
  @NonNull
  public final RelativeLayout layoutWaitDialog;

  @NonNull
  public final CardView layoutWaitDialogView;

  @NonNull
  public final ProgressBar pb1;

  @NonNull
  public final Toolbar toolbarCameraSettings;

  @NonNull
  public final LinearLayout toolbarNavText;

  @NonNull
  public final TextView tvTitleWait;

  private ActivityCameraSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomBarBinding bottomBar, @NonNull ConstraintLayout container,
      @NonNull LinearLayout layoutCameraSettings, @NonNull RelativeLayout layoutWaitDialog,
      @NonNull CardView layoutWaitDialogView, @NonNull ProgressBar pb1,
      @NonNull Toolbar toolbarCameraSettings, @NonNull LinearLayout toolbarNavText,
      @NonNull TextView tvTitleWait) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.container = container;
    this.layoutCameraSettings = layoutCameraSettings;
    this.layoutWaitDialog = layoutWaitDialog;
    this.layoutWaitDialogView = layoutWaitDialogView;
    this.pb1 = pb1;
    this.toolbarCameraSettings = toolbarCameraSettings;
    this.toolbarNavText = toolbarNavText;
    this.tvTitleWait = tvTitleWait;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout root; when attaching is requested,
    // addView below does it, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // Looked up as a plain View because only its presence is checked here; the typed access
      // comes from BottomBarBinding.bind in the next step.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // Called before the remaining lookups, so it runs even when a later id in this layout is
      // missing and bind ends by throwing.
      BottomBarBinding binding_bottomBar = BottomBarBinding.bind(bottomBar);

      // This casts the root itself, so container and rootView end up as the same object.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.layout_camera_settings;
      LinearLayout layoutCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraSettings == null) {
        break missingId;
      }

      id = R.id.layout_wait_dialog;
      RelativeLayout layoutWaitDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutWaitDialog == null) {
        break missingId;
      }

      id = R.id.layout_wait_dialog_view;
      CardView layoutWaitDialogView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWaitDialogView == null) {
        break missingId;
      }

      id = R.id.pb1;
      ProgressBar pb1 = ViewBindings.findChildViewById(rootView, id);
      if (pb1 == null) {
        break missingId;
      }

      id = R.id.toolbar_camera_settings;
      Toolbar toolbarCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCameraSettings == null) {
        break missingId;
      }

      id = R.id.toolbar_nav_text;
      LinearLayout toolbarNavText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNavText == null) {
        break missingId;
      }

      id = R.id.tv_title_wait;
      TextView tvTitleWait = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleWait == null) {
        break missingId;
      }

      return new ActivityCameraSettingsBinding((ConstraintLayout) rootView, binding_bottomBar,
          container, layoutCameraSettings, layoutWaitDialog, layoutWaitDialogView, pb1,
          toolbarCameraSettings, toolbarNavText, tvTitleWait);
    }
    // Example: if tv_title_wait is absent, all the earlier checks pass, id holds
    // R.id.tv_title_wait, and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
