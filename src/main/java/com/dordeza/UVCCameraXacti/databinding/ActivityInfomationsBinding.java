/*
 * Gives typed access to the activity_infomations layout, including a nested binding for the bottom
 * bar. bind finds the bottom_bar view, wraps it with BottomBarBinding.bind, then finds the
 * remaining views and passes them all to the private constructor. The root must be a
 * ConstraintLayout and also serves as container. Any missing required ID aborts bind with an
 * exception naming it.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityInfomationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a binding object rather than a view, so the bar's inner views are reached through it and
   * not through fields of this class.
   */
  @NonNull
  public final BottomBarBinding bottomBar;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarNavText;

  @NonNull
  public final WebView webView;

  private ActivityInfomationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomBarBinding bottomBar, @NonNull ConstraintLayout container,
      @NonNull Toolbar toolbar, @NonNull LinearLayout toolbarNavText, @NonNull WebView webView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.container = container;
    this.toolbar = toolbar;
    this.toolbarNavText = toolbarNavText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfomationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfomationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind receives the layout's own root. The addView below attaches it
    // only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_infomations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfomationsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // Looked up as a plain View because only BottomBarBinding.bind needs a narrower type. That
      // nested bind runs before the toolbar and webView lookups, so if it throws, it does so
      // before they are checked.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      BottomBarBinding bindingBottomBar = BottomBarBinding.bind(bottomBar);

      // The root itself, not a lookup; a root of another type throws ClassCastException here,
      // after the bottom bar is bound.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_nav_text;
      LinearLayout toolbarNavText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNavText == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityInfomationsBinding((ConstraintLayout) rootView, bindingBottomBar, container,
          toolbar, toolbarNavText, webView);
    }
    // id still holds the last ID assigned before the break, so the message names the first missing
    // view in lookup order. For example, it ends in id/webView when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
