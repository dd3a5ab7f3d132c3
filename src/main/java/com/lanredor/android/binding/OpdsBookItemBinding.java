/*
 * Binds one book card from the item_opds_book layout: a MaterialCardView holding cover, more and
 * status images plus title, author, availability and price text views. inflate builds the card and
 * passes it to bind. bind resolves the seven ids in a fixed order and constructs the binding only
 * when all are found; a missing view ends in a NullPointerException naming its id.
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

public final class OpdsBookItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView availability;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView more;

  @NonNull
  public final ImageView opdsStatus;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView title;

  /**
   * The parameter order differs from the field order: the three images come first, then author,
   * availability, price and title, matching the lookup order in bind. The body assigns by name, so
   * field order does not matter, but every caller must follow this parameter order.
   */
  private OpdsBookItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageView cover,
      @NonNull ImageView more, @NonNull ImageView opdsStatus, @NonNull TextView author,
      @NonNull TextView availability, @NonNull TextView price, @NonNull TextView title) {
    this.rootView = rootView;
    this.author = author;
    this.availability = availability;
    this.cover = cover;
    this.more = more;
    this.opdsStatus = opdsStatus;
    this.price = price;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static OpdsBookItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpdsBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The fully qualified R here and the imported R are the same class.
    View root = inflater.inflate(com.lanredor.android.R.layout.item_opds_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpdsBookItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Images are checked first (iv_cover, iv_more, iv_opds_status), then tv_author,
      // tv_availability, tv_price and tv_title; the first absent id in that sequence is the one
      // reported.
      id = R.id.iv_cover;
      ImageView cover = rootView.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_more;
      ImageView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_opds_status;
      ImageView opdsStatus = rootView.findViewById(id);
      if (opdsStatus == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView author = rootView.findViewById(id);
      if (author == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_availability;
      TextView availability = rootView.findViewById(id);
      if (availability == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Four TextView arguments sit side by side, so swapping author and title here would compile
      // but bind each to the wrong field; the root must also be a MaterialCardView or the cast
      // throws.
      return new OpdsBookItemBinding((MaterialCardView) rootView, cover, more, opdsStatus, author,
          availability, price, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
