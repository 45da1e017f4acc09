/*
 * Binds layout_mobile_setting_list, a ConstraintLayout row with two TextViews, right and title.
 * The inflate overloads create the row and pass it to bind. bind finds both views by id, in that
 * order, and throws naming the first one absent, so a returned binding always has both fields set.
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

public final class LayoutMobileSettingListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set from the id "right" exactly; bind checks it first.
   */
  @NonNull
  public final TextView right;

  @NonNull
  public final TextView title;

  /**
   * Private; only bind calls it, after both text views have been found.
   */
  private LayoutMobileSettingListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView right, @NonNull TextView title) {
    this.rootView = rootView;
    this.right = right;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMobileSettingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMobileSettingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned View is the row root; pass a non-null parent whenever
    // attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.layout_mobile_setting_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMobileSettingListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // right is checked before title; if both are absent only right is named, and title is not
      // looked up.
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

      // The ConstraintLayout cast runs only after both lookups pass, so a missing child is
      // reported ahead of a wrong root type.
      return new LayoutMobileSettingListBinding((ConstraintLayout) rootView, right, title);
    }
    // Resolves id to its full resource name for the exception message, for example one ending in
    // id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
