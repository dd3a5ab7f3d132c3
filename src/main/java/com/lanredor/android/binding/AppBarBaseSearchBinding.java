/*
 * Binds the app_bar_base_search layout, a CoordinatorLayout holding a toolbar, a title, a search
 * field, back, clear, filter and search icons, and a FrameLayout with id content. Either inflate
 * overload inflates the layout and passes its root to bind. bind fetches all eight children by id
 * and only then calls the private constructor. Because a missing view aborts bind with an
 * exception, no instance exists with a null field, so callers can use the public fields without
 * checks.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class AppBarBaseSearchBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final ImageView clearImage;

  @NonNull
  public final ImageView filterImage;

  @NonNull
  public final ImageView searchImage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleText;

  private AppBarBaseSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull EditText searchEdit, @NonNull ImageView backImage,
      @NonNull ImageView clearImage, @NonNull ImageView filterImage, @NonNull ImageView searchImage,
      @NonNull Toolbar toolbar, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.searchEdit = searchEdit;
    this.backImage = backImage;
    this.clearImage = clearImage;
    this.filterImage = filterImage;
    this.searchImage = searchImage;
    this.toolbar = toolbar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarBaseSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id it is about to look for before calling findViewById, then breaks out
    // of this block if the result is null. For example, if edt_search is absent, id is left at
    // R.id.edt_search, the later icons are never searched, and the message carries that view's
    // resource name.
    missingId: {
      id = R.id.content;
      FrameLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.edt_search;
      EditText searchEdit = rootView.findViewById(id);
      if (searchEdit == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_back;
      ImageView backImage = rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_clear;
      ImageView clearImage = rootView.findViewById(id);
      if (clearImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_filter;
      ImageView filterImage = rootView.findViewById(id);
      if (filterImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_search;
      ImageView searchImage = rootView.findViewById(id);
      if (searchImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new AppBarBaseSearchBinding((CoordinatorLayout) rootView, contentLayout, searchEdit,
          backImage, clearImage, filterImage, searchImage, toolbar, titleText);
    }
    // getResourceName turns the numeric id back into its package:type/name form for the message;
    // this runs only after a failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AppBarBaseSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater with attach set to false, so it only shapes the root's layout
   * parameters. When attachToParent is true the root is added afterwards, which requires parent to
   * be non-null.
   */
  @NonNull
  public static AppBarBaseSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.lanredor.android.R.layout.app_bar_base_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
