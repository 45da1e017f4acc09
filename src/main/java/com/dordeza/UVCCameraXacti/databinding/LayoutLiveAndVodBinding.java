/*
 * Binds layout_live_and_vod: a LinearLayout root that holds text views, RelativeLayout rows, a
 * nested list container and three SwitchCompat toggles. It exposes each one as a public final
 * field for the code that fills and reads them. Both inflate overloads lead to bind, which fetches
 * nineteen children by id in a fixed alphabetical order, casts the root for the twentieth field,
 * and either builds the binding or throws for the first id that is absent. Once built, the
 * references never change, so they remain valid only while this view hierarchy is in use.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutLiveAndVodBinding implements ViewBinding {
  /**
   * Same object as the public layoutLiveAndVod field; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView awsFramerateTvContent;

  @NonNull
  public final TextView awsFramerateTvRight;

  @NonNull
  public final TextView awsFramerateTvTitle;

  @NonNull
  public final TextView awsResolutionTvContent;

  @NonNull
  public final TextView awsResolutionTvRight;

  @NonNull
  public final TextView awsResolutionTvTitle;

  @NonNull
  public final TextView layoutAwsAutoConnectTvTitle;

  @NonNull
  public final TextView layoutAwsBackgroundTvTitle;

  /**
   * Not a child lookup: bind fills this with the root itself, so it is identical to getRoot().
   */
  @NonNull
  public final LinearLayout layoutLiveAndVod;

  /**
   * Unlike layoutLiveAndVod, this is a separate LinearLayout found by id inside the root.
   */
  @NonNull
  public final LinearLayout layoutLiveAndVodList;

  @NonNull
  public final TextView layoutLiveAndVodTitle;

  @NonNull
  public final RelativeLayout rlayoutAwsAutoConnect;

  @NonNull
  public final RelativeLayout rlayoutAwsBackground;

  @NonNull
  public final RelativeLayout rlayoutAwsFramerate;

  @NonNull
  public final RelativeLayout rlayoutAwsResolution;

  @NonNull
  public final RelativeLayout rlayoutLiveAndVod;

  /**
   * The three toggles are SwitchCompat, so a view of another class under these ids fails with
   * ClassCastException when bind assigns it, not with the missing-id exception.
   */
  @NonNull
  public final SwitchCompat swAwsAutoConnect;

  @NonNull
  public final SwitchCompat swAwsBackground;

  @NonNull
  public final SwitchCompat swLiveAndVod;

  /**
   * Parameters follow the same alphabetical order as bind's lookups; all are non-null because bind
   * returns early with an exception if any child is absent.
   */
  private LayoutLiveAndVodBinding(@NonNull LinearLayout rootView,
      @NonNull TextView awsFramerateTvContent, @NonNull TextView awsFramerateTvRight,
      @NonNull TextView awsFramerateTvTitle, @NonNull TextView awsResolutionTvContent,
      @NonNull TextView awsResolutionTvRight, @NonNull TextView awsResolutionTvTitle,
      @NonNull TextView layoutAwsAutoConnectTvTitle,
      @NonNull TextView layoutAwsBackgroundTvTitle, @NonNull LinearLayout layoutLiveAndVod,
      @NonNull LinearLayout layoutLiveAndVodList, @NonNull TextView layoutLiveAndVodTitle,
      @NonNull RelativeLayout rlayoutAwsAutoConnect, @NonNull RelativeLayout rlayoutAwsBackground,
      @NonNull RelativeLayout rlayoutAwsFramerate, @NonNull RelativeLayout rlayoutAwsResolution,
      @NonNull RelativeLayout rlayoutLiveAndVod, @NonNull SwitchCompat swAwsAutoConnect,
      @NonNull SwitchCompat swAwsBackground, @NonNull SwitchCompat swLiveAndVod) {
    this.rootView = rootView;
    this.awsFramerateTvContent = awsFramerateTvContent;
    this.awsFramerateTvRight = awsFramerateTvRight;
    this.awsFramerateTvTitle = awsFramerateTvTitle;
    this.awsResolutionTvContent = awsResolutionTvContent;
    this.awsResolutionTvRight = awsResolutionTvRight;
    this.awsResolutionTvTitle = awsResolutionTvTitle;
    this.layoutAwsAutoConnectTvTitle = layoutAwsAutoConnectTvTitle;
    this.layoutAwsBackgroundTvTitle = layoutAwsBackgroundTvTitle;
    this.layoutLiveAndVod = layoutLiveAndVod;
    this.layoutLiveAndVodList = layoutLiveAndVodList;
    this.layoutLiveAndVodTitle = layoutLiveAndVodTitle;
    this.rlayoutAwsAutoConnect = rlayoutAwsAutoConnect;
    this.rlayoutAwsBackground = rlayoutAwsBackground;
    this.rlayoutAwsFramerate = rlayoutAwsFramerate;
    this.rlayoutAwsResolution = rlayoutAwsResolution;
    this.rlayoutLiveAndVod = rlayoutLiveAndVod;
    this.swAwsAutoConnect = swAwsAutoConnect;
    this.swAwsBackground = swAwsBackground;
    this.swLiveAndVod = swLiveAndVod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows the ViewBinding return type from View to LinearLayout, so callers can use
    // LinearLayout methods without a cast.
    return rootView;
  }

  @NonNull
  public static LayoutLiveAndVodBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveAndVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false, so the returned View is this layout's root; with true the inflater
    // would return parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.layout_live_and_vod, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveAndVodBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup jumps past the return to the throw at the end, with id left at the failed
    // id.
    missingId: {
      // Lookups run alphabetically by field name; if aws_framerate_tv_title and sw_aws_background
      // were both absent, aws_framerate_tv_title is reported because it is tried earlier, and
      // sw_aws_background is never checked.
      id = R.id.aws_framerate_tv_content;
      TextView awsFramerateTvContent = ViewBindings.findChildViewById(rootView, id);
      if (awsFramerateTvContent == null) {
        break missingId;
      }

      id = R.id.aws_framerate_tv_right;
      TextView awsFramerateTvRight = ViewBindings.findChildViewById(rootView, id);
      if (awsFramerateTvRight == null) {
        break missingId;
      }

      id = R.id.aws_framerate_tv_title;
      TextView awsFramerateTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (awsFramerateTvTitle == null) {
        break missingId;
      }

      id = R.id.aws_resolution_tv_content;
      TextView awsResolutionTvContent = ViewBindings.findChildViewById(rootView, id);
      if (awsResolutionTvContent == null) {
        break missingId;
      }

      id = R.id.aws_resolution_tv_right;
      TextView awsResolutionTvRight = ViewBindings.findChildViewById(rootView, id);
      if (awsResolutionTvRight == null) {
        break missingId;
      }

      id = R.id.aws_resolution_tv_title;
      TextView awsResolutionTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (awsResolutionTvTitle == null) {
        break missingId;
      }

      id = R.id.layout_aws_auto_connect_tv_title;
      TextView layoutAwsAutoConnectTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutAwsAutoConnectTvTitle == null) {
        break missingId;
      }

      id = R.id.layout_aws_background_tv_title;
      TextView layoutAwsBackgroundTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutAwsBackgroundTvTitle == null) {
        break missingId;
      }

      // The root is not searched among its own children, so this cast supplies it; a root that is
      // not a LinearLayout throws ClassCastException here, but only after the eight text views
      // above were found.
      LinearLayout layoutLiveAndVod = (LinearLayout) rootView;

      id = R.id.layout_live_and_vod_list;
      // findChildViewById is generic, so the result is assigned without an explicit cast; a view
      // of another class under this id throws ClassCastException at this assignment.
      LinearLayout layoutLiveAndVodList = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveAndVodList == null) {
        break missingId;
      }

      id = R.id.layout_live_and_vod_title;
      TextView layoutLiveAndVodTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveAndVodTitle == null) {
        break missingId;
      }

      id = R.id.rlayout_aws_auto_connect;
      RelativeLayout rlayoutAwsAutoConnect = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutAwsAutoConnect == null) {
        break missingId;
      }

      id = R.id.rlayout_aws_background;
      RelativeLayout rlayoutAwsBackground = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutAwsBackground == null) {
        break missingId;
      }

      id = R.id.rlayout_aws_framerate;
      RelativeLayout rlayoutAwsFramerate = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutAwsFramerate == null) {
        break missingId;
      }

      id = R.id.rlayout_aws_resolution;
      RelativeLayout rlayoutAwsResolution = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutAwsResolution == null) {
        break missingId;
      }

      id = R.id.rlayout_live_and_vod;
      RelativeLayout rlayoutLiveAndVod = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutLiveAndVod == null) {
        break missingId;
      }

      id = R.id.sw_aws_auto_connect;
      // First of three switch lookups, done last because the "sw_" ids sort after all the others.
      SwitchCompat swAwsAutoConnect = ViewBindings.findChildViewById(rootView, id);
      if (swAwsAutoConnect == null) {
        break missingId;
      }

      id = R.id.sw_aws_background;
      SwitchCompat swAwsBackground = ViewBindings.findChildViewById(rootView, id);
      if (swAwsBackground == null) {
        break missingId;
      }

      id = R.id.sw_live_and_vod;
      SwitchCompat swLiveAndVod = ViewBindings.findChildViewById(rootView, id);
      if (swLiveAndVod == null) {
        break missingId;
      }

      // Twenty views in total; the root is passed twice, as rootView and as layoutLiveAndVod.
      return new LayoutLiveAndVodBinding((LinearLayout) rootView, awsFramerateTvContent,
          awsFramerateTvRight, awsFramerateTvTitle, awsResolutionTvContent, awsResolutionTvRight,
          awsResolutionTvTitle, layoutAwsAutoConnectTvTitle, layoutAwsBackgroundTvTitle,
          layoutLiveAndVod, layoutLiveAndVodList, layoutLiveAndVodTitle, rlayoutAwsAutoConnect,
          rlayoutAwsBackground, rlayoutAwsFramerate, rlayoutAwsResolution, rlayoutLiveAndVod,
          swAwsAutoConnect, swAwsBackground, swLiveAndVod);
    }
    // Turns the numeric id into its package:type/entry name, so the exception names the missing
    // view, such as one ending in id/sw_live_and_vod.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
