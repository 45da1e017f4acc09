/*
 * Wraps the bottom_bar layout so callers reach its three tab groups, each a LinearLayout holding
 * an ImageView and a TextView, through typed fields instead of repeated ID lookups. Either inflate
 * overload builds the view tree and hands its root to bind. bind finds every child by ID, stops at
 * the first one that is absent, and otherwise passes all of them to the private constructor. All
 * fields are final and set once, so a binding always refers to one fixed tree. A caller holding an
 * already inflated tree can call bind directly, provided its root is a LinearLayout.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class BottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivTabItemctrl;

  @NonNull
  public final ImageView ivTabLiveview;

  @NonNull
  public final ImageView ivTabSetting;

  @NonNull
  public final LinearLayout layoutTabItemctrl;

  @NonNull
  public final LinearLayout layoutTabLiveview;

  @NonNull
  public final LinearLayout layoutTabSetting;

  @NonNull
  public final TextView tvTabItemctrl;

  @NonNull
  public final TextView tvTabLiveview;

  @NonNull
  public final TextView tvTabSetting;

  /**
   * Private, so instances come only from bind after every view has been found; no argument here is
   * ever null.
   */
  private BottomBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivTabItemctrl,
      @NonNull ImageView ivTabLiveview, @NonNull ImageView ivTabSetting,
      @NonNull LinearLayout layoutTabItemctrl, @NonNull LinearLayout layoutTabLiveview,
      @NonNull LinearLayout layoutTabSetting, @NonNull TextView tvTabItemctrl,
      @NonNull TextView tvTabLiveview, @NonNull TextView tvTabSetting) {
    this.rootView = rootView;
    this.ivTabItemctrl = ivTabItemctrl;
    this.ivTabLiveview = ivTabLiveview;
    this.ivTabSetting = ivTabSetting;
    this.layoutTabItemctrl = layoutTabItemctrl;
    this.layoutTabLiveview = layoutTabLiveview;
    this.layoutTabSetting = layoutTabSetting;
    this.tvTabItemctrl = tvTabItemctrl;
    this.tvTabLiveview = tvTabLiveview;
    this.tvTabSetting = tvTabSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater never attaches the root itself; attachment happens
    // below through addView, and a true flag with a null parent therefore throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomBarBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.iv_tab_itemctrl;
      // findChildViewById searches only below the root, never the root itself; a view with this ID
      // that is not an ImageView makes the assignment throw ClassCastException instead of yielding
      // null.
      ImageView ivTabItemctrl = ViewBindings.findChildViewById(rootView, id);
      if (ivTabItemctrl == null) {
        break missingId;
      }

      id = R.id.iv_tab_liveview;
      ImageView ivTabLiveview = ViewBindings.findChildViewById(rootView, id);
      if (ivTabLiveview == null) {
        break missingId;
      }

      id = R.id.iv_tab_setting;
      ImageView ivTabSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivTabSetting == null) {
        break missingId;
      }

      id = R.id.layout_tab_itemctrl;
      LinearLayout layoutTabItemctrl = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabItemctrl == null) {
        break missingId;
      }

      id = R.id.layout_tab_liveview;
      LinearLayout layoutTabLiveview = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabLiveview == null) {
        break missingId;
      }

      id = R.id.layout_tab_setting;
      LinearLayout layoutTabSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabSetting == null) {
        break missingId;
      }

      id = R.id.tv_tab_itemctrl;
      TextView tvTabItemctrl = ViewBindings.findChildViewById(rootView, id);
      if (tvTabItemctrl == null) {
        break missingId;
      }

      id = R.id.tv_tab_liveview;
      TextView tvTabLiveview = ViewBindings.findChildViewById(rootView, id);
      if (tvTabLiveview == null) {
        break missingId;
      }

      id = R.id.tv_tab_setting;
      TextView tvTabSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvTabSetting == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a LinearLayout.
      return new BottomBarBinding((LinearLayout) rootView, ivTabItemctrl, ivTabLiveview,
          ivTabSetting, layoutTabItemctrl, layoutTabLiveview, layoutTabSetting, tvTabItemctrl,
          tvTabLiveview, tvTabSetting);
    }
    // id still holds the last ID tried, which is the one that was null; getResourceName gives it
    // in package:type/entry form, ending in id/iv_tab_setting when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
