/*
 * Inflates or wraps layout_gaze_correction_vertical_explanation and keeps typed references to its
 * text view, image view and two containers, so callers avoid repeated lookups. Both inflate
 * overloads end in bind, which resolves each child by resource id and stops at the first id it
 * cannot find. The resulting object holds no state beyond these final references, and the views
 * stay owned by the inflated hierarchy.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutGazeCorrectionVerticalExplanationBinding implements ViewBinding {
  /**
   * Same object as layoutGazeCorrection; it stays private and is reached through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gazeCorrectionRightContent;

  @NonNull
  public final ImageView gazeCorrectionRightImage;

  @NonNull
  public final LinearLayout layoutGazeCorrection;

  @NonNull
  public final RelativeLayout layoutGazeCorrectionRight;

  /**
   * Private, so instances come only from bind, which has already confirmed that every view exists.
   */
  private LayoutGazeCorrectionVerticalExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView gazeCorrectionRightContent, @NonNull ImageView gazeCorrectionRightImage,
      @NonNull LinearLayout layoutGazeCorrection,
      @NonNull RelativeLayout layoutGazeCorrectionRight) {
    this.rootView = rootView;
    this.gazeCorrectionRightContent = gazeCorrectionRightContent;
    this.gazeCorrectionRightImage = gazeCorrectionRightImage;
    this.layoutGazeCorrection = layoutGazeCorrection;
    this.layoutGazeCorrectionRight = layoutGazeCorrectionRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGazeCorrectionVerticalExplanationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no parent-derived layout params and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGazeCorrectionVerticalExplanationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout's own root and not parent;
    // parent is still passed so the root gets LayoutParams matching that parent.
    View root = inflater.inflate(R.layout.layout_gaze_correction_vertical_explanation, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGazeCorrectionVerticalExplanationBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to the throw below, and id still holds the id
    // last tried, so the message names the first missing view in lookup order.
    missingId: {
      id = R.id.gaze_correction_right_content;
      TextView gazeCorrectionRightContent = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionRightContent == null) {
        break missingId;
      }

      id = R.id.gaze_correction_right_image;
      ImageView gazeCorrectionRightImage = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionRightImage == null) {
        break missingId;
      }

      // The root is not searched as its own child, so this field is the cast root itself; a root
      // that is not a LinearLayout throws ClassCastException here, after the two lookups above
      // have passed.
      LinearLayout layoutGazeCorrection = (LinearLayout) rootView;

      id = R.id.layout_gaze_correction_right;
      RelativeLayout layoutGazeCorrectionRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrectionRight == null) {
        break missingId;
      }

      return new LayoutGazeCorrectionVerticalExplanationBinding((LinearLayout) rootView,
          gazeCorrectionRightContent, gazeCorrectionRightImage, layoutGazeCorrection,
          layoutGazeCorrectionRight);
    }
    // getResourceName gives the full package:type/entry name; for a missing image the message ends
    // in id/gaze_correction_right_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
