/*
 * Binds the storage-information layout. `inflate` builds the view tree from
 * `R.layout.layout_storage_information`, optionally attaches it to a parent, and passes the root
 * to `bind`. `bind` finds each required child by id and packs the references into one holder whose
 * fields never change. A missing child stops binding with a NullPointerException naming its id, so
 * callers get either every field non-null or no object at all. The root must be a LinearLayout,
 * and the `layoutStorageInformation` field is that same root object, not a child.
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

public final class LayoutStorageInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutStorageInfoList;

  @NonNull
  public final LinearLayout layoutStorageInformation;

  @NonNull
  public final RelativeLayout rlayoutVer;

  @NonNull
  public final TextView usedTvContent;

  @NonNull
  public final TextView usedTvTitle;

  /**
   * Private, so instances come only from `bind`, which has already checked every argument for
   * null.
   */
  private LayoutStorageInformationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutStorageInfoList, @NonNull LinearLayout layoutStorageInformation,
      @NonNull RelativeLayout rlayoutVer, @NonNull TextView usedTvContent,
      @NonNull TextView usedTvTitle) {
    this.rootView = rootView;
    this.layoutStorageInfoList = layoutStorageInfoList;
    this.layoutStorageInformation = layoutStorageInformation;
    this.rlayoutVer = rlayoutVer;
    this.usedTvContent = usedTvContent;
    this.usedTvTitle = usedTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStorageInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout params from a container and is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStorageInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes LayoutInflater return the layout root itself rather
    // than the parent, while the parent still supplies layout params. Attaching is then done by
    // hand below. When `attachToParent` is true, `parent` must be non-null or `addView` throws.
    View root = inflater.inflate(R.layout.layout_storage_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStorageInformationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.layout_storage_info_list;
      LinearLayout layoutStorageInfoList = ViewBindings.findChildViewById(rootView, id);
      if (layoutStorageInfoList == null) {
        break missingId;
      }

      // Taken from the root itself rather than searched for, because `findChildViewById` skips the
      // root. This field and `rootView` are therefore the same LinearLayout, and a root of another
      // type fails this cast with ClassCastException.
      LinearLayout layoutStorageInformation = (LinearLayout) rootView;

      id = R.id.rlayout_ver;
      RelativeLayout rlayoutVer = ViewBindings.findChildViewById(rootView, id);
      if (rlayoutVer == null) {
        break missingId;
      }

      id = R.id.used_tv_content;
      TextView usedTvContent = ViewBindings.findChildViewById(rootView, id);
      if (usedTvContent == null) {
        break missingId;
      }

      id = R.id.used_tv_title;
      TextView usedTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (usedTvTitle == null) {
        break missingId;
      }

      return new LayoutStorageInformationBinding((LinearLayout) rootView, layoutStorageInfoList,
          layoutStorageInformation, rlayoutVer, usedTvContent, usedTvTitle);
    }
    // Reached only by a break, with `id` still holding the last id tried. For example, if
    // `used_tv_content` is absent, the message ends with that resource's full name in
    // package:id/used_tv_content form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
