/*
 * Binds the opds_book_filter layout, a MaterialCardView root wrapping one LinearLayout, through
 * inflate and bind.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.card.MaterialCardView;
import androidx.viewbinding.ViewBinding;
import com.lanredor.android.R;

public final class OpdsBookFilterBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final MaterialCardView rootView;

  /**
   * LinearLayout found under the ll_rootView ID; it is a descendant of the card returned by
   * getRoot, not the root itself.
   */
  @androidx.annotation.NonNull
  public final LinearLayout innerLayout;

  private OpdsBookFilterBinding(@androidx.annotation.NonNull MaterialCardView rootView,
      @androidx.annotation.NonNull LinearLayout innerLayout) {
    this.rootView = rootView;
    this.innerLayout = innerLayout;
  }

  @Override
  @androidx.annotation.NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static OpdsBookFilterBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static OpdsBookFilterBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below attaches only on request, and that case requires
    // a non-null parent.
    View root = inflater.inflate(com.lanredor.android.R.layout.opds_book_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static OpdsBookFilterBinding bind(@androidx.annotation.NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Only lookup: a miss leaves the block with id set to ll_rootView.
      id = R.id.ll_rootView;
      LinearLayout innerLayout = rootView.findViewById(id);
      if (innerLayout == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws ClassCastException.
      return new OpdsBookFilterBinding((MaterialCardView) rootView, innerLayout);
    }
    // Builds the exception text from the resource name of ll_rootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
