/*
 * Binds activity_organization_select, the organization switch screen: the back button, the list of
 * organizations and the included bottom bar. The inflate methods create the layout and pass its
 * root to bind, which looks up every view by id in the order of the fields and throws naming the
 * first one that is missing.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityOrganizationSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBarBinding bottomBar;

  @NonNull
  public final ListView organizationList;

  @NonNull
  public final LinearLayout toolbarNavText;

  private ActivityOrganizationSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomBarBinding bottomBar, @NonNull ListView organizationList,
      @NonNull LinearLayout toolbarNavText) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.organizationList = organizationList;
    this.toolbarNavText = toolbarNavText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrganizationSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrganizationSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind gets this layout's own root; attachToParent then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_organization_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrganizationSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // The included bar is found as a plain View; its own binding resolves the views inside it.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      BottomBarBinding bindingBottomBar = BottomBarBinding.bind(bottomBar);

      id = R.id.organization_list;
      ListView organizationList = ViewBindings.findChildViewById(rootView, id);
      if (organizationList == null) {
        break missingId;
      }

      id = R.id.toolbar_nav_text;
      LinearLayout toolbarNavText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNavText == null) {
        break missingId;
      }

      return new ActivityOrganizationSelectBinding((ConstraintLayout) rootView, bindingBottomBar,
          organizationList, toolbarNavText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
