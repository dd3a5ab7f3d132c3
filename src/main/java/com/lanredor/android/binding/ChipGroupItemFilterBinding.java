/*
 * Wraps the chip_group_item_filter layout, which consists of one Chip acting as its root. There
 * are no children to look up, so getRoot is the only accessor.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.chip.Chip;

public final class ChipGroupItemFilterBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private ChipGroupItemFilterBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipGroupItemFilterBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly before the cast. A view of any type other than Chip
    // throws ClassCastException when it is cast for the constructor.
    if (rootView == null) throw new NullPointerException("rootView");
    return new ChipGroupItemFilterBinding((Chip) rootView);
  }

  @NonNull
  public static ChipGroupItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipGroupItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the root is added to it by
    // addView after inflation.
    View root = inflater.inflate(R.layout.chip_group_item_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
