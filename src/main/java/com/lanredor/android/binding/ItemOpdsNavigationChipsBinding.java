/*
 * Provides a typed handle on the item_opds_navigation_chips layout, a LinearLayout wrapping a
 * ChipGroup. Callers either inflate it through one of the overloads, both of which call bind, or
 * call bind on an existing root. bind finds the ChipGroup by id and, if it is absent, throws an
 * exception naming it.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.chip.ChipGroup;

public final class ItemOpdsNavigationChipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup chipGroup;

  private ItemOpdsNavigationChipsBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup chipGroup) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOpdsNavigationChipsBinding bind(@NonNull View rootView) {
    int id;
    // findViewById searches the root and its descendants, so the ChipGroup may sit at any depth.
    // If it is absent, id still holds R.id.chipgroup for the message.
    missingId: {
      id = R.id.chipgroup;
      ChipGroup chipGroup = rootView.findViewById(id);
      if (chipGroup == null) {
        break missingId;
      }

      return new ItemOpdsNavigationChipsBinding((LinearLayout) rootView, chipGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemOpdsNavigationChipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOpdsNavigationChipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so when attachToParent is false the caller is
    // responsible for adding the returned root.
    View root = inflater.inflate(R.layout.item_opds_navigation_chips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
