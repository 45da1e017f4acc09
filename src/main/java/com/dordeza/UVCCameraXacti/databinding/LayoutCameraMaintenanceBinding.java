/*
 * Binds the layout_camera_maintenance layout, a LinearLayout root holding a TextView and a
 * ListView, to final fields. inflate creates the tree, and bind checks the two required children,
 * returning the holder or throwing with the absent view's resource name.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutCameraMaintenanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a TextView despite its name. Whatever findChildViewById returns is assigned to
   * this type, so a different widget under this id fails with ClassCastException.
   */
  @NonNull
  public final TextView layoutCameraFwUp;

  @NonNull
  public final LinearLayout layoutCameraMaintenance;

  @NonNull
  public final ListView layoutSettingsList;

  private LayoutCameraMaintenanceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView layoutCameraFwUp, @NonNull LinearLayout layoutCameraMaintenance,
      @NonNull ListView layoutSettingsList) {
    this.rootView = rootView;
    this.layoutCameraFwUp = layoutCameraFwUp;
    this.layoutCameraMaintenance = layoutCameraMaintenance;
    this.layoutSettingsList = layoutSettingsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraMaintenanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraMaintenanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_camera_maintenance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraMaintenanceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_camera_fw_up;
      TextView layoutCameraFwUp = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraFwUp == null) {
        break missingId;
      }

      // The root itself, cast rather than searched for, so it is never reported as missing.
      LinearLayout layoutCameraMaintenance = (LinearLayout) rootView;

      // layout_settings_list is also read by LayoutCameraSettingBinding. Ids are shared in R, but
      // each bind searches only the tree it was given.
      id = R.id.layout_settings_list;
      ListView layoutSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingsList == null) {
        break missingId;
      }

      return new LayoutCameraMaintenanceBinding((LinearLayout) rootView, layoutCameraFwUp,
          layoutCameraMaintenance, layoutSettingsList);
    }
    // The name from getResourceName has the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
