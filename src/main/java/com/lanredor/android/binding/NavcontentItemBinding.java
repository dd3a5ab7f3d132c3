/*
 * Binds the navcontent_item layout, a LinearLayout holding an indentation image and a navigation
 * text. The inflate overloads build the tree and call bind, which finds both children by ID and
 * returns an immutable holder, or throws a NullPointerException naming the first ID it could not
 * find.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class NavcontentItemBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final LinearLayout rootView;

  /**
   * Indentation image under the indentation ID; bind looks it up before the text.
   */
  @androidx.annotation.NonNull
  public final ImageView indentation;

  @androidx.annotation.NonNull
  public final TextView navigationText;

  private NavcontentItemBinding(@androidx.annotation.NonNull LinearLayout rootView,
      @androidx.annotation.NonNull ImageView indentation, @androidx.annotation.NonNull TextView navigationText) {
    this.rootView = rootView;
    this.indentation = indentation;
    this.navigationText = navigationText;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static NavcontentItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static NavcontentItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; when attachToParent is true the root is added below, which needs
    // parent to be non-null.
    View root = inflater.inflate(com.lanredor.android.R.layout.navcontent_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static NavcontentItemBinding bind(@androidx.annotation.NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.indentation;
      ImageView indentation = rootView.findViewById(id);
      if (indentation == null) {
        break missingId;
      }

      // Reached only when the indentation image exists, so a miss here is reported as
      // navigation_textView.
      id = R.id.navigation_textView;
      TextView navigationText = rootView.findViewById(id);
      if (navigationText == null) {
        break missingId;
      }

      return new NavcontentItemBinding((LinearLayout) rootView, indentation, navigationText);
    }
    // Converts the failing numeric ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
