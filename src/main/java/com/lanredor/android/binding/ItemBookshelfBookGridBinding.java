/*
 * Binds the item_bookshelf_book_grid layout, a MaterialCardView root, to three ImageViews and five
 * TextViews found by id. The one-argument inflate returns a detached view. The three-argument form
 * can also attach the view to a parent, and bind works on any view tree already built from this
 * layout. bind checks each id in turn and throws on the first one missing.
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

public final class ItemBookshelfBookGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView expiresText;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final ImageView saveAltImage;

  @NonNull
  public final TextView sampleText;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters are ordered images first, then texts, which differs from the field order. Keep the
   * call in bind in step with this order, since the TextView and ImageView slots accept each
   * other's neighbours.
   */
  private ItemBookshelfBookGridBinding(@NonNull MaterialCardView root,
      @NonNull ImageView coverImage, @NonNull ImageView moreImage,
      @NonNull ImageView saveAltImage, @NonNull TextView authorText, @NonNull TextView expiresText,
      @NonNull TextView priceText, @NonNull TextView sampleText, @NonNull TextView titleText) {
    this.root = root;
    this.coverImage = coverImage;
    this.moreImage = moreImage;
    this.saveAltImage = saveAltImage;
    this.authorText = authorText;
    this.expiresText = expiresText;
    this.priceText = priceText;
    this.sampleText = sampleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static ItemBookshelfBookGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookshelfBookGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent shape the layout params.
    // Adding the view happens only in the branch below.
    View root = inflater.inflate(com.lanredor.android.R.layout.item_bookshelf_book_grid, parent, false);
    // Attaching needs a non-null parent; a null one throws from addView before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookshelfBookGridBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the first missing view.
    int id;
    missingId: {
      // findViewById searches only rootView and its descendants, so the shared ids iv_cover,
      // tv_author and tv_title resolve to this card's views alone.
      id = R.id.iv_cover;
      ImageView coverImage = (ImageView) rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      // Ids are checked in the order cover, more, save_alt, author, expires, price, sample, title.
      // If a card lacks both iv_more and tv_price, only iv_more is reported.
      id = com.lanredor.android.R.id.iv_more;
      ImageView moreImage = (ImageView) rootView.findViewById(id);
      if (moreImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_save_alt;
      ImageView saveAltImage = (ImageView) rootView.findViewById(id);
      if (saveAltImage == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView authorText = (TextView) rootView.findViewById(id);
      if (authorText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_expires;
      // Each child is cast to its declared type. A view with the right id but a different class
      // throws ClassCastException rather than being treated as missing.
      TextView expiresText = (TextView) rootView.findViewById(id);
      if (expiresText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_price;
      TextView priceText = (TextView) rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_sample;
      TextView sampleText = (TextView) rootView.findViewById(id);
      if (sampleText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast runs after every child lookup, so a layout whose root is not a
      // MaterialCardView fails here with ClassCastException.
      return new ItemBookshelfBookGridBinding((MaterialCardView) rootView, coverImage, moreImage,
          saveAltImage, authorText, expiresText, priceText, sampleText, titleText);
    }
    // Runs only after a break, with id set to the lookup that returned null, and turns it into a
    // package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
