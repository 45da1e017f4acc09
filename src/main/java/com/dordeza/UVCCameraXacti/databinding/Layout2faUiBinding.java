/*
 * Binds the layout_2fa_ui layout to typed fields: a LinearLayout holding an auth Button, two
 * TextViews and a TwoFactorAuthInputView. Callers either inflate a new tree or bind an existing
 * one. bind checks the four children in order and returns a binding only when all are present;
 * otherwise it throws with the name of the first missing ID.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.TwoFactorAuthInputView;

public final class Layout2faUiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button authButton;

  @NonNull
  public final TextView contextTextView;

  /**
   * Typed as the app's own input view, so callers can use its methods without casting; bind
   * requires the view with this ID to be of that class.
   */
  @NonNull
  public final TwoFactorAuthInputView passcodeView;

  @NonNull
  public final TextView resendTextview;

  private Layout2faUiBinding(@NonNull LinearLayout rootView, @NonNull Button authButton,
      @NonNull TextView contextTextView, @NonNull TwoFactorAuthInputView passcodeView,
      @NonNull TextView resendTextview) {
    this.rootView = rootView;
    this.authButton = authButton;
    this.contextTextView = contextTextView;
    this.passcodeView = passcodeView;
    this.resendTextview = resendTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Layout2faUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Layout2faUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attachment is a separate step and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_2fa_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Layout2faUiBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.authButton;
      Button authButton = ViewBindings.findChildViewById(rootView, id);
      if (authButton == null) {
        break missingId;
      }

      id = R.id.contextTextView;
      TextView contextTextView = ViewBindings.findChildViewById(rootView, id);
      if (contextTextView == null) {
        break missingId;
      }

      id = R.id.passcodeView;
      // Type inference casts the returned view to TwoFactorAuthInputView. A view of another class
      // at passcodeView therefore throws ClassCastException here, before the null check.
      TwoFactorAuthInputView passcodeView = ViewBindings.findChildViewById(rootView, id);
      if (passcodeView == null) {
        break missingId;
      }

      id = R.id.resendTextview;
      TextView resendTextview = ViewBindings.findChildViewById(rootView, id);
      if (resendTextview == null) {
        break missingId;
      }

      return new Layout2faUiBinding((LinearLayout) rootView, authButton, contextTextView,
          passcodeView, resendTextview);
    }
    // Reached only through a break, with id naming the child that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
