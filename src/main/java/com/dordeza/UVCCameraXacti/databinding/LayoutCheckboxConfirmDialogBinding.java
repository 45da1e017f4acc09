/*
 * Binds the layout_checkbox_confirm_dialog layout to final fields: a ConstraintLayout holding a
 * message, a checkbox, two dividers and a positive-button TextView. inflate creates the tree, and
 * bind confirms all five children, returning the holder or throwing with the first absent id's
 * name.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutCheckboxConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The CheckBox type is enforced by the cast in findChildViewById; another widget under this id
   * throws ClassCastException.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView message;

  /**
   * Typed as TextView rather than Button, so callers get only TextView and View methods.
   */
  @NonNull
  public final TextView positiveButton;

  private LayoutCheckboxConfirmDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkbox, @NonNull View divider, @NonNull View divider2,
      @NonNull TextView message, @NonNull TextView positiveButton) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.divider = divider;
    this.divider2 = divider2;
    this.message = message;
    this.positiveButton = positiveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCheckboxConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree with no parent, for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCheckboxConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_checkbox_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCheckboxConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order checkbox, divider, divider2, message, positive_button; the first
    // null decides which name the exception reports.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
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

      id = R.id.positive_button;
      TextView positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a root of another type throws
      // ClassCastException after all five lookups have passed.
      return new LayoutCheckboxConfirmDialogBinding((ConstraintLayout) rootView, checkbox, divider,
          divider2, message, positiveButton);
    }
    // Uses the root's own Resources to name the id, giving an entry such as id/positive_button
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
