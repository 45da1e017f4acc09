/*
 * Binds the layout_single_confirm_with_title_dialog layout: a title TextView plus a divider, a
 * message and a positive button. Either inflate overload creates the tree and calls bind, which
 * resolves the four ids in order. If all are found, it returns a binding whose fields are never
 * null; the first absent id ends the search with a NullPointerException naming it.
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

public final class LayoutSingleConfirmWithTitleDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View type, so the lookup accepts whatever view carries this id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView positiveButton;

  @NonNull
  public final TextView title;

  private LayoutSingleConfirmWithTitleDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull TextView message, @NonNull TextView positiveButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.message = message;
    this.positiveButton = positiveButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSingleConfirmWithTitleDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params from the layout file are not applied until
    // the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSingleConfirmWithTitleDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToParent true, a null parent makes the addView below
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.layout_single_confirm_with_title_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSingleConfirmWithTitleDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is divider, message, positive_button, title; the id left in place at a break is
    // the one reported.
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast here, so a view that is not a ConstraintLayout throws a
      // ClassCastException even when all four children exist.
      return new LayoutSingleConfirmWithTitleDialogBinding((ConstraintLayout) rootView, divider,
          message, positiveButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
