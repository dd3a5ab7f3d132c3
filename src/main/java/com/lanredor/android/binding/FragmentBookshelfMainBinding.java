/*
 * Binds a screen whose CoordinatorLayout root holds a TabLayout and a ViewPager, keeping final
 * references to both. inflate builds fragment_bookshelf_main and hands the root to bind. bind
 * either resolves both IDs in order and returns, or throws, naming the first one it cannot find.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanredor.android.R;

/**
 * Класс привязки представления макета fragment_bookshelf_main.xml.
 */
public final class FragmentBookshelfMainBinding implements ViewBinding {
  /**
   * bind casts the passed view to CoordinatorLayout once both lookups succeed, so a root of any
   * other class throws ClassCastException there.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Поле Tablayout.
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * Поле Viewpager.
   */
  @NonNull
  public final ViewPager viewPager;

  private FragmentBookshelfMainBinding(@NonNull final CoordinatorLayout rootView,
                                       @NonNull final TabLayout tabLayout,
                                       @NonNull final ViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Статический метод привязки.
   */
  @NonNull
  public static FragmentBookshelfMainBinding bind(@NonNull final View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId:
    {
      // findViewById searches the root and all its descendants. Its generic result is cast on
      // assignment, so a view of another class under tablayout throws instead of returning null.
      id = R.id.tablayout;
      final TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      // The ViewPager type here is androidx.viewpager.widget.ViewPager, so the view under
      // viewpager must be that class or a subclass of it.
      id = R.id.viewpager;
      final ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Both views were checked, so no field of the binding can be null.
      return new FragmentBookshelfMainBinding((CoordinatorLayout) rootView, tabLayout, viewPager);
    }
    // Only reached by a break, with id still holding the ID that failed. The message uses its full
    // package:type/entry name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static FragmentBookshelfMainBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static FragmentBookshelfMainBinding inflate(@NonNull final LayoutInflater inflater,
                                                     @Nullable final ViewGroup parent,
                                                     final boolean attachToParent) {
    // With attachToRoot false the inflater returns the CoordinatorLayout itself, and parent only
    // supplies layout parameters. The addView below requires a non-null parent when attachToParent
    // is true.
    final View root = inflater.inflate(com.lanredor.android.R.layout.fragment_bookshelf_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind comes after attaching, so a missing child throws while the root is already inside the
    // parent.
    return bind(root);
  }
}
