/*
 * Wraps the layout_state_error layout, whose root LinearLayout is also exposed as errorLayout,
 * with no child lookups.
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

public final class LayoutStateErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object that getRoot returns, so changing its visibility shows or hides the whole state
   * view.
   */
  @NonNull
  public final LinearLayout errorLayout;

  private LayoutStateErrorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout errorLayout) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStateErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_state_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStateErrorBinding bind(@NonNull View rootView) {
    // Only a null root is rejected here, with a NullPointerException named rootView. Any
    // LinearLayout root is accepted and becomes both the root and errorLayout, while another root
    // type fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout errorLayout = (LinearLayout) rootView;

    return new LayoutStateErrorBinding((LinearLayout) rootView, errorLayout);
  }
}
