/*
 * Binds a FrameLayout screen that holds a MyFab and a RecyclerView. inflate builds
 * fragment_bookshelf_item and passes the root to bind. bind checks the two IDs in order and either
 * returns a complete binding or throws, naming the first missing one.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.widgets.MyFab;
import com.lanredor.android.R;

/**
 * Класс привязки представления макета fragment_bookshelf_item.xml.
 */
public final class FragmentBookshelfItemBinding implements ViewBinding {
  /**
   * bind casts the passed view to FrameLayout only after both lookups succeed, so another root
   * class throws ClassCastException there.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Поле MyFab.
   */
  @NonNull
  public final MyFab myFab;

  /**
   * Поле RecyclerView.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private FragmentBookshelfItemBinding(@NonNull final FrameLayout rootView,
                                       @NonNull final MyFab myFab,
                                       @NonNull final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.myFab = myFab;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Статический метод привязки.
   */
  @NonNull
  public static FragmentBookshelfItemBinding bind(@NonNull final View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId:
    {
      // MyFab is the app's own widget type, so the view under my_fab must be that class or a
      // subclass of it. Otherwise the inserted cast throws ClassCastException.
      id = R.id.my_fab;
      final MyFab myFab = rootView.findViewById(id);
      if (myFab == null) {
        break missingId;
      }

      // The ID here is recyclerView in camel case, unlike the snake case my_fab above.
      id = R.id.recyclerView;
      final RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // All fields are non-null at this point, so the binding never holds a partially resolved
      // tree.
      return new FragmentBookshelfItemBinding((FrameLayout) rootView, myFab, recyclerView);
    }
    // Reached only through a break. getResourceName expands the ID left in id into its
    // package:type/entry form for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static FragmentBookshelfItemBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes no parent, so layout parameters on the XML root are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static FragmentBookshelfItemBinding inflate(@NonNull final LayoutInflater inflater,
                                                     @Nullable final ViewGroup parent,
                                                     final boolean attachToParent) {
    // attachToRoot stays false so the FrameLayout root comes back, with parent used only for
    // layout parameters. Attaching happens below and requires a non-null parent when
    // attachToParent is true.
    final View root = inflater.inflate(com.lanredor.android.R.layout.fragment_bookshelf_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
