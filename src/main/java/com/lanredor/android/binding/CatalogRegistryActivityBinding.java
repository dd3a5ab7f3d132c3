/*
 * Binds the catalog_registry_activity screen: a ConstraintLayout root holding a catalog
 * RecyclerView, a progress bar, a toolbar and its AppBarLayout. inflate creates the tree and
 * delegates to bind, which resolves the four children in a fixed order and stops at the first
 * missing one. A binding object is only built once all four are found, so its fields can be used
 * without null checks, and getRoot returns the same view bind received.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.appbar.AppBarLayout;

public final class CatalogRegistryActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView catalogsList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private CatalogRegistryActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView catalogsList, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.catalogsList = catalogsList;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogRegistryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogRegistryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards makes the returned view the
    // inflated layout itself rather than the parent, which is the view bind needs to search.
    View root = inflater.inflate(R.layout.catalog_registry_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogRegistryActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are absent the exception reports the
      // earliest one; with both catalogs_list and toolbar missing, catalogs_list is named.
      id = R.id.catalogs_list;
      RecyclerView catalogsList = rootView.findViewById(id);
      if (catalogsList == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // com.lanredor.android.R is the same class as the imported R, so the full name changes
      // nothing.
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

      return new CatalogRegistryActivityBinding((ConstraintLayout) rootView, catalogsList,
          progressBar, toolbar, toolbarLayout);
    }
    // getResourceName turns the integer id back into a readable package:id/entry name for the
    // message; an id the resources do not know would make it throw Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
