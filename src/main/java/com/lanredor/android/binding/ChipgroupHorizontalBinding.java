/*
 * Gives typed access to the chipgroup_horizontal layout: a LinearLayout root carrying a title
 * TextView and a ChipGroup. Both inflate overloads end in bind, which looks up the ChipGroup first
 * and the title second. bind builds the binding only when both are found.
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

public final class ChipgroupHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final TextView titleText;

  private ChipgroupHorizontalBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup chipGroup,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipgroupHorizontalBinding bind(@NonNull View rootView) {
    int id;
    // On the first lookup that returns null, control leaves this block with id pointing at the
    // missing view. The thrown message therefore identifies chipgroup or tv_title rather than
    // giving a generic failure.
    missingId: {
      id = R.id.chipgroup;
      ChipGroup chipGroup = rootView.findViewById(id);
      if (chipGroup == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new ChipgroupHorizontalBinding((LinearLayout) rootView, chipGroup, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChipgroupHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipgroupHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout parameters without adding the
    // view. Adding, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.chipgroup_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
