/*
 * Binds layout_message_dialog, a ConstraintLayout with a divider view and a message TextView. The
 * inflate overloads create the root and pass it to bind. bind fetches the two children by id in
 * order and throws, naming the first one absent, before it would ever build a partial binding.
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

public final class LayoutMessageDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so just View methods such as visibility apply here without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView message;

  /**
   * Private constructor; bind supplies views it has already checked for null.
   */
  private LayoutMessageDialogBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.divider = divider;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned View is the dialog root; attaching, when asked for, is done
    // by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // divider is looked up before message, so when both are absent the exception names divider.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root is cast here only after both children are found; a root that is not a
      // ConstraintLayout throws ClassCastException at this point.
      return new LayoutMessageDialogBinding((ConstraintLayout) rootView, divider, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
