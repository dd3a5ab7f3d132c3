/*
 * Wraps the activity_book_list layout, whose root is a RelativeLayout, and exposes its floating
 * add button and its RecyclerView as typed fields. Both inflate overloads inflate the layout and
 * then hand the root to bind, and callers that already hold an inflated view can call bind
 * directly. bind looks up each required child by ID and throws before any binding exists if one is
 * missing.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityBookListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so instances come only from bind, after every child has passed its null check.
   */
  private ActivityBookListBinding(@NonNull final RelativeLayout rootView,
      @NonNull final FloatingActionButton addButton, @NonNull final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBookListBinding inflate(@NonNull final LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // without adding the view. Attaching happens in the next step only when asked, and a true
    // attachToParent needs a non-null parent.
    final View root = inflater.inflate(R.layout.activity_book_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBookListBinding bind(@NonNull final View rootView) {
    int addButton;
    addButton = R.id.fab_add;
    FloatingActionButton addButton1;
    addButton1 = ((FloatingActionButton) (rootView.findViewById(addButton)));
    // findViewById searches the root and its descendants, so a null here means the inflated tree
    // has no view with this ID. The message names the ID by its resource name.
    if (addButton1 == null) {
      final String missingId = rootView.getResources().getResourceName(addButton);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int recyclerView;
    recyclerView = com.lanredor.android.R.id.recyclerView;
    RecyclerView recyclerView1;
    recyclerView1 = ((RecyclerView) (rootView.findViewById(recyclerView)));
    if (recyclerView1 == null) {
      final String missingId = rootView.getResources().getResourceName(recyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the bound root is not a RelativeLayout.
    return new ActivityBookListBinding((RelativeLayout) rootView, addButton1, recyclerView1);
  }
}
