/*
 * Holds typed references to a confirmation dialog layout: three button TextViews, a message and
 * three divider Views under a ConstraintLayout root. The two `inflate` overloads build the tree
 * from `R.layout.layout_three_confirm_dialog` and delegate to `bind`. `bind` finds each child by
 * id in a fixed order and either returns a fully filled holder or throws naming the first absent
 * id. All fields are final and set once, so a binding stays tied to the views it was created with.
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

public final class LayoutThreeConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView negativeButton;

  @NonNull
  public final TextView neutralButton;

  @NonNull
  public final TextView positiveButton;

  /**
   * Reachable only through `bind`, so every argument has already passed a null check.
   */
  private LayoutThreeConfirmDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull View divider1, @NonNull View divider2,
      @NonNull TextView message, @NonNull TextView negativeButton, @NonNull TextView neutralButton,
      @NonNull TextView positiveButton) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.message = message;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.positiveButton = positiveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object given to `bind`, cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static LayoutThreeConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is laid out with its own attributes only and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutThreeConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so `inflate` returns the new root instead of `parent`. The
    // parent, when present, still supplies layout params. With `attachToParent` true, `parent`
    // must not be null.
    View root = inflater.inflate(R.layout.layout_three_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutThreeConfirmDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in field order, so when several ids are absent only the first in this order,
      // starting with `divider`, is reported.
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

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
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

      id = R.id.neutral_button;
      TextView neutralButton = ViewBindings.findChildViewById(rootView, id);
      if (neutralButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      TextView positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type throws
      // ClassCastException here, even after all children were found.
      return new LayoutThreeConfirmDialogBinding((ConstraintLayout) rootView, divider, divider1,
          divider2, message, negativeButton, neutralButton, positiveButton);
    }
    // `id` holds the value set just before the failing lookup, e.g. `R.id.neutral_button` when
    // only that view is missing. `getResourceName` turns it into a readable package:id/name
    // string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
