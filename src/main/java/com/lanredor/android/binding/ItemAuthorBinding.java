/*
 * Binds the item_author layout: a LinearLayout with a section header TextView and a section name
 * TextView. bind looks up section_header_tv and then section_name_tv inside the given root. The
 * inflate overloads inflate the layout before passing its root to bind, so both routes share the
 * same checks.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ItemAuthorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionHeaderText;

  @NonNull
  public final TextView sectionNameText;

  private ItemAuthorBinding(@NonNull LinearLayout rootView, @NonNull TextView sectionHeaderText,
      @NonNull TextView sectionNameText) {
    this.rootView = rootView;
    this.sectionHeaderText = sectionHeaderText;
    this.sectionNameText = sectionNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuthorBinding bind(@NonNull View rootView) {
    int id;
    // A null from either lookup breaks out with id left on that view's identifier. The code below
    // converts it into a resource name and throws NullPointerException instead of returning a
    // partial binding.
    missingId: {
      id = R.id.section_header_tv;
      TextView sectionHeaderText = rootView.findViewById(id);
      if (sectionHeaderText == null) {
        break missingId;
      }

      id = R.id.section_name_tv;
      TextView sectionNameText = rootView.findViewById(id);
      if (sectionNameText == null) {
        break missingId;
      }

      return new ItemAuthorBinding((LinearLayout) rootView, sectionHeaderText, sectionNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuthorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is used here only for layout parameters. The view joins parent solely through
    // addView, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
