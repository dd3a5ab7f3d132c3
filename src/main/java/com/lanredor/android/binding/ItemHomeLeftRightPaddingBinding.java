/*
 * Binds the home list padding item: a RelativeLayout root with one plain View found by
 * R.id.paddingview. inflate inflates item_home_left_right_padding and hands the root to bind. bind
 * throws a NullPointerException naming the id if that view is absent, and otherwise returns the
 * binding.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ItemHomeLeftRightPaddingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so callers get only View methods such as layout params and visibility
   * unless they cast.
   */
  @NonNull
  public final View paddingview;

  private ItemHomeLeftRightPaddingBinding(@NonNull RelativeLayout rootView,
      @NonNull View paddingview) {
    this.rootView = rootView;
    this.paddingview = paddingview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeLeftRightPaddingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeLeftRightPaddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_left_right_padding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeLeftRightPaddingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.paddingview;
      // findViewById also checks the root itself, so a root carrying this id would satisfy the
      // lookup.
      View paddingview = rootView.findViewById(id);
      if (paddingview == null) {
        break missingId;
      }

      return new ItemHomeLeftRightPaddingBinding((RelativeLayout) rootView, paddingview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
