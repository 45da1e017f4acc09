/*
 * Binds a three-button confirmation dialog that also carries a title: three dividers, a message,
 * negative, neutral and positive button TextViews, and a title TextView under a ConstraintLayout
 * root. `inflate` reads `R.layout.layout_three_confirm_with_title_dialog` and passes the root to
 * `bind`. `bind` searches the root's descendants for each id and builds the holder only when all
 * eight are present. On the first missing view it throws NullPointerException with that view's
 * resource name, so a partly filled binding never exists.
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

public final class LayoutThreeConfirmWithTitleDialogBinding implements ViewBinding {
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

  @NonNull
  public final TextView title;

  private LayoutThreeConfirmWithTitleDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull View divider1, @NonNull View divider2,
      @NonNull TextView message, @NonNull TextView negativeButton, @NonNull TextView neutralButton,
      @NonNull TextView positiveButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.message = message;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.positiveButton = positiveButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same root view that was handed to `bind`.
    return rootView;
  }

  @NonNull
  public static LayoutThreeConfirmWithTitleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to `inflate(inflater, null, false)`: the root is returned without a parent and
    // without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutThreeConfirmWithTitleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root, and attachment follows by hand so
    // that `bind` always receives the root. A true `attachToParent` with a null `parent` throws
    // from `addView`.
    View root = inflater.inflate(R.layout.layout_three_confirm_with_title_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutThreeConfirmWithTitleDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // `findChildViewById` checks the root's descendants but not the root itself, so a root
      // carrying one of these ids still counts as missing.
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

      // The title is checked last, so a layout lacking both title and message reports message.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutThreeConfirmWithTitleDialogBinding((ConstraintLayout) rootView, divider,
          divider1, divider2, message, negativeButton, neutralButton, positiveButton, title);
    }
    // Reached only through break. The message ends with the resource name, for example
    // package:id/title when the title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
