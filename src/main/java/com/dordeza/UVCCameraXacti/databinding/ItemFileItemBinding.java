/*
 * Binds the item_file_item layout, a ConstraintLayout root with twelve required children, to typed
 * public fields. The children are thumbnail, type, camera, action and check icons, title,
 * description and serial texts, and a delete area. Inflation and binding follow one path: inflate
 * builds the tree, then bind looks up each child by ID in a fixed order. It either builds the
 * binding or throws, naming the first ID it could not find. Instances are immutable once built,
 * and bind is the only way to get one, so every field refers to a view inside the same root.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ItemFileItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final ImageView cameraIcon;

  @NonNull
  public final ImageView checkIconImage;

  @NonNull
  public final ImageView deleteImg;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView itemCameraSerial;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final CardView thumbnailImageCard;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView typeIcon;

  /**
   * Argument order must match the call at the end of bind. Several parameters share a type, six
   * ImageViews and four TextViews, so a swap would still compile but would point fields at the
   * wrong views.
   */
  private ItemFileItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView actionIcon,
      @NonNull TextView actionTitle, @NonNull ImageView cameraIcon,
      @NonNull ImageView checkIconImage, @NonNull ImageView deleteImg,
      @NonNull LinearLayout deleteLayout, @NonNull TextView description,
      @NonNull TextView itemCameraSerial, @NonNull ImageView thumbnailImage,
      @NonNull CardView thumbnailImageCard, @NonNull TextView title, @NonNull ImageView typeIcon) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.actionTitle = actionTitle;
    this.cameraIcon = cameraIcon;
    this.checkIconImage = checkIconImage;
    this.deleteImg = deleteImg;
    this.deleteLayout = deleteLayout;
    this.description = description;
    this.itemCameraSerial = itemCameraSerial;
    this.thumbnailImage = thumbnailImage;
    this.thumbnailImageCard = thumbnailImageCard;
    this.title = title;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated without container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; it is never attached by the inflater. Attachment
    // happens through addView when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_file_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.action_icon;
      // Lookup order decides which ID is reported when several are missing: with both action_icon
      // and type_icon absent, only action_icon is named, and the later lookups never run.
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.action_title;
      TextView actionTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionTitle == null) {
        break missingId;
      }

      id = R.id.camera_icon;
      ImageView cameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraIcon == null) {
        break missingId;
      }

      id = R.id.checkIcon_image;
      ImageView checkIconImage = ViewBindings.findChildViewById(rootView, id);
      if (checkIconImage == null) {
        break missingId;
      }

      id = R.id.delete_img;
      ImageView deleteImg = ViewBindings.findChildViewById(rootView, id);
      if (deleteImg == null) {
        break missingId;
      }

      id = R.id.delete_layout;
      LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.item_camera_serial;
      TextView itemCameraSerial = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraSerial == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.thumbnail_image_card;
      // The result is cast to CardView on assignment. A view with this ID of another class throws
      // ClassCastException rather than failing the null check.
      CardView thumbnailImageCard = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageCard == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.type_icon;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      // All twelve lookups succeeded. The root cast still throws ClassCastException if bind was
      // given a root that is not a ConstraintLayout.
      return new ItemFileItemBinding((ConstraintLayout) rootView, actionIcon, actionTitle,
          cameraIcon, checkIconImage, deleteImg, deleteLayout, description, itemCameraSerial,
          thumbnailImage, thumbnailImageCard, title, typeIcon);
    }
    // The exception text ends with the resource name of the failed ID, in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
