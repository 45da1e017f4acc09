/*
 * Binds activity_setting, the settings menu: the organization name and update message lines above
 * the settings list, the divider between them, the list and its container, and the included bottom
 * bar. The inflate methods create the layout and pass its root to bind, which looks up every view
 * by id in the order of the fields and throws naming the first one that is missing.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBarBinding bottomBar;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout layoutSetting;

  @NonNull
  public final ListView listviewSettings;

  @NonNull
  public final TextView organizationName;

  @NonNull
  public final TextView updateMessage;

  private ActivitySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomBarBinding bottomBar, @NonNull View divider,
      @NonNull LinearLayout layoutSetting, @NonNull ListView listviewSettings,
      @NonNull TextView organizationName, @NonNull TextView updateMessage) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.divider = divider;
    this.layoutSetting = layoutSetting;
    this.listviewSettings = listviewSettings;
    this.organizationName = organizationName;
    this.updateMessage = updateMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind gets this layout's own root; attachToParent then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // The included bar is found as a plain View; its own binding resolves the views inside it.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      BottomBarBinding bindingBottomBar = BottomBarBinding.bind(bottomBar);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout_setting;
      LinearLayout layoutSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetting == null) {
        break missingId;
      }

      id = R.id.listview_settings;
      ListView listviewSettings = ViewBindings.findChildViewById(rootView, id);
      if (listviewSettings == null) {
        break missingId;
      }

      id = R.id.organization_name;
      TextView organizationName = ViewBindings.findChildViewById(rootView, id);
      if (organizationName == null) {
        break missingId;
      }

      id = R.id.update_message;
      TextView updateMessage = ViewBindings.findChildViewById(rootView, id);
      if (updateMessage == null) {
        break missingId;
      }

      return new ActivitySettingBinding((ConstraintLayout) rootView, bindingBottomBar, divider,
          layoutSetting, listviewSettings, organizationName, updateMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
