/*
 * Gives typed access to the three views of the activity_device_information layout: the root
 * ConstraintLayout, a LinearLayout and a toolbar. inflate builds the tree from the layout resource
 * and passes its root to bind, which casts the root, looks up the two children by id and throws if
 * either is missing.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityDeviceInformationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same instance as rootView; bind gets it by casting the root, not by a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout layoutCameraSettings;

  @NonNull
  public final Toolbar toolbarCameraSettings;

  private ActivityDeviceInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LinearLayout layoutCameraSettings,
      @NonNull Toolbar toolbarCameraSettings) {
    this.rootView = rootView;
    this.container = container;
    this.layoutCameraSettings = layoutCameraSettings;
    this.toolbarCameraSettings = toolbarCameraSettings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the layout root; addView below attaches it only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_device_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceInformationBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out with its id.
    int id;
    missingId: {
      // The cast comes first here, so a root that is not a ConstraintLayout throws
      // ClassCastException before any id is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.layout_camera_settings;
      LinearLayout layoutCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraSettings == null) {
        break missingId;
      }

      id = R.id.toolbar_camera_settings;
      Toolbar toolbarCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCameraSettings == null) {
        break missingId;
      }

      return new ActivityDeviceInformationBinding((ConstraintLayout) rootView, container,
          layoutCameraSettings, toolbarCameraSettings);
    }
    // Example: if layout_camera_settings is found but toolbar_camera_settings is not, id holds the
    // toolbar's id when the break lands here, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
