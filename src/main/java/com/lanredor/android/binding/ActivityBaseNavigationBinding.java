/*
 * Binds the activity_base_navigation layout, a ConstraintLayout root with one FrameLayout child
 * found under the contentLayout id. Callers either inflate the layout, which then passes the new
 * view to bind, or call bind on a view they already have. Both paths return the same holder or
 * throw when the FrameLayout is absent.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ActivityBaseNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FrameLayout contentLayout;

  private ActivityBaseNavigationBinding(@NonNull ConstraintLayout root,
      @NonNull FrameLayout contentLayout) {
    this.root = root;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityBaseNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToParent is false lets the parent supply layout params
    // without adding the view. The add below happens only on request, so parent must be non-null
    // in that case.
    View root = inflater.inflate(com.lanredor.android.R.layout.activity_base_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseNavigationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the first missing view.
    int id;
    missingId: {
      id = R.id.contentLayout;
      FrameLayout contentLayout = (FrameLayout) rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root is cast only after the child lookup succeeds, so a root that is not a
      // ConstraintLayout throws ClassCastException here rather than the missing-view exception.
      return new ActivityBaseNavigationBinding((ConstraintLayout) rootView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
