/*
 * Wraps the layout_state_empty layout, whose root is a RelativeLayout. No child lookup takes
 * place: bind checks the root for null and uses that same RelativeLayout for both rootView and
 * contentLayout. The inflate overloads reach bind after inflating.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class LayoutStateEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  private LayoutStateEmptyBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateEmptyBinding bind(@NonNull View rootView) {
    if (rootView == null) throw new NullPointerException("rootView");
    // contentLayout is the root itself, not a child, so getRoot and contentLayout return the same
    // object. A root that is not a RelativeLayout fails at this cast.
    RelativeLayout contentLayout = (RelativeLayout) rootView;
    return new LayoutStateEmptyBinding((RelativeLayout) rootView, contentLayout);
  }

  @NonNull
  public static LayoutStateEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStateEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_state_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
