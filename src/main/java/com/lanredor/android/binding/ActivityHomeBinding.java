/*
 * Holds the home screen's views: inflate builds the activity_home layout, optionally adds it to a
 * parent, and passes the new root to bind, which finds the RecyclerView and wraps both in an
 * immutable binding. bind also accepts a root inflated elsewhere, provided it is a
 * ConstraintLayout.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The id comes from com.lanredor.android.R, while the layout inflated below comes from
   * com.lanredor.android.R. A missing view throws NullPointerException naming the id.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = view.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root of any other type fails here with ClassCastException, after the RecyclerView lookup
      // has already succeeded.
      return new ActivityHomeBinding((ConstraintLayout) view, recyclerView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets parent supply layout params without attaching; the add happens
    // separately, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(com.lanredor.android.R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
