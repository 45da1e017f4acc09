/*
 * Binds layout_mobile_setting: a LinearLayout root that holds a ListView for the settings entries.
 * Only one child lookup is needed, so bind checks it directly instead of using a labeled block
 * with early exits. The root is exposed twice, privately for getRoot and publicly as
 * layoutMobileSettings.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutMobileSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root itself, taken by a cast in bind and not by an id lookup.
   */
  @NonNull
  public final LinearLayout layoutMobileSettings;

  /**
   * The only child found by id; it must be a ListView, or the generic assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ListView layoutSettingsList;

  private LayoutMobileSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutMobileSettings, @NonNull ListView layoutSettingsList) {
    this.rootView = rootView;
    this.layoutMobileSettings = layoutMobileSettings;
    this.layoutSettingsList = layoutSettingsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMobileSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMobileSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so bind receives the layout root; when attachToParent is true, parent must
    // be non-null for the addView call.
    View root = inflater.inflate(R.layout.layout_mobile_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMobileSettingBinding bind(@NonNull View rootView) {
    // Unlike the other bindings, the cast happens before any lookup, so a root that is not a
    // LinearLayout throws ClassCastException before the list is checked.
    LinearLayout layoutMobileSettings = (LinearLayout) rootView;

    int id = R.id.layout_settings_list;
    ListView layoutSettingsList = ViewBindings.findChildViewById(rootView, id);
    // The single lookup lets the missing-id exception be thrown inline; its message ends in
    // id/layout_settings_list.
    if (layoutSettingsList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new LayoutMobileSettingBinding((LinearLayout) rootView, layoutMobileSettings,
        layoutSettingsList);
  }
}
