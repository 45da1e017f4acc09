/*
 * Holds typed references to the views of the remote-live settings layout, so callers can reach its
 * rows, labels, dividers and switches without their own id lookups. Callers either inflate
 * R.layout.layout_remote_live through one of the inflate overloads or hand an existing tree to
 * bind. bind resolves every child by id and builds the binding only when all of them are found;
 * otherwise it throws a NullPointerException naming the first missing id. All fields are final and
 * set once in the private constructor, so each binding refers to exactly one view tree for its
 * whole life.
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

public final class LayoutRemoteLiveBinding implements ViewBinding {
    /**
     * Top view of the inflated tree, returned by getRoot; bind casts it to LinearLayout, so the
     * layout's root element must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView layoutPushNotificationTvTitle;

    @NonNull
    public final TextView layoutRemoteBackGroundConnectTvTitle;

    /**
     * Points at the same object as rootView: bind gets it by casting the root rather than by an id
     * lookup, so it is never null-checked there.
     */
    @NonNull
    public final LinearLayout layoutRemoteLive;

    @NonNull
    public final TextView layoutRemoteLiveAutoConnectTvTitle;

    @NonNull
    public final TextView layoutRemoteLiveFunctionTvTitle;

    /**
     * Container found by the layout_remote_live_list id somewhere below the root; the rows and
     * switches below are looked up from the root, not from this container.
     */
    @NonNull
    public final LinearLayout layoutRemoteLiveList;

    @NonNull
    public final TextView layoutSfuTvTitle;

    /**
     * The max-bitrate, max-fps and max-resolution settings each have three TextViews (title,
     * content, right) plus a RelativeLayout row and a divider View; all fifteen must exist or bind
     * fails.
     */
    @NonNull
    public final TextView maxBitrateTvContent;

    @NonNull
    public final TextView maxBitrateTvRight;

    @NonNull
    public final TextView maxBitrateTvTitle;

    @NonNull
    public final TextView maxFpsTvContent;

    @NonNull
    public final TextView maxFpsTvRight;

    @NonNull
    public final TextView maxFpsTvTitle;

    @NonNull
    public final TextView maxResolutionTvContent;

    @NonNull
    public final TextView maxResolutionTvRight;

    @NonNull
    public final TextView maxResolutionTvTitle;

    @NonNull
    public final RelativeLayout rlayoutMaxBitrate;

    /**
     * Held as a plain View because only its presence is checked; any view type under this id
     * satisfies the binding.
     */
    @NonNull
    public final View rlayoutMaxBitrateListDivider;

    @NonNull
    public final RelativeLayout rlayoutMaxFps;

    @NonNull
    public final View rlayoutMaxFpsListDivider;

    @NonNull
    public final RelativeLayout rlayoutMaxResolution;

    @NonNull
    public final View rlayoutMaxResolutionListDivider;

    /**
     * Each of the five settings rows (notify, auto-connect, background, function, sfu) has a
     * matching SwitchCompat field further down, looked up separately by its own sw_ id.
     */
    @NonNull
    public final RelativeLayout rlayoutNotifySettings;

    @NonNull
    public final RelativeLayout rlayoutRemoteLiveAutoConnect;

    @NonNull
    public final RelativeLayout rlayoutRemoteLiveBackGround;

    @NonNull
    public final RelativeLayout rlayoutRemoteLiveFunction;

    @NonNull
    public final RelativeLayout rlayoutSfuSettings;

    /**
     * SwitchCompat is the AppCompat switch; a plain Switch under this id still passes the null
     * check in bind, because the lookup's result is not type-checked there, and would fail on the
     * assignment with a ClassCastException instead.
     */
    @NonNull
    public final SwitchCompat swNotifySettings;

    @NonNull
    public final SwitchCompat swRemoteLiveAutoConnect;

    @NonNull
    public final SwitchCompat swRemoteLiveBackGround;

    @NonNull
    public final SwitchCompat swRemoteLiveFunction;

    @NonNull
    public final SwitchCompat swSfuSettings;

    /**
     * Private so that a binding can only come from bind, which has already checked that every
     * argument is non-null; parameters are ordered to match the fields.
     */
    private LayoutRemoteLiveBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView layoutPushNotificationTvTitle,
            @NonNull TextView layoutRemoteBackGroundConnectTvTitle,
            @NonNull LinearLayout layoutRemoteLive,
            @NonNull TextView layoutRemoteLiveAutoConnectTvTitle,
            @NonNull TextView layoutRemoteLiveFunctionTvTitle,
            @NonNull LinearLayout layoutRemoteLiveList,
            @NonNull TextView layoutSfuTvTitle,
            @NonNull TextView maxBitrateTvContent,
            @NonNull TextView maxBitrateTvRight,
            @NonNull TextView maxBitrateTvTitle,
            @NonNull TextView maxFpsTvContent,
            @NonNull TextView maxFpsTvRight,
            @NonNull TextView maxFpsTvTitle,
            @NonNull TextView maxResolutionTvContent,
            @NonNull TextView maxResolutionTvRight,
            @NonNull TextView maxResolutionTvTitle,
            @NonNull RelativeLayout rlayoutMaxBitrate,
            @NonNull View rlayoutMaxBitrateListDivider,
            @NonNull RelativeLayout rlayoutMaxFps,
            @NonNull View rlayoutMaxFpsListDivider,
            @NonNull RelativeLayout rlayoutMaxResolution,
            @NonNull View rlayoutMaxResolutionListDivider,
            @NonNull RelativeLayout rlayoutNotifySettings,
            @NonNull RelativeLayout rlayoutRemoteLiveAutoConnect,
            @NonNull RelativeLayout rlayoutRemoteLiveBackGround,
            @NonNull RelativeLayout rlayoutRemoteLiveFunction,
            @NonNull RelativeLayout rlayoutSfuSettings,
            @NonNull SwitchCompat swNotifySettings,
            @NonNull SwitchCompat swRemoteLiveAutoConnect,
            @NonNull SwitchCompat swRemoteLiveBackGround,
            @NonNull SwitchCompat swRemoteLiveFunction,
            @NonNull SwitchCompat swSfuSettings) {
        // Plain field copies with no further checks; the order of these assignments has no effect.
        this.rootView = rootView;
        this.layoutPushNotificationTvTitle = layoutPushNotificationTvTitle;
        this.layoutRemoteBackGroundConnectTvTitle = layoutRemoteBackGroundConnectTvTitle;
        this.layoutRemoteLive = layoutRemoteLive;
        this.layoutRemoteLiveAutoConnectTvTitle = layoutRemoteLiveAutoConnectTvTitle;
        this.layoutRemoteLiveFunctionTvTitle = layoutRemoteLiveFunctionTvTitle;
        this.layoutRemoteLiveList = layoutRemoteLiveList;
        this.layoutSfuTvTitle = layoutSfuTvTitle;
        this.maxBitrateTvContent = maxBitrateTvContent;
        this.maxBitrateTvRight = maxBitrateTvRight;
        this.maxBitrateTvTitle = maxBitrateTvTitle;
        this.maxFpsTvContent = maxFpsTvContent;
        this.maxFpsTvRight = maxFpsTvRight;
        this.maxFpsTvTitle = maxFpsTvTitle;
        this.maxResolutionTvContent = maxResolutionTvContent;
        this.maxResolutionTvRight = maxResolutionTvRight;
        this.maxResolutionTvTitle = maxResolutionTvTitle;
        this.rlayoutMaxBitrate = rlayoutMaxBitrate;
        this.rlayoutMaxBitrateListDivider = rlayoutMaxBitrateListDivider;
        this.rlayoutMaxFps = rlayoutMaxFps;
        this.rlayoutMaxFpsListDivider = rlayoutMaxFpsListDivider;
        this.rlayoutMaxResolution = rlayoutMaxResolution;
        this.rlayoutMaxResolutionListDivider = rlayoutMaxResolutionListDivider;
        this.rlayoutNotifySettings = rlayoutNotifySettings;
        this.rlayoutRemoteLiveAutoConnect = rlayoutRemoteLiveAutoConnect;
        this.rlayoutRemoteLiveBackGround = rlayoutRemoteLiveBackGround;
        this.rlayoutRemoteLiveFunction = rlayoutRemoteLiveFunction;
        this.rlayoutSfuSettings = rlayoutSfuSettings;
        this.swNotifySettings = swNotifySettings;
        this.swRemoteLiveAutoConnect = swRemoteLiveAutoConnect;
        this.swRemoteLiveBackGround = swRemoteLiveBackGround;
        this.swRemoteLiveFunction = swRemoteLiveFunction;
        this.swSfuSettings = swSfuSettings;
    }

    /**
     * Satisfies ViewBinding.getRoot with the narrower LinearLayout type, so callers can use
     * LinearLayout methods without casting.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form that inflates with no parent and no attaching; the root then gets no layout
     * params from a parent until someone adds it to one.
     */
    @NonNull
    public static LayoutRemoteLiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent lets the inflater build layout params for the root from that parent's type.
     * When attachToParent is true the parent must be non-null, since addView is then called on it
     * directly.
     */
    @NonNull
    public static LayoutRemoteLiveBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching is wanted, because LayoutInflater
        // returns the parent instead of the new view when it attaches itself; adding the view by
        // hand keeps root as the layout's own top view for bind.
        View root = inflater.inflate(R.layout.layout_remote_live, parent, false);
        if (attachToParent) {
            // Adds the view at the end of the parent's children, after inflation is complete, so
            // bind then runs on a tree already in the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutRemoteLiveBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        // Labeled block used as a single exit for every failed lookup: each break skips the
        // constructor call and falls through to the error path after the block, with id still
        // holding the failing resource id.
        missingId:
        {
            id = R.id.layout_push_notification_tv_title;
            // ViewBindings.findChildViewById searches the children of rootView for the id and
            // returns null when none matches, which is what the break tests for.
            TextView layoutPushNotificationTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutPushNotificationTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_remote_back_ground_connect_tv_title;
            TextView layoutRemoteBackGroundConnectTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutRemoteBackGroundConnectTvTitle == null) {
                break missingId;
            }

            // Taken from the root itself rather than looked up, so it does not assign id; a root
            // of another type fails here with ClassCastException, which the missing-view path does
            // not report.
            LinearLayout layoutRemoteLive = (LinearLayout) rootView;

            id = R.id.layout_remote_live_auto_connect_tv_title;
            TextView layoutRemoteLiveAutoConnectTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutRemoteLiveAutoConnectTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_remote_live_function_tv_title;
            TextView layoutRemoteLiveFunctionTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutRemoteLiveFunctionTvTitle == null) {
                break missingId;
            }

            id = R.id.layout_remote_live_list;
            // The result type comes from the variable, so a view of another class under this id
            // fails with ClassCastException, not with the missing-view message.
            LinearLayout layoutRemoteLiveList = ViewBindings.findChildViewById(rootView, id);
            if (layoutRemoteLiveList == null) {
                break missingId;
            }

            id = R.id.layout_sfu_tv_title;
            TextView layoutSfuTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutSfuTvTitle == null) {
                break missingId;
            }

            id = R.id.max_bitrate_tv_content;
            TextView maxBitrateTvContent = ViewBindings.findChildViewById(rootView, id);
            if (maxBitrateTvContent == null) {
                break missingId;
            }

            id = R.id.max_bitrate_tv_right;
            TextView maxBitrateTvRight = ViewBindings.findChildViewById(rootView, id);
            if (maxBitrateTvRight == null) {
                break missingId;
            }

            id = R.id.max_bitrate_tv_title;
            TextView maxBitrateTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (maxBitrateTvTitle == null) {
                break missingId;
            }

            id = R.id.max_fps_tv_content;
            TextView maxFpsTvContent = ViewBindings.findChildViewById(rootView, id);
            if (maxFpsTvContent == null) {
                break missingId;
            }

            id = R.id.max_fps_tv_right;
            TextView maxFpsTvRight = ViewBindings.findChildViewById(rootView, id);
            if (maxFpsTvRight == null) {
                break missingId;
            }

            id = R.id.max_fps_tv_title;
            TextView maxFpsTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (maxFpsTvTitle == null) {
                break missingId;
            }

            id = R.id.max_resolution_tv_content;
            TextView maxResolutionTvContent = ViewBindings.findChildViewById(rootView, id);
            if (maxResolutionTvContent == null) {
                break missingId;
            }

            id = R.id.max_resolution_tv_right;
            TextView maxResolutionTvRight = ViewBindings.findChildViewById(rootView, id);
            if (maxResolutionTvRight == null) {
                break missingId;
            }

            id = R.id.max_resolution_tv_title;
            TextView maxResolutionTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (maxResolutionTvTitle == null) {
                break missingId;
            }

            id = R.id.rlayout_max_bitrate;
            RelativeLayout rlayoutMaxBitrate = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutMaxBitrate == null) {
                break missingId;
            }

            id = R.id.rlayout_max_bitrate_listDivider;
            // Declared as View, so the only requirement here is that some view with this id
            // exists.
            View rlayoutMaxBitrateListDivider = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutMaxBitrateListDivider == null) {
                break missingId;
            }

            id = R.id.rlayout_max_fps;
            RelativeLayout rlayoutMaxFps = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutMaxFps == null) {
                break missingId;
            }

            id = R.id.rlayout_max_fps_listDivider;
            View rlayoutMaxFpsListDivider = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutMaxFpsListDivider == null) {
                break missingId;
            }

            id = R.id.rlayout_max_resolution;
            RelativeLayout rlayoutMaxResolution = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutMaxResolution == null) {
                break missingId;
            }

            id = R.id.rlayout_max_resolution_listDivider;
            View rlayoutMaxResolutionListDivider = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutMaxResolutionListDivider == null) {
                break missingId;
            }

            id = R.id.rlayout_notify_settings;
            RelativeLayout rlayoutNotifySettings = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutNotifySettings == null) {
                break missingId;
            }

            id = R.id.rlayout_remote_live_auto_connect;
            RelativeLayout rlayoutRemoteLiveAutoConnect = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutRemoteLiveAutoConnect == null) {
                break missingId;
            }

            id = R.id.rlayout_remote_live_back_ground;
            RelativeLayout rlayoutRemoteLiveBackGround = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutRemoteLiveBackGround == null) {
                break missingId;
            }

            id = R.id.rlayout_remote_live_function;
            RelativeLayout rlayoutRemoteLiveFunction = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutRemoteLiveFunction == null) {
                break missingId;
            }

            id = R.id.rlayout_sfu_settings;
            RelativeLayout rlayoutSfuSettings = ViewBindings.findChildViewById(rootView, id);
            if (rlayoutSfuSettings == null) {
                break missingId;
            }

            id = R.id.sw_notify_settings;
            // The five switch lookups come last, so a tree missing both a row and its switch
            // reports the row's id.
            SwitchCompat swNotifySettings = ViewBindings.findChildViewById(rootView, id);
            if (swNotifySettings == null) {
                break missingId;
            }

            id = R.id.sw_remote_live_auto_connect;
            SwitchCompat swRemoteLiveAutoConnect = ViewBindings.findChildViewById(rootView, id);
            if (swRemoteLiveAutoConnect == null) {
                break missingId;
            }

            id = R.id.sw_remote_live_back_ground;
            SwitchCompat swRemoteLiveBackGround = ViewBindings.findChildViewById(rootView, id);
            if (swRemoteLiveBackGround == null) {
                break missingId;
            }

            id = R.id.sw_remote_live_function;
            SwitchCompat swRemoteLiveFunction = ViewBindings.findChildViewById(rootView, id);
            if (swRemoteLiveFunction == null) {
                break missingId;
            }

            id = R.id.sw_sfu_settings;
            SwitchCompat swSfuSettings = ViewBindings.findChildViewById(rootView, id);
            if (swSfuSettings == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded, so every argument is non-null; rootView is
            // cast again because the parameter is declared as View.
            return new LayoutRemoteLiveBinding((LinearLayout) rootView, layoutPushNotificationTvTitle,
                    layoutRemoteBackGroundConnectTvTitle, layoutRemoteLive,
                    layoutRemoteLiveAutoConnectTvTitle, layoutRemoteLiveFunctionTvTitle,
                    layoutRemoteLiveList, layoutSfuTvTitle, maxBitrateTvContent, maxBitrateTvRight,
                    maxBitrateTvTitle, maxFpsTvContent, maxFpsTvRight, maxFpsTvTitle,
                    maxResolutionTvContent, maxResolutionTvRight, maxResolutionTvTitle,
                    rlayoutMaxBitrate, rlayoutMaxBitrateListDivider, rlayoutMaxFps,
                    rlayoutMaxFpsListDivider, rlayoutMaxResolution, rlayoutMaxResolutionListDivider,
                    rlayoutNotifySettings, rlayoutRemoteLiveAutoConnect, rlayoutRemoteLiveBackGround,
                    rlayoutRemoteLiveFunction, rlayoutSfuSettings, swNotifySettings,
                    swRemoteLiveAutoConnect, swRemoteLiveBackGround, swRemoteLiveFunction,
                    swSfuSettings);
        }
        // getResourceName turns the int id into its full name, in the package:id/entry form such
        // as ...:id/max_fps_tv_title, which is clearer in a crash log than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException because a required view reference would otherwise be
        // null; callers that bind optional trees must catch it or check the layout first.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
