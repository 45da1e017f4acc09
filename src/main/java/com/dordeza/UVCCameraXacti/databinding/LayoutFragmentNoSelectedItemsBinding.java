/*
 * Binds the screen shown when no items are selected: a toolbar, a content area with an image,
 * three message texts, a divider line and two included bulk delete buttons. bind walks the tree
 * once, turning plain views into typed fields and wrapping each included button layout in its own
 * LayoutBulkDeleteButtonBinding, so callers reach button parts through layoutButton1 and
 * layoutButton2. Any missing required view stops binding with a NullPointerException naming that
 * view's id.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutFragmentNoSelectedItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object that getRoot returns, so changes made through either reference affect
   * one view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView ivImage1;

  /**
   * Each button is a nested binding rather than a View, so its child views are already resolved
   * when this binding is built.
   */
  @NonNull
  public final LayoutBulkDeleteButtonBinding layoutButton1;

  @NonNull
  public final LayoutBulkDeleteButtonBinding layoutButton2;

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

  private LayoutFragmentNoSelectedItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout content,
      @NonNull ImageView ivImage1, @NonNull LayoutBulkDeleteButtonBinding layoutButton1,
      @NonNull LayoutBulkDeleteButtonBinding layoutButton2, @NonNull View line1,
      @NonNull Toolbar toolbar, @NonNull TextView tvMessage1, @NonNull TextView tvMessage2,
      @NonNull TextView tvMessage3) {
    this.rootView = rootView;
    this.container = container;
    this.content = content;
    this.ivImage1 = ivImage1;
    this.layoutButton1 = layoutButton1;
    this.layoutButton2 = layoutButton2;
    this.line1 = line1;
    this.toolbar = toolbar;
    this.tvMessage1 = tvMessage1;
    this.tvMessage2 = tvMessage2;
    this.tvMessage3 = tvMessage3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentNoSelectedItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null; the tree is inflated unattached first and
   * only then added by addView.
   */
  @NonNull
  public static LayoutFragmentNoSelectedItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_no_selected_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentNoSelectedItemsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Taken from rootView by cast rather than by lookup, so it cannot trigger the missing-view
      // path. If the root is not a ConstraintLayout, the cast throws ClassCastException before any
      // lookup runs.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.iv_image1;
      ImageView ivImage1 = ViewBindings.findChildViewById(rootView, id);
      if (ivImage1 == null) {
        break missingId;
      }

      id = R.id.layout_button1;
      View layoutButton1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton1 == null) {
        break missingId;
      }
      // The nested bind runs only after the include's root was found. Any exception it throws
      // propagates directly, bypassing the missingId message built below.
      LayoutBulkDeleteButtonBinding binding_layoutButton1 = LayoutBulkDeleteButtonBinding.bind(layoutButton1);

      id = R.id.layout_button2;
      View layoutButton2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton2 == null) {
        break missingId;
      }
      // The second include is bound separately, so the two buttons get distinct
      // LayoutBulkDeleteButtonBinding objects even though they share the binding type.
      LayoutBulkDeleteButtonBinding binding_layoutButton2 = LayoutBulkDeleteButtonBinding.bind(layoutButton2);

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

      // Reached only after all nine id lookups returned non-null, so every field of the new
      // binding is populated.
      return new LayoutFragmentNoSelectedItemsBinding((ConstraintLayout) rootView, container,
          content, ivImage1, binding_layoutButton1, binding_layoutButton2, line1, toolbar,
          tvMessage1, tvMessage2, tvMessage3);
    }
    // id still holds the value set just before the failed lookup, so the message names the exact
    // absent view, for example tv_message2 when only it is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
