/*
 * Wraps the bottom drawer sheet: inflate builds bottom_sheet_dialog_bottom_drawer with
 * attachToRoot false, optionally adds the root to parent, then bind finds the NavigationView and
 * stores it beside the root. No other state is kept, so one binding maps to exactly one inflated
 * tree.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.lanredor.android.R;

public final class BottomSheetBottomDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NavigationView navView;

  private BottomSheetBottomDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.navView = navView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The id comes from com.lanredor.android.R, while the layout inflated below comes from
   * com.lanredor.android.R. A missing view throws NullPointerException naming the id.
   */
  @NonNull
  public static BottomSheetBottomDrawerBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.nav_view;
      NavigationView navView = view.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      // The passed view must be a LinearLayout; a different root type throws ClassCastException
      // here, after navView was found.
      return new BottomSheetBottomDrawerBinding((LinearLayout) view, navView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BottomSheetBottomDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false builds the drawer root detached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBottomDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_bottom_drawer, parent, false);
    // Adding here instead of during inflate keeps the returned root the sheet view itself;
    // attachToParent true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
