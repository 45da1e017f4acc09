/*
 * Holds the four TextViews of one layout_camera_list_item row under a ConstraintLayout root, found
 * once by bind so each row's text can be set directly. inflate creates the row and hands it to
 * bind. A tree missing any of the four ids is rejected with an exception naming that id.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutCameraListItemBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout-rooted bindings, this root has no separate public field; getRoot is
   * the only way to reach it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewCameraId;

  @NonNull
  public final TextView textViewCameraName;

  @NonNull
  public final TextView textViewCameraSerial;

  @NonNull
  public final TextView textViewUsingCapacity;

  private LayoutCameraListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textViewCameraId, @NonNull TextView textViewCameraName,
      @NonNull TextView textViewCameraSerial, @NonNull TextView textViewUsingCapacity) {
    this.rootView = rootView;
    this.textViewCameraId = textViewCameraId;
    this.textViewCameraName = textViewCameraName;
    this.textViewCameraSerial = textViewCameraSerial;
    this.textViewUsingCapacity = textViewUsingCapacity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a container is passed as parent with attachToParent false, the row gets layout params
    // for that parent but stays detached for the caller to add.
    View root = inflater.inflate(R.layout.layout_camera_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraListItemBinding bind(@NonNull View rootView) {
    int id;
    // There are four lookups, each recording its id first. The first null breaks out, and the id
    // left in place is the one reported.
    missingId: {
      id = R.id.textViewCameraId;
      TextView textViewCameraId = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraId == null) {
        break missingId;
      }

      id = R.id.textViewCameraName;
      TextView textViewCameraName = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraName == null) {
        break missingId;
      }

      id = R.id.textViewCameraSerial;
      TextView textViewCameraSerial = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraSerial == null) {
        break missingId;
      }

      id = R.id.textViewUsingCapacity;
      TextView textViewUsingCapacity = ViewBindings.findChildViewById(rootView, id);
      if (textViewUsingCapacity == null) {
        break missingId;
      }

      // Reached only when all four TextViews were found, so the holder never carries a null field;
      // the root is cast only at this point.
      return new LayoutCameraListItemBinding((ConstraintLayout) rootView, textViewCameraId,
          textViewCameraName, textViewCameraSerial, textViewUsingCapacity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
