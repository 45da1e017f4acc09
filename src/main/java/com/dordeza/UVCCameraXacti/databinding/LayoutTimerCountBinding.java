/*
 * Binds a small counter layout: a TextView for the count and an ImageButton under a LinearLayout
 * root. `inflate` reads `R.layout.layout_timer_count` and hands the root to `bind`, which finds
 * both children by id and throws NullPointerException naming the first one that is absent.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutTimerCountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final ImageButton iconTimer;

  /**
   * Only `bind` calls this, after both lookups have succeeded.
   */
  private LayoutTimerCountBinding(@NonNull LinearLayout rootView, @NonNull TextView counterText,
      @NonNull ImageButton iconTimer) {
    this.rootView = rootView;
    this.counterText = counterText;
    this.iconTimer = iconTimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTimerCountBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTimerCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the returned view is the root, not `parent`. `parent`
    // must be non-null when `attachToParent` is true.
    View root = inflater.inflate(R.layout.layout_timer_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTimerCountBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // `counter_text` is checked before `icon_timer`, so if both are missing the error names
      // `counter_text`.
      id = R.id.counter_text;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.icon_timer;
      ImageButton iconTimer = ViewBindings.findChildViewById(rootView, id);
      if (iconTimer == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new LayoutTimerCountBinding((LinearLayout) rootView, counterText, iconTimer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
