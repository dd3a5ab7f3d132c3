/*
 * Wraps the item_chip_subject layout, whose root is a Material Chip: inflate builds it detached
 * and adds it to parent on request, and bind casts the root and keeps it in both rootView and
 * chipSubject, so both fields and getRoot return one object.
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

public final class ItemChipSubjectBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  @NonNull
  public final Chip chipSubject;

  private ItemChipSubjectBinding(@NonNull Chip rootView, @NonNull Chip chipSubject) {
    this.rootView = rootView;
    this.chipSubject = chipSubject;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChipSubjectBinding bind(@NonNull View view) {
    // Casting null would succeed, so this check is what stops a binding with null fields from
    // being built; the exception message is rootView.
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Chip throws ClassCastException here.
    Chip chipSubject = (Chip) view;
    return new ItemChipSubjectBinding((Chip) view, chipSubject);
  }

  @NonNull
  public static ItemChipSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chip_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
