/*
 * Binds the layout_single_confirm_dialog layout: a message, a positive button shown as a TextView,
 * and a divider kept as a plain View. inflate creates the view tree and passes its root to bind.
 * bind looks up divider, message and positive_button in order and throws a NullPointerException
 * naming the first missing one, so callers get either a full binding or none.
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

public final class LayoutSingleConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView positiveButton;

  private LayoutSingleConfirmDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull TextView message, @NonNull TextView positiveButton) {
    this.rootView = rootView;
    this.divider = divider;
    this.message = message;
    this.positiveButton = positiveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSingleConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSingleConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; attachToParent then decides, and it
    // requires a non-null parent when true.
    View root = inflater.inflate(R.layout.layout_single_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSingleConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out with id set to that lookup. For example, if only positive_button
    // is absent, divider and message are found first and the message names positive_button.
    missingId: {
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

      id = R.id.positive_button;
      TextView positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      return new LayoutSingleConfirmDialogBinding((ConstraintLayout) rootView, divider, message,
          positiveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
