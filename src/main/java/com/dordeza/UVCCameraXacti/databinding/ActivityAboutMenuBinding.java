/*
 * Binds the views of the about-menu layout into typed final fields so that callers avoid repeated
 * lookups. The inflate methods create the layout and hand its root to bind. bind searches for each
 * required child by ID in a fixed order and builds the binding only when all are found. On the
 * first missing view it throws a NullPointerException naming that view's resource.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

/**
 * Instances come only from bind, so every field is non-null once a binding exists.
 */
public final class ActivityAboutMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView copyRightTv;

  @NonNull
  public final LinearLayout layoutBack;

  @NonNull
  public final RelativeLayout layoutLicense;

  @NonNull
  public final LinearLayout layoutMenuList;

  @NonNull
  public final RelativeLayout layoutPolicy;

  @NonNull
  public final RelativeLayout layoutTerms;

  @NonNull
  public final RelativeLayout layoutVersion;

  @NonNull
  public final LinearLayout layoutVersionList;

  @NonNull
  public final TextView licenseTvRight;

  @NonNull
  public final TextView licenseTvTitle;

  @NonNull
  public final TextView policyTvRight;

  @NonNull
  public final TextView policyTvTitle;

  @NonNull
  public final TextView termsTvRight;

  @NonNull
  public final TextView termsTvTitle;

  @NonNull
  public final Toolbar toolbarAboutMenu;

  @NonNull
  public final TextView versionTvRight;

  @NonNull
  public final TextView versionTvTitle;

  /**
   * Private, so bind is the only place that checks the views before this constructor stores them.
   */
  private ActivityAboutMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView copyRightTv,
      @NonNull LinearLayout layoutBack, @NonNull RelativeLayout layoutLicense,
      @NonNull LinearLayout layoutMenuList, @NonNull RelativeLayout layoutPolicy,
      @NonNull RelativeLayout layoutTerms, @NonNull RelativeLayout layoutVersion,
      @NonNull LinearLayout layoutVersionList, @NonNull TextView licenseTvRight,
      @NonNull TextView licenseTvTitle, @NonNull TextView policyTvRight,
      @NonNull TextView policyTvTitle, @NonNull TextView termsTvRight,
      @NonNull TextView termsTvTitle, @NonNull Toolbar toolbarAboutMenu,
      @NonNull TextView versionTvRight, @NonNull TextView versionTvTitle) {
    this.rootView = rootView;
    this.container = container;
    this.copyRightTv = copyRightTv;
    this.layoutBack = layoutBack;
    this.layoutLicense = layoutLicense;
    this.layoutMenuList = layoutMenuList;
    this.layoutPolicy = layoutPolicy;
    this.layoutTerms = layoutTerms;
    this.layoutVersion = layoutVersion;
    this.layoutVersionList = layoutVersionList;
    this.licenseTvRight = licenseTvRight;
    this.licenseTvTitle = licenseTvTitle;
    this.policyTvRight = policyTvRight;
    this.policyTvTitle = policyTvTitle;
    this.termsTvRight = termsTvRight;
    this.termsTvTitle = termsTvTitle;
    this.toolbarAboutMenu = toolbarAboutMenu;
    this.versionTvRight = versionTvRight;
    this.versionTvTitle = versionTvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is not attached to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root by hand afterwards. The parent
    // can therefore supply layout parameters without being attached; when attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_about_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutMenuBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup now in progress, so that after a break it names the view that was
    // missing.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below, which skips the
    // constructor.
    missingId: {
      // The root view must itself be a ConstraintLayout; any other type throws ClassCastException
      // here, before any ID is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.copy_right_tv;
      // Searches the children of the root view for this ID and returns null when none is found,
      // which ends the block.
      TextView copyRightTv = ViewBindings.findChildViewById(rootView, id);
      if (copyRightTv == null) {
        break missingId;
      }

      id = R.id.layout_back;
      LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.layout_license;
      RelativeLayout layoutLicense = ViewBindings.findChildViewById(rootView, id);
      if (layoutLicense == null) {
        break missingId;
      }

      id = R.id.layout_menu_list;
      LinearLayout layoutMenuList = ViewBindings.findChildViewById(rootView, id);
      if (layoutMenuList == null) {
        break missingId;
      }

      id = R.id.layout_policy;
      RelativeLayout layoutPolicy = ViewBindings.findChildViewById(rootView, id);
      if (layoutPolicy == null) {
        break missingId;
      }

      id = R.id.layout_terms;
      RelativeLayout layoutTerms = ViewBindings.findChildViewById(rootView, id);
      if (layoutTerms == null) {
        break missingId;
      }

      id = R.id.layout_version;
      RelativeLayout layoutVersion = ViewBindings.findChildViewById(rootView, id);
      if (layoutVersion == null) {
        break missingId;
      }

      id = R.id.layout_version_list;
      LinearLayout layoutVersionList = ViewBindings.findChildViewById(rootView, id);
      if (layoutVersionList == null) {
        break missingId;
      }

      id = R.id.license_tv_right;
      TextView licenseTvRight = ViewBindings.findChildViewById(rootView, id);
      if (licenseTvRight == null) {
        break missingId;
      }

      id = R.id.license_tv_title;
      TextView licenseTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (licenseTvTitle == null) {
        break missingId;
      }

      id = R.id.policy_tv_right;
      TextView policyTvRight = ViewBindings.findChildViewById(rootView, id);
      if (policyTvRight == null) {
        break missingId;
      }

      id = R.id.policy_tv_title;
      TextView policyTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (policyTvTitle == null) {
        break missingId;
      }

      id = R.id.terms_tv_right;
      TextView termsTvRight = ViewBindings.findChildViewById(rootView, id);
      if (termsTvRight == null) {
        break missingId;
      }

      id = R.id.terms_tv_title;
      TextView termsTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (termsTvTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_about_menu;
      Toolbar toolbarAboutMenu = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAboutMenu == null) {
        break missingId;
      }

      id = R.id.version_tv_right;
      TextView versionTvRight = ViewBindings.findChildViewById(rootView, id);
      if (versionTvRight == null) {
        break missingId;
      }

      id = R.id.version_tv_title;
      TextView versionTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (versionTvTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned views.
      return new ActivityAboutMenuBinding((ConstraintLayout) rootView, container, copyRightTv,
          layoutBack, layoutLicense, layoutMenuList, layoutPolicy, layoutTerms, layoutVersion,
          layoutVersionList, licenseTvRight, licenseTvTitle, policyTvRight, policyTvTitle,
          termsTvRight, termsTvTitle, toolbarAboutMenu, versionTvRight, versionTvTitle);
    }
    // The order of the checks decides what is reported. For example, a layout lacking
    // layout_policy passes the first four lookups, then id holds R.id.layout_policy and the
    // message gives that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
