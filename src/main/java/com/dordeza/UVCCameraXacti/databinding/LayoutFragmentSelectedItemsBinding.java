/*
 * Binds the screen shown when items are selected. Like the no-selection screen it has a toolbar,
 * content area, divider and message texts, but it has no image, adds a fourth message text and
 * includes three bulk delete buttons. inflate creates the tree and hands it to bind, which
 * resolves the fields, wraps each include in its own LayoutBulkDeleteButtonBinding and returns
 * only when every view is present.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutFragmentSelectedItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object that getRoot returns, assigned by cast from the root rather than found by id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final LayoutBulkDeleteButtonBinding layoutButton1;

  @NonNull
  public final LayoutBulkDeleteButtonBinding layoutButton2;

  /**
   * The third button exists only on this screen. Like the other two, it arrives as a nested
   * binding whose own child views were resolved during bind.
   */
  @NonNull
  public final LayoutBulkDeleteButtonBinding layoutButton3;

  @NonNull
  public final View line1;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvMessage1;

  @NonNull
  public final TextView tvMessage2;

  @NonNull
  public final TextView tvMessage3;

  @NonNull
  public final TextView tvMessage4;

  private LayoutFragmentSelectedItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout content,
      @NonNull LayoutBulkDeleteButtonBinding layoutButton1,
      @NonNull LayoutBulkDeleteButtonBinding layoutButton2,
      @NonNull LayoutBulkDeleteButtonBinding layoutButton3, @NonNull View line1,
      @NonNull Toolbar toolbar, @NonNull TextView tvMessage1, @NonNull TextView tvMessage2,
      @NonNull TextView tvMessage3, @NonNull TextView tvMessage4) {
    this.rootView = rootView;
    this.container = container;
    this.content = content;
    this.layoutButton1 = layoutButton1;
    this.layoutButton2 = layoutButton2;
    this.layoutButton3 = layoutButton3;
    this.line1 = line1;
    this.toolbar = toolbar;
    this.tvMessage1 = tvMessage1;
    this.tvMessage2 = tvMessage2;
    this.tvMessage3 = tvMessage3;
    this.tvMessage4 = tvMessage4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentSelectedItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true to the inflater would make it return parent instead of the new root, so bind
   * would receive the wrong view. Inflating unattached and attaching by addView afterwards gives
   * bind the new root either way.
   */
  @NonNull
  public static LayoutFragmentSelectedItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_selected_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentSelectedItemsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // If rootView is not a ConstraintLayout, this cast throws ClassCastException before any
      // lookup, so that failure never reaches the missing-id message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.layout_button1;
      View layoutButton1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton1 == null) {
        break missingId;
      }
      // Only the include's root is checked here. Whatever the nested bind requires inside it is
      // checked by that call, and its exceptions propagate past the missingId block.
      LayoutBulkDeleteButtonBinding binding_layoutButton1 = LayoutBulkDeleteButtonBinding.bind(layoutButton1);

      id = R.id.layout_button2;
      View layoutButton2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton2 == null) {
        break missingId;
      }
      LayoutBulkDeleteButtonBinding binding_layoutButton2 = LayoutBulkDeleteButtonBinding.bind(layoutButton2);

      id = R.id.layout_button3;
      View layoutButton3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton3 == null) {
        break missingId;
      }
      // The includes are bound in the order button1, button2, button3, so when more than one is
      // missing the message names the lowest-numbered one.
      LayoutBulkDeleteButtonBinding binding_layoutButton3 = LayoutBulkDeleteButtonBinding.bind(layoutButton3);

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_message1;
      TextView tvMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage1 == null) {
        break missingId;
      }

      id = R.id.tv_message2;
      TextView tvMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage2 == null) {
        break missingId;
      }

      id = R.id.tv_message3;
      TextView tvMessage3 = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage3 == null) {
        break missingId;
      }

      // tv_message4 is the last lookup, so a tree missing only this view still runs every earlier
      // lookup and nested bind before failing.
      id = R.id.tv_message4;
      TextView tvMessage4 = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage4 == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, with rootView supplied twice: as the
      // root and as container.
      return new LayoutFragmentSelectedItemsBinding((ConstraintLayout) rootView, container, content,
          binding_layoutButton1, binding_layoutButton2, binding_layoutButton3, line1, toolbar,
          tvMessage1, tvMessage2, tvMessage3, tvMessage4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
