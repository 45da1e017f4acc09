/*
 * Binds a two-button dialog layout: a title, a message, negative and positive button TextViews and
 * two dividers, all under a ConstraintLayout root. `inflate` builds the tree from
 * `R.layout.layout_two_confirm_vertical_dialog` and delegates to `bind`, which resolves each id
 * among the root's descendants in field order. `bind` returns a holder whose fields are all
 * non-null, or throws NullPointerException naming the first id it could not find.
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

public final class LayoutTwoConfirmVerticalDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider1;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView negativeButton;

  @NonNull
  public final TextView positiveButton;

  @NonNull
  public final TextView title;

  /**
   * Private, so a binding can only come from `bind`'s checked lookups. The fields are final and
   * never reassigned.
   */
  private LayoutTwoConfirmVerticalDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull View divider1, @NonNull TextView message,
      @NonNull TextView negativeButton, @NonNull TextView positiveButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider1 = divider1;
    this.message = message;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTwoConfirmVerticalDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as `inflate(inflater, null, false)`; the caller attaches the returned root where
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTwoConfirmVerticalDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false so the inflater returns the layout root that `bind` needs. When
    // `attachToParent` is true the root is added afterwards, and `parent` must then be non-null.
    View root = inflater.inflate(R.layout.layout_two_confirm_vertical_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTwoConfirmVerticalDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Order matters only for the error: with `divider1` and `title` both missing, the exception
      // names `divider1`.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.negative_button;
      TextView negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      TextView positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast succeeds only for a ConstraintLayout root; another root type throws
      // ClassCastException.
      return new LayoutTwoConfirmVerticalDialogBinding((ConstraintLayout) rootView, divider,
          divider1, message, negativeButton, positiveButton, title);
    }
    // `id` is whatever the failed step set, turned into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
