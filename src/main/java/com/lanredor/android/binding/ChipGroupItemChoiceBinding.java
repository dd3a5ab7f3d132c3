/*
 * Wraps the chip_group_item_choice layout, whose only view is a single Chip, so the binding has no
 * child fields and getRoot returns that chip. inflate produces the view and passes it to bind,
 * which only checks and casts it.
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

public final class ChipGroupItemChoiceBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private ChipGroupItemChoiceBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipGroupItemChoiceBinding bind(@NonNull View rootView) {
    // A null root fails at once with a message naming the parameter; a non-null root that is not a
    // Chip fails at the cast instead.
    if (rootView == null) throw new NullPointerException("rootView");
    return new ChipGroupItemChoiceBinding((Chip) rootView);
  }

  @NonNull
  public static ChipGroupItemChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipGroupItemChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chip_group_item_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
