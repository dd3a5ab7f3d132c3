/*
 * Wraps the activity_bookshelf layout, a LinearLayout root holding a TabLayout and a ViewPager, so
 * callers reach both through typed fields. Both inflate overloads inflate the layout and then call
 * bind. bind checks that each child exists and throws a NullPointerException naming the missing
 * ID, so a returned binding never holds a null view.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityBookshelfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager viewPager;

  private ActivityBookshelfBinding(@NonNull final LinearLayout rootView,
      @NonNull final TabLayout tabs, @NonNull final ViewPager viewPager) {
    this.rootView = rootView;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBookshelfBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookshelfBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent supplies layout params only, and the view is added by hand when attachToParent is
    // true, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.activity_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBookshelfBinding bind(@NonNull final View rootView) {
    int tabs;
    tabs = R.id.tabs;
    TabLayout tabs1;
    tabs1 = ((TabLayout) (rootView.findViewById(tabs)));
    // The tabs are checked before the pager, so if both are absent only the tabs ID appears in the
    // message.
    if (tabs1 == null) {
      final String missingId = rootView.getResources().getResourceName(tabs);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int viewPager;
    viewPager = R.id.viewpage;
    ViewPager viewPager1;
    // The cast fails with ClassCastException if the view under this ID is not a ViewPager.
    viewPager1 = ((ViewPager) (rootView.findViewById(viewPager)));
    if (viewPager1 == null) {
      final String missingId = rootView.getResources().getResourceName(viewPager);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root itself must be a LinearLayout, or this cast throws.
    return new ActivityBookshelfBinding((LinearLayout) rootView, tabs1, viewPager1);
  }
}
