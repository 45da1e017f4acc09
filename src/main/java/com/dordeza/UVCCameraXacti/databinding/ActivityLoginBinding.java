/*
 * Binds activity_login, the login screen: the menu button of its tool bar, the user name and
 * password fields, the keep-login switch, the login button and the progress indicator. The inflate
 * methods create the layout and pass its root to bind, which looks up every view by id in the
 * order of the fields and throws naming the first one that is missing.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Button login;

  @NonNull
  public final EditText password;

  @NonNull
  public final SwitchCompat swKeepLoginSetting;

  @NonNull
  public final LinearLayout toolbarLoginMenu;

  @NonNull
  public final EditText username;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar loading,
      @NonNull Button login, @NonNull EditText password, @NonNull SwitchCompat swKeepLoginSetting,
      @NonNull LinearLayout toolbarLoginMenu, @NonNull EditText username) {
    this.rootView = rootView;
    this.loading = loading;
    this.login = login;
    this.password = password;
    this.swKeepLoginSetting = swKeepLoginSetting;
    this.toolbarLoginMenu = toolbarLoginMenu;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind gets this layout's own root; attachToParent then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.sw_keep_login_setting;
      SwitchCompat swKeepLoginSetting = ViewBindings.findChildViewById(rootView, id);
      if (swKeepLoginSetting == null) {
        break missingId;
      }

      id = R.id.toolbar_login_menu;
      LinearLayout toolbarLoginMenu = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLoginMenu == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, loading, login, password,
          swKeepLoginSetting, toolbarLoginMenu, username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
