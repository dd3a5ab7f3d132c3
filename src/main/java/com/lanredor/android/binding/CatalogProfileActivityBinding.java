/*
 * Binds the catalog profile screen: a ConstraintLayout root with a toolbar and app bar, a content
 * LinearLayout, a progress bar and six TextViews. bind checks ten ids one after another inside a
 * labeled block, and each check sets id before its lookup. When a view is absent, that id is
 * reported and no later id is tried. Only when all ten are found does bind call the constructor,
 * with the views in the same order as the fields. inflate delegates to bind after inflating the
 * layout.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.appbar.AppBarLayout;

public final class CatalogProfileActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView tvDisconnect;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvHolds;

  @NonNull
  public final TextView tvLoans;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRemove;

  /**
   * Parameter order must match the argument order in bind. All parameters from tvDisconnect on are
   * TextViews, so swapping two of them would still compile but bind the wrong views.
   */
  private CatalogProfileActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llContent, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView tvDisconnect,
      @NonNull TextView tvEmail, @NonNull TextView tvHolds, @NonNull TextView tvLoans,
      @NonNull TextView tvName, @NonNull TextView tvRemove) {
    this.rootView = rootView;
    this.llContent = llContent;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.tvDisconnect = tvDisconnect;
    this.tvEmail = tvEmail;
    this.tvHolds = tvHolds;
    this.tvLoans = tvLoans;
    this.tvName = tvName;
    this.tvRemove = tvRemove;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogProfileActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // findViewById later searches the whole inflated tree, so these views may sit at any depth
    // under the root.
    View root = inflater.inflate(R.layout.catalog_profile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogProfileActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The order of lookups decides which id is reported. With both ll_content and tv_name missing,
    // the message names ll_content, because the first null breaks out before tv_name is looked up.
    missingId: {
      id = R.id.ll_content;
      LinearLayout llContent = rootView.findViewById(id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The fully qualified R here is the same class as the imported R, so these ids are the same
      // as unqualified ones.
      id = com.lanredor.android.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      AppBarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_disconnect;
      TextView tvDisconnect = rootView.findViewById(id);
      if (tvDisconnect == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_email;
      TextView tvEmail = rootView.findViewById(id);
      if (tvEmail == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_holds;
      TextView tvHolds = rootView.findViewById(id);
      if (tvHolds == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_loans;
      TextView tvLoans = rootView.findViewById(id);
      if (tvLoans == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_remove;
      TextView tvRemove = rootView.findViewById(id);
      if (tvRemove == null) {
        break missingId;
      }

      // Casting to ConstraintLayout requires that the tree's root, not one of its children, is
      // passed to bind.
      return new CatalogProfileActivityBinding((ConstraintLayout) rootView, llContent, progressBar,
          toolbar, toolbarLayout, tvDisconnect, tvEmail, tvHolds, tvLoans, tvName, tvRemove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
