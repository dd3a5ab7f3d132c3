/*
 * Binds a bookshelf row whose ConstraintLayout root holds two text views, one for a title and one
 * for an item count. inflate builds the tree from bookshelf_item and passes it to bind. bind
 * resolves both views and throws, naming the first absent ID, before any binding exists.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

/**
 * Класс привязки представления макета bookshelf_item.xml.
 */
public final class BookshelfItemBinding implements ViewBinding {
  /**
   * bind casts the passed view to ConstraintLayout after both lookups succeed, so any other root
   * class throws ClassCastException there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Поле Title.
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * Поле TvNumberofitems.
   */
  @NonNull
  public final TextView tvNumberOfItems;

  private BookshelfItemBinding(@NonNull final ConstraintLayout rootView,
                               @NonNull final TextView tvTitle,
                               @NonNull final TextView tvNumberOfItems) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvNumberOfItems = tvNumberOfItems;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Статический метод привязки.
   */
  @NonNull
  public static BookshelfItemBinding bind(@NonNull final View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId:
    {
      // The field tvTitle is found under the ID title, not tv_title, so renaming either side alone
      // breaks this lookup.
      id = R.id.title;
      final TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_numberofitems;
      final TextView tvNumberOfItems = rootView.findViewById(id);
      if (tvNumberOfItems == null) {
        break missingId;
      }

      // Reached only when both views are non-null, which keeps the @NonNull fields honest.
      return new BookshelfItemBinding((ConstraintLayout) rootView, tvTitle, tvNumberOfItems);
    }
    // Reached only through a break. The message carries the full resource name, for example one
    // ending in id/tv_numberofitems when the count view is absent.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static BookshelfItemBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static BookshelfItemBinding inflate(@NonNull final LayoutInflater inflater,
                                             @Nullable final ViewGroup parent,
                                             final boolean attachToParent) {
    // attachToRoot false makes inflate return the row root, while parent only provides layout
    // parameters. The explicit addView below needs a non-null parent whenever attachToParent is
    // true.
    final View root = inflater.inflate(R.layout.bookshelf_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
