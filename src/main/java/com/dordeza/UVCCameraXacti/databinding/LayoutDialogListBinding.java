/*
 * Binds the dialog list layout, whose LinearLayout root holds one ListView, to a typed field.
 * inflate creates the tree and delegates to bind, which looks the list up by id and throws
 * NullPointerException naming the id when it is absent.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutDialogListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listviewDialog;

  private LayoutDialogListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listviewDialog) {
    this.rootView = rootView;
    this.listviewDialog = listviewDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is returned unattached, with no parent to supply its layout
   * parameters.
   */
  @NonNull
  public static LayoutDialogListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.listview_dialog;
      ListView listviewDialog = ViewBindings.findChildViewById(rootView, id);
      if (listviewDialog == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException when bind is handed a view tree whose
      // root is another type, even though the list was found.
      return new LayoutDialogListBinding((LinearLayout) rootView, listviewDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
