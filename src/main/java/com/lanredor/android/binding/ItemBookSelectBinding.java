/*
 * Binds a selectable book row whose LinearLayout root holds a checkbox, a cover image and two text
 * views. Either inflate overload creates the tree from item_book_select and sends it to bind. bind
 * looks up four IDs in a fixed order and builds the binding only when all are found; otherwise it
 * throws, naming the first missing one.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

/**
 * Класс привязки представления макета item_book_select.xml.
 */
public final class ItemBookSelectBinding implements ViewBinding {
  /**
   * bind casts the passed view to LinearLayout once every lookup succeeds, so another root class
   * throws ClassCastException at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Поле Checkbox.
   */
  @NonNull
  public final CheckBox checkbox;

  /**
   * Поле IvCover.
   */
  @NonNull
  public final ImageView ivCover;

  /**
   * Поле TvAuthor.
   */
  @NonNull
  public final TextView tvAuthor;

  /**
   * Поле TvTitle.
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * Called only by bind after all four views are known to be non-null. The two TextView parameters
   * sit next to each other, so swapping tvAuthor and tvTitle in the call would compile unnoticed.
   */
  private ItemBookSelectBinding(@NonNull final LinearLayout rootView, @NonNull final CheckBox checkbox,
                                @NonNull final ImageView ivCover, @NonNull final TextView tvAuthor,
                                @NonNull final TextView tvTitle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.ivCover = ivCover;
    this.tvAuthor = tvAuthor;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Статический метод привязки.
   */
  @NonNull
  public static ItemBookSelectBinding bind(@NonNull final View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId:
    {
      // findViewById checks the root and all its descendants. The generic cast on assignment
      // throws if the view under checkbox is not a CheckBox.
      id = R.id.checkbox;
      final CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_cover;
      final ImageView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_author;
      final TextView tvAuthor = rootView.findViewById(id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      final TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The order here must match the constructor: checkbox, cover, author, then title.
      return new ItemBookSelectBinding((LinearLayout) rootView, checkbox, ivCover, tvAuthor,
          tvTitle);
    }
    // Reached only through a break. getResourceName turns the stored ID into a full resource name,
    // so a missing author view is reported by a name ending in id/tv_author.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static ItemBookSelectBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes no parent, so layout parameters on the XML root are not applied and the row is not
    // attached.
    return inflate(inflater, null, false);
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static ItemBookSelectBinding inflate(@NonNull final LayoutInflater inflater,
                                              @Nullable final ViewGroup parent,
                                              final boolean attachToParent) {
    // attachToRoot false returns the row root instead of the parent, and parent only supplies
    // layout parameters. The addView below needs a non-null parent whenever attachToParent is
    // true.
    final View root = inflater.inflate(R.layout.item_book_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
