/*
 * Wraps a single-view layout whose root is itself the chip icon TextView: inflate creates
 * item_chip_icon, and bind casts that root and stores it twice, as rootView and as chipIcon. There
 * are no child lookups, so the missing-id path used by the other bindings does not exist here.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ItemChipIconBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView chipIcon;

  private ItemChipIconBinding(@NonNull TextView rootView, @NonNull TextView chipIcon) {
    this.rootView = rootView;
    this.chipIcon = chipIcon;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChipIconBinding bind(@NonNull View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    // No findViewById: the root is the bound view, so a root that is not a TextView throws
    // ClassCastException instead of a missing-view error.
    TextView chipIcon = (TextView) view;
    return new ItemChipIconBinding((TextView) view, chipIcon);
  }

  @NonNull
  public static ItemChipIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chip_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
