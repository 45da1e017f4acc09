/*
 * Binds a popup layout with two TextViews, `appversion` and `license_main`, under a LinearLayout
 * root. `inflate` builds the tree from `R.layout.version_licence_popup_layout` and hands the root
 * to `bind`, which finds both children by id and throws NullPointerException naming the first one
 * absent.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class VersionLicencePopupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appversion;

  @NonNull
  public final TextView licenseMain;

  /**
   * Private; only `bind` calls it, after both lookups succeed.
   */
  private VersionLicencePopupLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appversion, @NonNull TextView licenseMain) {
    this.rootView = rootView;
    this.appversion = appversion;
    this.licenseMain = licenseMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VersionLicencePopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back unattached, without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VersionLicencePopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater returns the root rather than `parent`. When `attachToParent`
    // is true, `parent` must be non-null for `addView`.
    View root = inflater.inflate(R.layout.version_licence_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VersionLicencePopupLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // `appversion` is checked first, so if both views are missing the message names
      // `appversion`.
      id = R.id.appversion;
      TextView appversion = ViewBindings.findChildViewById(rootView, id);
      if (appversion == null) {
        break missingId;
      }

      id = R.id.license_main;
      TextView licenseMain = ViewBindings.findChildViewById(rootView, id);
      if (licenseMain == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new VersionLicencePopupLayoutBinding((LinearLayout) rootView, appversion, licenseMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
