/*
 * Binds one book grid item, whose root is a MaterialCardView holding image views and text views.
 * inflate loads R.layout.item_home_book_grid and passes the root to bind. bind resolves each id in
 * order and throws a NullPointerException naming the first one absent. The final fields keep the
 * found views, so a binding can be kept with its card and reused without repeating lookups.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.lanredor.android.R;

public final class ItemHomeBookGridBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView, so getRoot returns the card itself and callers reach card-specific
   * methods without a cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView more;

  @NonNull
  public final ImageView saveAlt;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView expires;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView sample;

  @NonNull
  public final TextView title;

  /**
   * Constructed only by bind; field names drop the iv_ and tv_ prefixes of their ids, so for
   * example iv_save_alt becomes saveAlt.
   */
  private ItemHomeBookGridBinding(@NonNull MaterialCardView rootView, @NonNull ImageView cover,
      @NonNull ImageView more, @NonNull ImageView saveAlt, @NonNull TextView author,
      @NonNull TextView expires, @NonNull TextView price, @NonNull TextView sample,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cover = cover;
    this.more = more;
    this.saveAlt = saveAlt;
    this.author = author;
    this.expires = expires;
    this.price = price;
    this.sample = sample;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeBookGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeBookGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the card is returned detached, but when parent is non-null its
    // layout params still come from parent, which keeps the width and height attributes from the
    // layout file.
    View root = inflater.inflate(com.lanredor.android.R.layout.item_home_book_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeBookGridBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break lands at the throw with id set to the failing lookup; a card lacking only tv_price
    // passes the first five lookups and reports the tv_price id.
    missingId: {
      id = R.id.iv_cover;
      ImageView cover = rootView.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      // com.lanredor.android.R is the imported R class, so these qualified ids match the short
      // ones used elsewhere in this method.
      id = com.lanredor.android.R.id.iv_more;
      ImageView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_save_alt;
      ImageView saveAlt = rootView.findViewById(id);
      if (saveAlt == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView author = rootView.findViewById(id);
      if (author == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_expires;
      TextView expires = rootView.findViewById(id);
      if (expires == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_sample;
      TextView sample = rootView.findViewById(id);
      if (sample == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The card cast comes last, so a root of another type passes every lookup and then throws
      // ClassCastException.
      return new ItemHomeBookGridBinding((MaterialCardView) rootView, cover, more, saveAlt, author,
          expires, price, sample, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
