/*
 * Binds the layout_2fa_ui_title layout, a RelativeLayout with a cancel Button and a title
 * TextView, to typed fields. inflate creates the tree, and bind checks both children before
 * building the immutable binding; if either is absent it throws with that child's resource name.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class Layout2faUiTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button titleCancel;

  @NonNull
  public final TextView titleText;

  private Layout2faUiTitleBinding(@NonNull RelativeLayout rootView, @NonNull Button titleCancel,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.titleCancel = titleCancel;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Layout2faUiTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Layout2faUiTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, then adds the root itself only
    // when asked. A null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_2fa_ui_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Layout2faUiTitleBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.titleCancel;
      // If titleCancel is missing, titleText is never looked up and only titleCancel is reported.
      Button titleCancel = ViewBindings.findChildViewById(rootView, id);
      if (titleCancel == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Both children were found. The cast still throws ClassCastException if the root given to
      // bind is not a RelativeLayout.
      return new Layout2faUiTitleBinding((RelativeLayout) rootView, titleCancel, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
