/*
 * Gives typed access to the views of the activity_camera_list layout: a list view, two progress
 * bars, warning and plan capacity text, a toolbar and several ConstraintLayout sections. inflate
 * builds the tree from the layout resource and delegates to bind. bind resolves each id, casts the
 * root to ConstraintLayout and fills the private constructor's final fields. If any required view
 * is absent, bind throws and no binding is returned.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityCameraListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bottomLayout, topLayout and warningLayout are child ConstraintLayouts found by id, unlike
   * container, which is the root itself.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ListView cameraListView;

  /**
   * The same object as rootView; bind fills it by casting the root instead of searching for a
   * child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView planCapacity;

  @NonNull
  public final TextView planCapacityTextView;

  /**
   * loading and progressbar are two separate ProgressBar fields resolved from different ids, and
   * both are required.
   */
  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ConstraintLayout warningLayout;

  @NonNull
  public final TextView warningTextView;

  private ActivityCameraListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomLayout, @NonNull ListView cameraListView,
      @NonNull ConstraintLayout container, @NonNull ProgressBar loading,
      @NonNull TextView planCapacity, @NonNull TextView planCapacityTextView,
      @NonNull ProgressBar progressbar, @NonNull TextView textView, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout topLayout, @NonNull ConstraintLayout warningLayout,
      @NonNull TextView warningTextView) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.cameraListView = cameraListView;
    this.container = container;
    this.loading = loading;
    this.planCapacity = planCapacity;
    this.planCapacityTextView = planCapacityTextView;
    this.progressbar = progressbar;
    this.textView = textView;
    this.toolbar = toolbar;
    this.topLayout = topLayout;
    this.warningLayout = warningLayout;
    this.warningTextView = warningTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns an unattached binding; use the three-argument form to
    // add the view to a ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView call below rather than passed to the inflater, so
    // root stays the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_camera_list, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cameraListView;
      ListView cameraListView = ViewBindings.findChildViewById(rootView, id);
      if (cameraListView == null) {
        break missingId;
      }

      // This cast of the root sits between lookups, so it fails with ClassCastException only after
      // bottomLayout and cameraListView were found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.planCapacity;
      TextView planCapacity = ViewBindings.findChildViewById(rootView, id);
      if (planCapacity == null) {
        break missingId;
      }

      id = R.id.planCapacityTextView;
      TextView planCapacityTextView = ViewBindings.findChildViewById(rootView, id);
      if (planCapacityTextView == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.warningLayout;
      ConstraintLayout warningLayout = ViewBindings.findChildViewById(rootView, id);
      if (warningLayout == null) {
        break missingId;
      }

      id = R.id.warningTextView;
      TextView warningTextView = ViewBindings.findChildViewById(rootView, id);
      if (warningTextView == null) {
        break missingId;
      }

      // All eleven child checks passed; rootView and container receive the same root instance.
      return new ActivityCameraListBinding((ConstraintLayout) rootView, bottomLayout, cameraListView,
          container, loading, planCapacity, planCapacityTextView, progressbar, textView, toolbar,
          topLayout, warningLayout, warningTextView);
    }
    // Example: in a layout without warningTextView, every earlier lookup succeeds, id holds
    // R.id.warningTextView, the null result breaks out to here, and the message ends with that
    // id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
