/*
 * Gives typed access to the five views of the activity_image_display layout. inflate inflates the
 * layout and passes its root to bind, which looks up each child by ID and builds the binding
 * through the private constructor. The root must be a RelativeLayout, and the first missing ID
 * aborts bind with an exception, so a returned binding always has every field set.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.dordeza.UVCCameraXacti.R;

public final class ActivityImageDisplayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton exitMaximizeButton;

  @NonNull
  public final TextView fileName;

  /**
   * Typed as the photoview library's PhotoView, so the view with the imageView ID must be that
   * class or a subclass. Any other class makes the implicit cast in bind throw ClassCastException.
   */
  @NonNull
  public final PhotoView imageView;

  @NonNull
  public final ImageButton maximizeButton;

  private ActivityImageDisplayBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull ImageButton exitMaximizeButton,
      @NonNull TextView fileName, @NonNull PhotoView imageView,
      @NonNull ImageButton maximizeButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.exitMaximizeButton = exitMaximizeButton;
    this.fileName = fileName;
    this.imageView = imageView;
    this.maximizeButton = maximizeButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned root is the layout's own view rather than the
    // parent. Attaching is done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_image_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageDisplayBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the failed view. The fixed lookup
    // order decides which view is reported when several are missing.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.exitMaximizeButton;
      ImageButton exitMaximizeButton = ViewBindings.findChildViewById(rootView, id);
      if (exitMaximizeButton == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.imageView;
      PhotoView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.maximizeButton;
      ImageButton maximizeButton = ViewBindings.findChildViewById(rootView, id);
      if (maximizeButton == null) {
        break missingId;
      }

      // No field is the root itself, so rootView is cast to RelativeLayout only here, after all
      // five lookups. A root of another type throws ClassCastException at this point.
      return new ActivityImageDisplayBinding((RelativeLayout) rootView, backButton,
          exitMaximizeButton, fileName, imageView, maximizeButton);
    }
    // Reports the failing ID by its resource name, for example id/fileName, and throws instead of
    // returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
