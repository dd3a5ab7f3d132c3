/*
 * Binds the item_page_load_state layout, a LinearLayout holding a retry Button and a ProgressBar,
 * into typed fields. bind resolves btn_retry first and progressBar second, throwing on the first
 * one that is missing. The two inflate overloads inflate the layout and delegate to bind.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ItemPageLoadStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final ProgressBar progressBar;

  private ItemPageLoadStateBinding(@NonNull LinearLayout rootView, @NonNull Button retryButton,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.retryButton = retryButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPageLoadStateBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order matters only for the error message. If both views are missing, the
    // exception names btn_retry, because the block exits at the first null.
    missingId: {
      id = R.id.btn_retry;
      Button retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new ItemPageLoadStateBinding((LinearLayout) rootView, retryButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemPageLoadStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPageLoadStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root the parent's layout parameters. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_page_load_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
