/*
 * Wraps the catalog sign-in layout for view binding: inflate builds the view tree and passes its
 * root to bind, which requires both the container and the toolbar, keeps only the toolbar and
 * casts the root to LinearLayout.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

/**
 * Binds R.layout.catalog_authentication_activity: a toolbar above the container that holds the
 * sign-in fragment.
 */
public final class CatalogAuthenticationActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private CatalogAuthenticationActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogAuthenticationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogAuthenticationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added below, so a given parent still shapes the root's layout params;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.catalog_authentication_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogAuthenticationActivityBinding bind(@NonNull View rootView) {
    // id always holds the view being checked, so a break leaves it naming the first one missing;
    // for example, a layout with a toolbar but no container reports container.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new CatalogAuthenticationActivityBinding((LinearLayout) rootView, toolbar);
    }
    // getResourceName gives the package:type/entry form, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
