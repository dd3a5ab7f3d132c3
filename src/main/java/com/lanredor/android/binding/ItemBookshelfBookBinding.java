/*
 * Binds the card layout R.layout.item_bookshelf_book: inflate builds it and bind finds its six
 * child views by ID. If any lookup fails, bind throws a NullPointerException naming the first
 * absent ID. The root must be a MaterialCardView, which getRoot returns, and the instance keeps
 * only the references it was given.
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

import com.lanredor.android.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;

public final class ItemBookshelfBookBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ChipGroup chipGroupCollection;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView titleText;

  /**
   * Private; bind calls it only after all six lookups are non-null.
   */
  private ItemBookshelfBookBinding(@NonNull MaterialCardView rootView,
      @NonNull ChipGroup chipGroupCollection, @NonNull ImageView coverImage,
      @NonNull ImageView moreImage, @NonNull TextView progressText, @NonNull TextView authorText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.chipGroupCollection = chipGroupCollection;
    this.coverImage = coverImage;
    this.moreImage = moreImage;
    this.progressText = progressText;
    this.authorText = authorText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookshelfBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookshelfBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, it supplies layout params for the card. Attaching it is left to the
    // attachToParent check, so the card root is what reaches bind.
    View root = inflater.inflate(R.layout.item_bookshelf_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookshelfBookBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its resource name.
    int id;
    // Each missing view breaks to the throw, with id naming it. For example, if
    // chipgroup_collection is found but iv_cover is not, id is R.id.iv_cover and the message names
    // iv_cover.
    missingId: {
      id = R.id.chipgroup_collection;
      ChipGroup chipGroupCollection = rootView.findViewById(id);
      if (chipGroupCollection == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_cover;
      ImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView moreImage = rootView.findViewById(id);
      if (moreImage == null) {
        break missingId;
      }

      id = R.id.progress;
      // The view under the ID progress is cast to TextView on assignment, so it must be a TextView
      // or a subclass.
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_author;
      TextView authorText = rootView.findViewById(id);
      if (authorText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView throws ClassCastException here, after every lookup
      // has passed.
      return new ItemBookshelfBookBinding((MaterialCardView) rootView, chipGroupCollection,
          coverImage, moreImage, progressText, authorText, titleText);
    }
    // getResourceName turns the failed ID into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
