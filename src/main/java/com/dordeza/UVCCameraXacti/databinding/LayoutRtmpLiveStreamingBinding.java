/*
 * Holds typed references to the views of the layout_rtmp_live_streaming layout, so callers need no
 * findViewById calls of their own. Either inflate overload builds the view tree and passes its
 * root to bind. bind looks up every required child id in a fixed order and stops at the first one
 * that is absent. On success every field is filled and final, so a binding is never partly
 * populated; on failure bind throws a NullPointerException naming the missing id. The root must be
 * a LinearLayout, and it also serves as layoutRtmpLiveStreamingSettings.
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

public final class LayoutRtmpLiveStreamingBinding implements ViewBinding {
  /**
   * Same object as layoutRtmpLiveStreamingSettings; both come from the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutRtmpLiveSetting;

  /**
   * Refers to the root LinearLayout itself rather than to a child found by id.
   */
  @NonNull
  public final LinearLayout layoutRtmpLiveStreamingSettings;

  @NonNull
  public final RelativeLayout rlayoutRtmpLiveStreaming;

  @NonNull
  public final RelativeLayout rlayoutRtmpStreamBitrate;

  @NonNull
  public final RelativeLayout rlayoutRtmpYoutubeStudioLink;

  @NonNull
  public final RelativeLayout rlayoutStreamKey;

  @NonNull
  public final RelativeLayout rlayoutStreamUrl;

  @NonNull
  public final TextView rtmpLiveStreamingSwitchTitle;

  @NonNull
  public final TextView rtmpStreamBitrateTvContent;

  @NonNull
  public final TextView rtmpStreamBitrateTvRight;

  @NonNull
  public final TextView rtmpStreamBitrateTvTitle;

  @NonNull
  public final TextView rtmpYoutubeStudioLinkTvContent;

  @NonNull
  public final TextView rtmpYoutubeStudioLinkTvRight;

  @NonNull
  public final TextView rtmpYoutubeStudioLinkTvTitle;

  @NonNull
  public final TextView streamKeyTvContent;

  @NonNull
  public final TextView streamKeyTvRight;

  @NonNull
  public final TextView streamKeyTvTitle;

  @NonNull
  public final TextView streamUrlTvContent;

  @NonNull
  public final TextView streamUrlTvRight;

  @NonNull
  public final TextView streamUrlTvTitle;

  @NonNull
  public final SwitchCompat swRtmpLiveStreaming;

  /**
   * Private, so instances come only from bind, after every view has been checked to be non-null.
   */
  private LayoutRtmpLiveStreamingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutRtmpLiveSetting,
      @NonNull LinearLayout layoutRtmpLiveStreamingSettings,
      @NonNull RelativeLayout rlayoutRtmpLiveStreaming,
      @NonNull RelativeLayout rlayoutRtmpStreamBitrate,
      @NonNull RelativeLayout rlayoutRtmpYoutubeStudioLink,
      @NonNull RelativeLayout rlayoutStreamKey, @NonNull RelativeLayout rlayoutStreamUrl,
      @NonNull TextView rtmpLiveStreamingSwitchTitle,
      @NonNull TextView rtmpStreamBitrateTvContent, @NonNull TextView rtmpStreamBitrateTvRight,
      @NonNull TextView rtmpStreamBitrateTvTitle,
      @NonNull TextView rtmpYoutubeStudioLinkTvContent,
      @NonNull TextView rtmpYoutubeStudioLinkTvRight,
      @NonNull TextView rtmpYoutubeStudioLinkTvTitle, @NonNull TextView streamKeyTvContent,
      @NonNull TextView streamKeyTvRight, @NonNull TextView streamKeyTvTitle,
      @NonNull TextView streamUrlTvContent, @NonNull TextView streamUrlTvRight,
      @NonNull TextView streamUrlTvTitle, @NonNull SwitchCompat swRtmpLiveStreaming) {
    this.rootView = rootView;
    this.layoutRtmpLiveSetting = layoutRtmpLiveSetting;
    this.layoutRtmpLiveStreamingSettings = layoutRtmpLiveStreamingSettings;
    this.rlayoutRtmpLiveStreaming = rlayoutRtmpLiveStreaming;
    this.rlayoutRtmpStreamBitrate = rlayoutRtmpStreamBitrate;
    this.rlayoutRtmpYoutubeStudioLink = rlayoutRtmpYoutubeStudioLink;
    this.rlayoutStreamKey = rlayoutStreamKey;
    this.rlayoutStreamUrl = rlayoutStreamUrl;
    this.rtmpLiveStreamingSwitchTitle = rtmpLiveStreamingSwitchTitle;
    this.rtmpStreamBitrateTvContent = rtmpStreamBitrateTvContent;
    this.rtmpStreamBitrateTvRight = rtmpStreamBitrateTvRight;
    this.rtmpStreamBitrateTvTitle = rtmpStreamBitrateTvTitle;
    this.rtmpYoutubeStudioLinkTvContent = rtmpYoutubeStudioLinkTvContent;
    this.rtmpYoutubeStudioLinkTvRight = rtmpYoutubeStudioLinkTvRight;
    this.rtmpYoutubeStudioLinkTvTitle = rtmpYoutubeStudioLinkTvTitle;
    this.streamKeyTvContent = streamKeyTvContent;
    this.streamKeyTvRight = streamKeyTvRight;
    this.streamKeyTvTitle = streamKeyTvTitle;
    this.streamUrlTvContent = streamUrlTvContent;
    this.streamUrlTvRight = streamUrlTvRight;
    this.streamUrlTvTitle = streamUrlTvTitle;
    this.swRtmpLiveStreaming = swRtmpLiveStreaming;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view passed to bind; if inflate was called without attaching, the caller must
    // add this view to a hierarchy before it can show.
    return rootView;
  }

  @NonNull
  public static LayoutRtmpLiveStreamingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so layout attributes
    // such as width on the root are not applied until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRtmpLiveStreamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater returns the inflated root rather than the parent;
    // parent is still given so the root gets layout params that suit it.
    View root = inflater.inflate(R.layout.layout_rtmp_live_streaming, parent, false);
    // Attaching is done by hand here; parent must be non-null when attachToParent is true, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRtmpLiveStreamingBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id that failed, which is what the
    // error message reports.
    int id;
    // The labelled block is the single exit for every missing view: any break skips construction
    // and falls through to the throw. Lookups run in the order shown, so only the first missing
    // view is named. For example, if rlayout_stream_key and stream_url_tv_title are both absent,
    // the message names rlayout_stream_key.
    missingId: {
      id = R.id.layout_rtmp_live_setting;
      // findChildViewById searches the views below rootView, so it cannot return the root itself.
      LinearLayout layoutRtmpLiveSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutRtmpLiveSetting == null) {
        break missingId;
      }

      // Not looked up by id: the root is used directly, and a root of another type fails here with
      // a ClassCastException instead of the missing-view error.
      LinearLayout layoutRtmpLiveStreamingSettings = (LinearLayout) rootView;

      id = R.id.rlayout_rtmp_live_streaming;
      RelativeLayout rlayoutRtmpLiveStreaming = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutRtmpLiveStreaming == null) {
        break missingId;
      }

      id = R.id.rlayout_rtmp_stream_bitrate;
      RelativeLayout rlayoutRtmpStreamBitrate = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutRtmpStreamBitrate == null) {
        break missingId;
      }

      id = R.id.rlayout_rtmp_youtube_studio_link;
      RelativeLayout rlayoutRtmpYoutubeStudioLink = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutRtmpYoutubeStudioLink == null) {
        break missingId;
      }

      id = R.id.rlayout_stream_key;
      RelativeLayout rlayoutStreamKey = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutStreamKey == null) {
        break missingId;
      }

      id = R.id.rlayout_stream_url;
      RelativeLayout rlayoutStreamUrl = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutStreamUrl == null) {
        break missingId;
      }

      id = R.id.rtmp_live_streaming_switch_title;
      TextView rtmpLiveStreamingSwitchTitle = ViewBindings.findChildViewById(rootView, id);
      if (rtmpLiveStreamingSwitchTitle == null) {
        break missingId;
      }

      id = R.id.rtmp_stream_bitrate_tv_content;
      TextView rtmpStreamBitrateTvContent = ViewBindings.findChildViewById(rootView, id);
      if (rtmpStreamBitrateTvContent == null) {
        break missingId;
      }

      id = R.id.rtmp_stream_bitrate_tv_right;
      TextView rtmpStreamBitrateTvRight = ViewBindings.findChildViewById(rootView, id);
      if (rtmpStreamBitrateTvRight == null) {
        break missingId;
      }

      id = R.id.rtmp_stream_bitrate_tv_title;
      TextView rtmpStreamBitrateTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (rtmpStreamBitrateTvTitle == null) {
        break missingId;
      }

      id = R.id.rtmp_youtube_studio_link_tv_content;
      TextView rtmpYoutubeStudioLinkTvContent = ViewBindings.findChildViewById(rootView, id);
      if (rtmpYoutubeStudioLinkTvContent == null) {
        break missingId;
      }

      id = R.id.rtmp_youtube_studio_link_tv_right;
      TextView rtmpYoutubeStudioLinkTvRight = ViewBindings.findChildViewById(rootView, id);
      if (rtmpYoutubeStudioLinkTvRight == null) {
        break missingId;
      }

      id = R.id.rtmp_youtube_studio_link_tv_title;
      TextView rtmpYoutubeStudioLinkTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (rtmpYoutubeStudioLinkTvTitle == null) {
        break missingId;
      }

      id = R.id.stream_key_tv_content;
      TextView streamKeyTvContent = ViewBindings.findChildViewById(rootView, id);
      if (streamKeyTvContent == null) {
        break missingId;
      }

      id = R.id.stream_key_tv_right;
      TextView streamKeyTvRight = ViewBindings.findChildViewById(rootView, id);
      if (streamKeyTvRight == null) {
        break missingId;
      }

      id = R.id.stream_key_tv_title;
      TextView streamKeyTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (streamKeyTvTitle == null) {
        break missingId;
      }

      id = R.id.stream_url_tv_content;
      TextView streamUrlTvContent = ViewBindings.findChildViewById(rootView, id);
      if (streamUrlTvContent == null) {
        break missingId;
      }

      id = R.id.stream_url_tv_right;
      TextView streamUrlTvRight = ViewBindings.findChildViewById(rootView, id);
      if (streamUrlTvRight == null) {
        break missingId;
      }

      id = R.id.stream_url_tv_title;
      TextView streamUrlTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (streamUrlTvTitle == null) {
        break missingId;
      }

      id = R.id.sw_rtmp_live_streaming;
      // findChildViewById returns through an unchecked generic cast, so a view of a different
      // class under this id surfaces as a ClassCastException at this assignment.
      SwitchCompat swRtmpLiveStreaming = ViewBindings.findChildViewById(rootView, id);
      if (swRtmpLiveStreaming == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the root is cast again, so rootView and
      // layoutRtmpLiveStreamingSettings end up as the same object.
      return new LayoutRtmpLiveStreamingBinding((LinearLayout) rootView,
          layoutRtmpLiveSetting, layoutRtmpLiveStreamingSettings, rlayoutRtmpLiveStreaming,
          rlayoutRtmpStreamBitrate, rlayoutRtmpYoutubeStudioLink, rlayoutStreamKey, rlayoutStreamUrl,
          rtmpLiveStreamingSwitchTitle, rtmpStreamBitrateTvContent, rtmpStreamBitrateTvRight,
          rtmpStreamBitrateTvTitle, rtmpYoutubeStudioLinkTvContent, rtmpYoutubeStudioLinkTvRight,
          rtmpYoutubeStudioLinkTvTitle, streamKeyTvContent, streamKeyTvRight, streamKeyTvTitle,
          streamUrlTvContent, streamUrlTvRight, streamUrlTvTitle, swRtmpLiveStreaming);
    }
    // getResourceName turns the numeric id into its package:type/entry form, such as a name ending
    // in id/sw_rtmp_live_streaming when the switch is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
