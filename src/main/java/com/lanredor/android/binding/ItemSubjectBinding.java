/*
 * Gives typed access to the item_subject layout, a LinearLayout containing a section header
 * TextView and a section name TextView. Views come from bind, which requires both children.
 * Callers reach bind either directly with an existing root or through the inflate overloads, which
 * inflate the layout first.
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

public final class ItemSubjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionHeaderText;

  @NonNull
  public final TextView sectionNameText;

  private ItemSubjectBinding(@NonNull LinearLayout rootView, @NonNull TextView sectionHeaderText,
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
  public static ItemSubjectBinding bind(@NonNull View rootView) {
    int id;
    // If section_header_tv is missing, the block exits before section_name_tv is searched. id then
    // still holds the header's identifier for the exception message built below.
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

      // Construction happens only after both lookups succeed. Casting the root to LinearLayout
      // throws ClassCastException for any other root type.
      return new ItemSubjectBinding((LinearLayout) rootView, sectionHeaderText, sectionNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
