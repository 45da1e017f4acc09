/*
 * Binds the layout_camera_information layout, a LinearLayout root with model, version, serial and
 * battery rows, each exposed as a typed final field. inflate builds the tree and hands it to bind.
 * bind walks eleven required ids in a fixed order and builds the holder only when all are found;
 * otherwise it throws at the first gap. The holder only keeps references and never updates the
 * views itself.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutCameraInformationBinding implements ViewBinding {
  /**
   * The same view is also stored in layoutCameraInformation; both fields point at one object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView batteryTvContent;

  @NonNull
  public final LinearLayout layoutCameraInfoList;

  @NonNull
  public final LinearLayout layoutCameraInformation;

  /**
   * Typed as plain View, so callers get only View methods on this divider without a cast.
   */
  @NonNull
  public final View listDividerBattery;

  @NonNull
  public final TextView modelTvContent;

  @NonNull
  public final TextView modelTvTitle;

  @NonNull
  public final RelativeLayout relativeBattery;

  @NonNull
  public final RelativeLayout rlayoutModel;

  @NonNull
  public final RelativeLayout rlayoutVer;

  @NonNull
  public final TextView serialTvContent;

  @NonNull
  public final TextView versionTvContent;

  @NonNull
  public final TextView versionTvTitle;

  /**
   * Arguments are positional and several share a type. Swapping two TextViews here still compiles
   * but binds the wrong views, so bind must pass them in exactly this order.
   */
  private LayoutCameraInformationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView batteryTvContent, @NonNull LinearLayout layoutCameraInfoList,
      @NonNull LinearLayout layoutCameraInformation, @NonNull View listDividerBattery,
      @NonNull TextView modelTvContent, @NonNull TextView modelTvTitle,
      @NonNull RelativeLayout relativeBattery, @NonNull RelativeLayout rlayoutModel,
      @NonNull RelativeLayout rlayoutVer, @NonNull TextView serialTvContent,
      @NonNull TextView versionTvContent, @NonNull TextView versionTvTitle) {
    this.rootView = rootView;
    this.batteryTvContent = batteryTvContent;
    this.layoutCameraInfoList = layoutCameraInfoList;
    this.layoutCameraInformation = layoutCameraInformation;
    this.listDividerBattery = listDividerBattery;
    this.modelTvContent = modelTvContent;
    this.modelTvTitle = modelTvTitle;
    this.relativeBattery = relativeBattery;
    this.rlayoutModel = rlayoutModel;
    this.rlayoutVer = rlayoutVer;
    this.serialTvContent = serialTvContent;
    this.versionTvContent = versionTvContent;
    this.versionTvTitle = versionTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller gets a detached tree and adds it wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and addView is called afterwards. With
    // attachToParent true, a null parent fails at that addView call.
    View root = inflater.inflate(R.layout.layout_camera_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraInformationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the listed order and stop at the first absent view. For example, if
    // rlayout_model and rlayout_ver are both gone, id stops at rlayout_model and only that name
    // reaches the message.
    missingId: {
      id = R.id.battery_tv_content;
      TextView batteryTvContent = ViewBindings.findChildViewById(rootView, id);
      if (batteryTvContent == null) {
        break missingId;
      }

      id = R.id.layout_camera_info_list;
      LinearLayout layoutCameraInfoList = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraInfoList == null) {
        break missingId;
      }

      // This sits between lookups but needs no null check, because the root is cast rather than
      // searched for.
      LinearLayout layoutCameraInformation = (LinearLayout) rootView;

      id = R.id.listDivider_battery;
      View listDividerBattery = ViewBindings.findChildViewById(rootView, id);
      if (listDividerBattery == null) {
        break missingId;
      }

      id = R.id.model_tv_content;
      TextView modelTvContent = ViewBindings.findChildViewById(rootView, id);
      if (modelTvContent == null) {
        break missingId;
      }

      id = R.id.model_tv_title;
      TextView modelTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (modelTvTitle == null) {
        break missingId;
      }

      id = R.id.relative_battery;
      RelativeLayout relativeBattery = ViewBindings.findChildViewById(rootView, id);
      if (relativeBattery == null) {
        break missingId;
      }

      id = R.id.rlayout_model;
      RelativeLayout rlayoutModel = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutModel == null) {
        break missingId;
      }

      id = R.id.rlayout_ver;
      RelativeLayout rlayoutVer = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutVer == null) {
        break missingId;
      }

      id = R.id.serial_tv_content;
      TextView serialTvContent = ViewBindings.findChildViewById(rootView, id);
      if (serialTvContent == null) {
        break missingId;
      }

      id = R.id.version_tv_content;
      TextView versionTvContent = ViewBindings.findChildViewById(rootView, id);
      if (versionTvContent == null) {
        break missingId;
      }

      id = R.id.version_tv_title;
      TextView versionTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (versionTvTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument; it is the same object as
      // layoutCameraInformation.
      return new LayoutCameraInformationBinding((LinearLayout) rootView, batteryTvContent,
          layoutCameraInfoList, layoutCameraInformation, listDividerBattery, modelTvContent,
          modelTvTitle, relativeBattery, rlayoutModel, rlayoutVer, serialTvContent,
          versionTvContent, versionTvTitle);
    }
    // Resolves the int id to its resource name, so the exception shows the layout entry rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
