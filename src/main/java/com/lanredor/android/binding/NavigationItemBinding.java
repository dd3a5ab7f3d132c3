/*
 * Wraps the item_navitation layout: a LinearLayout root with a title and a numberOfItems text
 * view. inflate creates the row, adds it to the parent when asked, and hands it to bind. bind
 * finds both text views by id and throws before construction if either is missing, so the public
 * fields are always set.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class NavigationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView numberOfItems;

  @NonNull
  public final TextView title;

  private NavigationItemBinding(@NonNull LinearLayout rootView, @NonNull TextView numberOfItems,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.numberOfItems = numberOfItems;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the row as the returned view, which bind needs; with true the
    // inflater would return the parent instead.
    View root = inflater.inflate(R.layout.item_navitation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // tv_numberofitems is checked before tv_title, so a layout missing both reports
      // tv_numberofitems.
      id = R.id.tv_numberofitems;
      TextView numberOfItems = rootView.findViewById(id);
      if (numberOfItems == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout with any other root type throws
      // ClassCastException here.
      return new NavigationItemBinding((LinearLayout) rootView, numberOfItems, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
