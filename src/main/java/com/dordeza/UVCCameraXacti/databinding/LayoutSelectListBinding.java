/*
 * Wraps the layout_select_list layout, whose root is a ConstraintLayout, with typed fields for its
 * delete icon, its delete container and two text views. inflate builds the tree and hands its root
 * to bind. bind finds each child by id and either returns a complete binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutSelectListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView deleteImg;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final TextView item;

  @NonNull
  public final TextView itemChecked;

  /**
   * Points at the root ConstraintLayout, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout linearLayout2;

  private LayoutSelectListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView deleteImg, @NonNull LinearLayout deleteLayout, @NonNull TextView item,
      @NonNull TextView itemChecked, @NonNull ConstraintLayout linearLayout2) {
    this.rootView = rootView;
    this.deleteImg = deleteImg;
    this.deleteLayout = deleteLayout;
    this.item = item;
    this.itemChecked = itemChecked;
    this.linearLayout2 = linearLayout2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attaching is left to the check below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_select_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectListBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips construction and leaves id at the failed lookup for the message below.
    // Checks run delete_img, delete_layout, item, item_checked, so the earliest missing one is
    // reported.
    missingId: {
      id = R.id.delete_img;
      ImageView deleteImg = ViewBindings.findChildViewById(rootView, id);
      if (deleteImg == null) {
        break missingId;
      }

      id = R.id.delete_layout;
      LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.item;
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.item_checked;
      TextView itemChecked = ViewBindings.findChildViewById(rootView, id);
      if (itemChecked == null) {
        break missingId;
      }

      // Taken from the root after the child lookups, so a root that is not a ConstraintLayout
      // fails with a ClassCastException only once all four children have been found.
      ConstraintLayout linearLayout2 = (ConstraintLayout) rootView;

      return new LayoutSelectListBinding((ConstraintLayout) rootView, deleteImg, deleteLayout, item,
          itemChecked, linearLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
