/*
 * Binds the views of the layout_camera_correction_ptz layout to typed final fields, so callers
 * reach them without their own lookups. Both inflate overloads build the view tree and pass it to
 * bind. bind checks every required child by id, then either returns one holder or throws naming
 * the first absent view. A tree inflated elsewhere can go straight to bind.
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

public final class LayoutCameraCorrectionPtzBinding implements ViewBinding {
  /**
   * Same object as layoutCameraCorrectionPtz; it is kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutCameraCorrectionPtz;

  @NonNull
  public final RelativeLayout rlayoutCorrection;

  @NonNull
  public final TextView tvXStabilizerContent;

  @NonNull
  public final TextView tvXStabilizerTitle;

  private LayoutCameraCorrectionPtzBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCameraCorrectionPtz,
      @NonNull RelativeLayout rlayoutCorrection, @NonNull TextView tvXStabilizerContent,
      @NonNull TextView tvXStabilizerTitle) {
    this.rootView = rootView;
    this.layoutCameraCorrectionPtz = layoutCameraCorrectionPtz;
    this.rlayoutCorrection = rlayoutCorrection;
    this.tvXStabilizerContent = tvXStabilizerContent;
    this.tvXStabilizerTitle = tvXStabilizerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraCorrectionPtzBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraCorrectionPtzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params for it.
    // attachToRoot is false and adding happens below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_camera_correction_ptz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraCorrectionPtzBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id before searching, so after a break the id still names the view
    // that was missing.
    missingId: {
      // The root is taken by cast, not by lookup, so it can never be the missing view; a root of
      // another type throws ClassCastException here instead of the missing-view error.
      LinearLayout layoutCameraCorrectionPtz = (LinearLayout) rootView;

      id = R.id.rlayout_correction;
      RelativeLayout rlayoutCorrection = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutCorrection == null) {
        break missingId;
      }

      id = R.id.tv_x_stabilizer_content;
      TextView tvXStabilizerContent = ViewBindings.findChildViewById(rootView, id);
      if (tvXStabilizerContent == null) {
        break missingId;
      }

      id = R.id.tv_x_stabilizer_title;
      TextView tvXStabilizerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvXStabilizerTitle == null) {
        break missingId;
      }

      return new LayoutCameraCorrectionPtzBinding((LinearLayout) rootView, layoutCameraCorrectionPtz,
          rlayoutCorrection, tvXStabilizerContent, tvXStabilizerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
