/*
 * Binds the chipgroup_opds_book layout, a LinearLayout root holding a Material ChipGroup and a
 * title TextView. inflate produces the root and defers to bind, which fails with a
 * NullPointerException naming the first of the two ids it cannot find.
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
import com.google.android.material.chip.ChipGroup;

public final class ChipgroupOpdsBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under R.id.chipgroup. No chips are added here, so the group starts with whatever the
   * layout itself declares.
   */
  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final TextView tvTitle;

  private ChipgroupOpdsBookBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup chipGroup,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipgroupOpdsBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipgroupOpdsBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chipgroup_opds_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChipgroupOpdsBookBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides the error message: chipgroup is checked first, so a layout lacking
    // both views reports chipgroup and tv_title is never searched.
    missingId: {
      id = R.id.chipgroup;
      ChipGroup chipGroup = rootView.findViewById(id);
      if (chipGroup == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ChipgroupOpdsBookBinding((LinearLayout) rootView, chipGroup, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
