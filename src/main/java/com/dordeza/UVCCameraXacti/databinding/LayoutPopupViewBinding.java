/*
 * Wraps the popup layout's view tree in an object whose final fields point straight at its child
 * views, so callers need no repeated findViewById calls. Both inflate overloads inflate the layout
 * resource and pass the root to bind. bind looks up every required child by id in a fixed order
 * and calls the private constructor only when all of them were found. The two nested explanation
 * sections are found as plain views and wrapped by their own binding classes' bind methods. A
 * missing child ends binding with a NullPointerException that names the id, so a layout that drops
 * or renames an id fails at bind time.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutPopupViewBinding implements ViewBinding {
  /**
   * The inflated root that getRoot returns. popupLinerLayout refers to this same object, because
   * bind takes both from one cast of the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView connectModeWarningTextView;

  @NonNull
  public final FrameLayout contentView;

  /**
   * Holds a nested binding rather than the found view, so the inner views of this section are
   * reached through that object's own fields.
   */
  @NonNull
  public final LayoutGazeCorrectionExplanationBinding gazeCorrectionExplanation;

  @NonNull
  public final LayoutGazeCorrectionVerticalExplanationBinding
      gazeCorrectionVerticalExplanation;

  @NonNull
  public final ImageView icCancel;

  @NonNull
  public final ListView layoutSettingsList;

  @NonNull
  public final LinearLayout popupLinerLayout;

  @NonNull
  public final TextView settingsItem;

  @NonNull
  public final TextView sleepModeWarningTextView;

  @NonNull
  public final TextView warningTextView;

  /**
   * Private, so instances only come from bind, and only after every argument has been checked
   * non-null there.
   */
  private LayoutPopupViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView connectModeWarningTextView, @NonNull FrameLayout contentView,
      @NonNull LayoutGazeCorrectionExplanationBinding gazeCorrectionExplanation,
      @NonNull LayoutGazeCorrectionVerticalExplanationBinding gazeCorrectionVerticalExplanation,
      @NonNull ImageView icCancel, @NonNull ListView layoutSettingsList,
      @NonNull LinearLayout popupLinerLayout, @NonNull TextView settingsItem,
      @NonNull TextView sleepModeWarningTextView, @NonNull TextView warningTextView) {
    this.rootView = rootView;
    this.connectModeWarningTextView = connectModeWarningTextView;
    this.contentView = contentView;
    this.gazeCorrectionExplanation = gazeCorrectionExplanation;
    this.gazeCorrectionVerticalExplanation = gazeCorrectionVerticalExplanation;
    this.icCancel = icCancel;
    this.layoutSettingsList = layoutSettingsList;
    this.popupLinerLayout = popupLinerLayout;
    this.settingsItem = settingsItem;
    this.sleepModeWarningTextView = sleepModeWarningTextView;
    this.warningTextView = warningTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, inflate would return the parent, and bind
    // would then search for ids under the wrong view. Passing parent still gives the root layout
    // params built from it, and the root is added to the parent by hand below.
    View root = inflater.inflate(R.layout.layout_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching. When a check breaks out of this labeled block,
    // id still holds the id that was not found, so the code after the block can report it.
    missingId: {
      id = R.id.connectModeWarningTextView;
      TextView connectModeWarningTextView = ViewBindings.findChildViewById(rootView, id);
      if (connectModeWarningTextView == null) {
        break missingId;
      }

      id = R.id.content_view;
      FrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.gaze_correction_explanation;
      View gazeCorrectionExplanation = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionExplanation == null) {
        break missingId;
      }
      LayoutGazeCorrectionExplanationBinding binding_gazeCorrectionExplanation = LayoutGazeCorrectionExplanationBinding.bind(gazeCorrectionExplanation);

      id = R.id.gaze_correction_vertical_explanation;
      View gazeCorrectionVerticalExplanation = ViewBindings.findChildViewById(rootView, id);
      if (gazeCorrectionVerticalExplanation == null) {
        break missingId;
      }
      LayoutGazeCorrectionVerticalExplanationBinding binding_gazeCorrectionVerticalExplanation = LayoutGazeCorrectionVerticalExplanationBinding.bind(gazeCorrectionVerticalExplanation);

      id = R.id.ic_cancel;
      ImageView icCancel = ViewBindings.findChildViewById(rootView, id);
      if (icCancel == null) {
        break missingId;
      }

      id = R.id.layout_settings_list;
      ListView layoutSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingsList == null) {
        break missingId;
      }

      // The root itself serves as popupLinerLayout, so it is cast rather than searched for. A root
      // that is not a LinearLayout throws ClassCastException here, before the remaining lookups
      // run.
      LinearLayout popupLinerLayout = (LinearLayout) rootView;

      id = R.id.settings_item;
      TextView settingsItem = ViewBindings.findChildViewById(rootView, id);
      if (settingsItem == null) {
        break missingId;
      }

      id = R.id.sleepModeWarningTextView;
      TextView sleepModeWarningTextView = ViewBindings.findChildViewById(rootView, id);
      if (sleepModeWarningTextView == null) {
        break missingId;
      }

      id = R.id.warningTextView;
      TextView warningTextView = ViewBindings.findChildViewById(rootView, id);
      if (warningTextView == null) {
        break missingId;
      }

      return new LayoutPopupViewBinding((LinearLayout) rootView, connectModeWarningTextView,
          contentView, binding_gazeCorrectionExplanation, binding_gazeCorrectionVerticalExplanation,
          icCancel, layoutSettingsList, popupLinerLayout, settingsItem, sleepModeWarningTextView,
          warningTextView);
    }
    // Example: if settings_item is absent, the six earlier lookups pass and id is
    // R.id.settings_item. getResourceName then turns that id into a package:id/settings_item
    // string, which is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
