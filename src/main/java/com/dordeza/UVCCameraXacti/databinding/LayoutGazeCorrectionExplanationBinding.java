/*
 * Binds the gaze correction explanation layout: a LinearLayout root holding left and right
 * RelativeLayout panels, each with an image and a text. inflate builds the tree and passes it to
 * bind. bind resolves the six child views by id in a fixed order and throws with the name of the
 * first one it cannot find. The root itself is exposed twice, through getRoot and through
 * layoutGazeCorrection.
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

public final class LayoutGazeCorrectionExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gazeCorrectionLeftContent;

  @NonNull
  public final ImageView gazeCorrectionLeftImage;

  @NonNull
  public final TextView gazeCorrectionRightContent;

  @NonNull
  public final ImageView gazeCorrectionRightImage;

  /**
   * Refers to the root LinearLayout, not a child, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout layoutGazeCorrection;

  /**
   * Each panel and its image and text children are all fields, giving callers access at either
   * level.
   */
  @NonNull
  public final RelativeLayout layoutGazeCorrectionLeft;

  @NonNull
  public final RelativeLayout layoutGazeCorrectionRight;

  private LayoutGazeCorrectionExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView gazeCorrectionLeftContent, @NonNull ImageView gazeCorrectionLeftImage,
      @NonNull TextView gazeCorrectionRightContent, @NonNull ImageView gazeCorrectionRightImage,
      @NonNull LinearLayout layoutGazeCorrection, @NonNull RelativeLayout layoutGazeCorrectionLeft,
      @NonNull RelativeLayout layoutGazeCorrectionRight) {
    this.rootView = rootView;
    this.gazeCorrectionLeftContent = gazeCorrectionLeftContent;
    this.gazeCorrectionLeftImage = gazeCorrectionLeftImage;
    this.gazeCorrectionRightContent = gazeCorrectionRightContent;
    this.gazeCorrectionRightImage = gazeCorrectionRightImage;
    this.layoutGazeCorrection = layoutGazeCorrection;
    this.layoutGazeCorrectionLeft = layoutGazeCorrectionLeft;
    this.layoutGazeCorrectionRight = layoutGazeCorrectionRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGazeCorrectionExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only to resolve the root's layout parameters. The inflater is always told
   * not to attach, so the returned binding's root is the new LinearLayout and never parent.
   */
  @NonNull
  public static LayoutGazeCorrectionExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_gaze_correction_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGazeCorrectionExplanationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in the order left content, left image, right content, right image, then the
      // two panels. With both right views absent, the message names gaze_correction_right_content.
      id = R.id.gaze_correction_left_content;
      TextView gazeCorrectionLeftContent = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionLeftContent == null) {
        break missingId;
      }

      id = R.id.gaze_correction_left_image;
      ImageView gazeCorrectionLeftImage = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionLeftImage == null) {
        break missingId;
      }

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

      // The root is cast here, midway through the sequence, with no lookup. A root that is not a
      // LinearLayout throws ClassCastException only after the four image and text lookups have
      // already succeeded.
      LinearLayout layoutGazeCorrection = (LinearLayout) rootView;

      id = R.id.layout_gaze_correction_left;
      RelativeLayout layoutGazeCorrectionLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrectionLeft == null) {
        break missingId;
      }

      id = R.id.layout_gaze_correction_right;
      RelativeLayout layoutGazeCorrectionRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutGazeCorrectionRight == null) {
        break missingId;
      }

      // The root is cast to LinearLayout a second time for the rootView argument. Both casts yield
      // the same object, so rootView and layoutGazeCorrection hold one instance.
      return new LayoutGazeCorrectionExplanationBinding((LinearLayout) rootView,
          gazeCorrectionLeftContent, gazeCorrectionLeftImage, gazeCorrectionRightContent,
          gazeCorrectionRightImage, layoutGazeCorrection, layoutGazeCorrectionLeft,
          layoutGazeCorrectionRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
