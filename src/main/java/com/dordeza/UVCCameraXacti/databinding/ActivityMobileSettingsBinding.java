/*
 * Binds activity_mobile_settings, the mobile device settings screen: the back button, the
 * container the settings list is added to, and the included bottom bar. The inflate methods create
 * the layout and pass its root to bind, which looks up every view by id in the order of the fields
 * and throws naming the first one that is missing.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityMobileSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBarBinding bottomBar;

  @NonNull
  public final LinearLayout layoutMobileSettings;

  @NonNull
  public final LinearLayout toolbarNavText;

  private ActivityMobileSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomBarBinding bottomBar, @NonNull LinearLayout layoutMobileSettings,
      @NonNull LinearLayout toolbarNavText) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.layoutMobileSettings = layoutMobileSettings;
    this.toolbarNavText = toolbarNavText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMobileSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMobileSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind gets this layout's own root; attachToParent then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_mobile_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMobileSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // The included bar is found as a plain View; its own binding resolves the views inside it.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      BottomBarBinding bindingBottomBar = BottomBarBinding.bind(bottomBar);

      id = R.id.layout_mobile_settings;
      LinearLayout layoutMobileSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutMobileSettings == null) {
        break missingId;
      }

      id = R.id.toolbar_nav_text;
      LinearLayout toolbarNavText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNavText == null) {
        break missingId;
      }

      return new ActivityMobileSettingsBinding((ConstraintLayout) rootView, bindingBottomBar,
          layoutMobileSettings, toolbarNavText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
