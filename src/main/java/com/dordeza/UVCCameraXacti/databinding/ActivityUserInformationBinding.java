/*
 * Binds activity_user_information, the user information screen: its tool bar, the label and value
 * lines of the user and the camera, and the progress indicator. The inflate methods create the
 * layout and pass its root to bind, which looks up every view by id in the order of the fields and
 * throws naming the first one that is missing.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

/**
 * Instances come only from bind or inflate, through the private constructor, so every public field
 * is set once to a view found in the layout and is never null afterwards.
 */
public final class ActivityUserInformationBinding implements ViewBinding {
  /**
   * bind casts the given root to ConstraintLayout, so a root of another type fails with
   * ClassCastException, but only after every child lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final TextView labelCameraName;

  @NonNull
  public final TextView labelSerial;

  @NonNull
  public final TextView labelUuid;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView serial;

  /**
   * The lookup result is typed as the appcompat Toolbar, so a view with this id of any other class
   * fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView userId;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userRegisteredAt;

  @NonNull
  public final TextView userRole;

  @NonNull
  public final TextView uuid;

  /**
   * Parameters follow the alphabetical order of the field names, the same order bind looks them up
   * and passes them; a new view needs its field, its parameter and its place in the bind call kept
   * in step.
   */
  private ActivityUserInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraName, @NonNull TextView labelCameraName,
      @NonNull TextView labelSerial, @NonNull TextView labelUuid, @NonNull ProgressBar loading,
      @NonNull TextView serial, @NonNull Toolbar toolbar, @NonNull TextView userId,
      @NonNull TextView userName, @NonNull TextView userRegisteredAt, @NonNull TextView userRole,
      @NonNull TextView uuid) {
    this.rootView = rootView;
    this.cameraName = cameraName;
    this.labelCameraName = labelCameraName;
    this.labelSerial = labelSerial;
    this.labelUuid = labelUuid;
    this.loading = loading;
    this.serial = serial;
    this.toolbar = toolbar;
    this.userId = userId;
    this.userName = userName;
    this.userRegisteredAt = userRegisteredAt;
    this.userRole = userRole;
    this.uuid = uuid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root instance that was handed to bind, the view an activity would pass to
    // setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityUserInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are not applied, since the
    // inflater has no parent to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind gets this layout's own root; attachToParent then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_user_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserInformationBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so when a lookup breaks out it still names the view
    // that was not found.
    int id;
    // Each failed lookup jumps past the block to the throw below; a full success returns from
    // inside it, so the code after the block runs only for a missing view.
    missingId: {
      id = R.id.camera_name;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.label_camera_name;
      TextView labelCameraName = ViewBindings.findChildViewById(rootView, id);
      if (labelCameraName == null) {
        break missingId;
      }

      id = R.id.label_serial;
      TextView labelSerial = ViewBindings.findChildViewById(rootView, id);
      if (labelSerial == null) {
        break missingId;
      }

      id = R.id.label_uuid;
      TextView labelUuid = ViewBindings.findChildViewById(rootView, id);
      if (labelUuid == null) {
        break missingId;
      }

      // This id name is also looked up by the login binding, so both layouts share the same R.id
      // value for their progress indicator.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.serial;
      TextView serial = ViewBindings.findChildViewById(rootView, id);
      if (serial == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_id;
      TextView userId = ViewBindings.findChildViewById(rootView, id);
      if (userId == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Example: a layout without user_registered_at passes the ten lookups before it, then breaks
      // here with id still set to R.id.user_registered_at, and that id is the one reported.
      id = R.id.user_registered_at;
      TextView userRegisteredAt = ViewBindings.findChildViewById(rootView, id);
      if (userRegisteredAt == null) {
        break missingId;
      }

      id = R.id.user_role;
      TextView userRole = ViewBindings.findChildViewById(rootView, id);
      if (userRole == null) {
        break missingId;
      }

      id = R.id.uuid;
      TextView uuid = ViewBindings.findChildViewById(rootView, id);
      if (uuid == null) {
        break missingId;
      }

      return new ActivityUserInformationBinding((ConstraintLayout) rootView, cameraName,
          labelCameraName, labelSerial, labelUuid, loading, serial, toolbar, userId, userName,
          userRegisteredAt, userRole, uuid);
    }
    // getResourceName gives the full package:id/entry form, so the message shows which package
    // defines the missing id as well as its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
