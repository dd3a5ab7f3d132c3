/*
 * Wraps the item_chip layout, whose root is a single Chip, so the binding has no children to look
 * up. Both inflate overloads inflate the layout and then call bind, and bind casts the root to
 * Chip and stores it as both rootView and chip.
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

public final class ItemChipBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  @NonNull
  public final Chip chip;

  private ItemChipBinding(@NonNull final Chip rootView, @NonNull final Chip chip) {
    this.rootView = rootView;
    this.chip = chip;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChipBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // A true attachToParent adds the view to the given parent, which must then be non-null.
    final View root = inflater.inflate(R.layout.item_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChipBinding bind(@NonNull final View rootView) {
    // Needed because no child lookup dereferences the view. Casting null succeeds in Java, so
    // without this check a null root would yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final Chip chip = (Chip) rootView;

    // chip and rootView receive the same object.
    return new ItemChipBinding((Chip) rootView, chip);
  }
}
