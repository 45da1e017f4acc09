/*
 * Binds layout_popup_list, a ConstraintLayout entry with an item text view and an item_checked
 * text view. The inflate overloads produce the root and call bind. bind finds the two text views
 * by id, takes the root itself for the third field, and throws naming the first missing id. Once
 * built, the binding's references never change.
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

public final class LayoutPopupListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView item;

  @NonNull
  public final TextView itemChecked;

  /**
   * Holds a ConstraintLayout despite its name, and it is the root itself: the same object that
   * getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout linearLayout2;

  private LayoutPopupListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView item,
      @NonNull TextView itemChecked, @NonNull ConstraintLayout linearLayout2) {
    this.rootView = rootView;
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
  public static LayoutPopupListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns this entry's root; a true attachToParent requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_popup_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // item is looked up before item_checked, so the first absent one in that order is the one
      // reported.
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

      // The root is not searched among its own children, so it is cast for this field; a root that
      // is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout linearLayout2 = (ConstraintLayout) rootView;

      // The root is passed twice, as rootView and as linearLayout2, so both refer to the same
      // view.
      return new LayoutPopupListBinding((ConstraintLayout) rootView, item, itemChecked,
          linearLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
