/*
 * Gives typed access to the activity_information_list layout. inflate inflates the layout and
 * hands its root to bind, which finds the divider, list and toolbar by ID and passes them, along
 * with the root, to the private constructor. The root must be a ConstraintLayout and is also
 * exposed as container.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityInformationListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  /**
   * Declared as a plain View, so any view class may carry the divider1 ID without failing the cast
   * in bind.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final ListView infoListView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityInformationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull View divider1, @NonNull ListView infoListView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.divider1 = divider1;
    this.infoListView = infoListView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInformationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInformationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned root the layout's own view. addView below attaches it
    // only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_information_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInformationListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Here the cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even if every child ID is present.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.infoListView;
      ListView infoListView = ViewBindings.findChildViewById(rootView, id);
      if (infoListView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityInformationListBinding((ConstraintLayout) rootView, container, divider1,
          infoListView, toolbar);
    }
    // Names the first missing ID in the order divider1, infoListView, toolbar. For example, with
    // only toolbar absent, the message ends in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
