/*
 * Gives typed access to the activity_itemctrl layout. inflate inflates the layout and passes its
 * root to bind. bind first wraps the bottom_bar view in a nested BottomBarBinding, then finds the
 * dividers, text views, fragment container, RecyclerView, toolbar and warning views by ID, and
 * builds the binding through the private constructor. Every field is final and non-null because
 * the constructor is reached only after all lookups succeed. The first missing ID ends bind with
 * an exception naming it.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class ActivityItemctrlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding built by BottomBarBinding.bind from the bottom_bar view. The bar's inner views
   * are reached through it, not through fields here.
   */
  @NonNull
  public final BottomBarBinding bottomBar;

  /**
   * Same object as getRoot(), because bind assigns the root here instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView emptyTextView;

  /**
   * Only the reference to this FrameLayout is held; nothing in this class puts content into it.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView organizationName;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A nested ConstraintLayout found by ID, distinct from container, which is the root.
   */
  @NonNull
  public final ConstraintLayout warningLayout;

  @NonNull
  public final TextView warningTextView;

  /**
   * Parameters are positional and several share a type (two Views, three TextViews), so a swapped
   * argument would still compile. Keep this order matched with the fields and with the call in
   * bind.
   */
  private ActivityItemctrlBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomBarBinding bottomBar, @NonNull ConstraintLayout container,
      @NonNull View divider1, @NonNull View divider2, @NonNull TextView emptyTextView,
      @NonNull FrameLayout fragmentContainer, @NonNull TextView organizationName,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout warningLayout, @NonNull TextView warningTextView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.container = container;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.emptyTextView = emptyTextView;
    this.fragmentContainer = fragmentContainer;
    this.organizationName = organizationName;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.warningLayout = warningLayout;
    this.warningTextView = warningTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemctrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemctrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind gets the layout's own root. The addView below attaches it
    // only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_itemctrl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemctrlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // Found as a plain View and handed to BottomBarBinding.bind, which runs before any of the
      // lookups below.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      BottomBarBinding bindingBottomBar = BottomBarBinding.bind(bottomBar);

      // No lookup for container. The cast means a root of another type throws ClassCastException
      // here, after the bottom bar was bound.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.empty_text_view;
      TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.organization_name;
      TextView organizationName = ViewBindings.findChildViewById(rootView, id);
      if (organizationName == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.warningLayout;
      ConstraintLayout warningLayout = ViewBindings.findChildViewById(rootView, id);
      if (warningLayout == null) {
        break missingId;
      }

      id = R.id.warningTextView;
      TextView warningTextView = ViewBindings.findChildViewById(rootView, id);
      if (warningTextView == null) {
        break missingId;
      }

      return new ActivityItemctrlBinding((ConstraintLayout) rootView, bindingBottomBar, container,
          divider1, divider2, emptyTextView, fragmentContainer, organizationName, recyclerView,
          toolbar, warningLayout, warningTextView);
    }
    // id holds the ID of the first lookup that returned null, and its resource name goes into the
    // message. For example, the message ends in id/recycler_view when the earlier views were found
    // and that one was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
