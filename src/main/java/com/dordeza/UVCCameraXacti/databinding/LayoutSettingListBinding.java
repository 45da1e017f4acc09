/*
 * Binds the layout_setting_list layout: a ConstraintLayout root with title, content and right text
 * views. Callers inflate it, or bind an existing view, and then read the three TextView fields.
 * bind checks each id in turn and throws a NullPointerException naming the first one absent, so a
 * returned binding has all fields set.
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

public final class LayoutSettingListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView right;

  @NonNull
  public final TextView title;

  private LayoutSettingListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView content,
      @NonNull TextView right, @NonNull TextView title) {
    this.rootView = rootView;
    this.content = content;
    this.right = right;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so root is this layout's own root; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.layout_setting_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, and a break jumps past the return with id still holding the
    // failed lookup. For example, it holds R.id.right when content exists but right does not.
    missingId: {
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.right;
      TextView right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the view passed in is not a ConstraintLayout.
      return new LayoutSettingListBinding((ConstraintLayout) rootView, content, right, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
