/*
 * Wraps layout_info_list_item, a ConstraintLayout holding two TextViews, in an object with direct
 * references to both. Both inflate overloads hand the new root to bind, which looks each TextView
 * up by id and either builds the binding or throws, naming the first id it could not find.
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

public final class LayoutInfoListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView infoMessage;

  @NonNull
  public final TextView infoTitle;

  /**
   * Private; bind is the only caller, so both text views are known to be non-null.
   */
  private LayoutInfoListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView infoMessage, @NonNull TextView infoTitle) {
    this.rootView = rootView;
    this.infoMessage = infoMessage;
    this.infoTitle = infoTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInfoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the item root and not parent; the optional
    // addView below does the attaching instead.
    View root = inflater.inflate(R.layout.layout_info_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInfoListItemBinding bind(@NonNull View rootView) {
    int id;
    // info_message is checked before info_title, so when both are absent only info_message is
    // named in the exception.
    missingId: {
      id = R.id.info_message;
      TextView infoMessage = ViewBindings.findChildViewById(rootView, id);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.info_title;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing child is reported before a
      // wrong root type would raise ClassCastException.
      return new LayoutInfoListItemBinding((ConstraintLayout) rootView, infoMessage, infoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
