/*
 * Binds the item_book_for_link_metadata layout, a LinearLayout holding a title text and a
 * FlexboxLayout, so callers get both views typed without repeated lookups. The inflate overloads
 * build the tree and pass it to bind, which checks both children before returning a holder.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.flexbox.FlexboxLayout;

public final class ItemBookForLinkMetadataBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final LinearLayout rootView;

  /**
   * Flexbox container found under the linklayout ID; bind checks it before the title.
   */
  @androidx.annotation.NonNull
  public final FlexboxLayout linkLayout;

  @androidx.annotation.NonNull
  public final TextView title;

  private ItemBookForLinkMetadataBinding(@androidx.annotation.NonNull LinearLayout rootView,
      @androidx.annotation.NonNull FlexboxLayout linkLayout, @androidx.annotation.NonNull TextView title) {
    this.rootView = rootView;
    this.linkLayout = linkLayout;
    this.title = title;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ItemBookForLinkMetadataBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ItemBookForLinkMetadataBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent supplies layout params only; attachment happens below on
    // request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_book_for_link_metadata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ItemBookForLinkMetadataBinding bind(@androidx.annotation.NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.linklayout;
      FlexboxLayout linkLayout = rootView.findViewById(id);
      if (linkLayout == null) {
        break missingId;
      }

      // tv_title is also the ID that ItemBookMetadataBinding and the account detail binding look
      // up, each within its own inflated tree.
      id = com.lanredor.android.R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ItemBookForLinkMetadataBinding((LinearLayout) rootView, linkLayout, title);
    }
    // id holds linklayout or tv_title here, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
