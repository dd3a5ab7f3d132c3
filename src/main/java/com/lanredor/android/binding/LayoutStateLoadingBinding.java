/*
 * Binds the layout_state_loading layout, whose RelativeLayout root is exposed both as the root and
 * as container, alongside a ProgressBar found by id. bind looks up img_progress and, if it is
 * absent, throws a NullPointerException naming that id.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class LayoutStateLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar imgProgress;

  /**
   * Not looked up by id. bind casts the root into this field, so container and getRoot return the
   * same object.
   */
  @NonNull
  public final RelativeLayout container;

  private LayoutStateLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar imgProgress, @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.imgProgress = imgProgress;
    this.container = container;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStateLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_state_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStateLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_progress;
      ProgressBar imgProgress = rootView.findViewById(id);
      if (imgProgress == null) {
        break missingId;
      }

      // This cast happens only after the progress bar was found. A root that is not a
      // RelativeLayout fails here with ClassCastException instead of the missing-view exception.
      RelativeLayout container = (RelativeLayout) rootView;

      return new LayoutStateLoadingBinding((RelativeLayout) rootView, imgProgress, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
