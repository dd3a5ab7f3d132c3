/*
 * Wraps the fragment_home layout, a LinearLayout root holding an app bar section, a RecyclerView
 * and a SwipeRefreshLayout. Both inflate overloads inflate the layout and then call bind. bind
 * resolves each child by ID, throws on the first one missing, and turns the app bar's view into a
 * nested BaseAppBarBinding, so callers reach the bar's own views through baseAppBar. No view in
 * the tree is reached without a prior null check in this class.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding built from the app bar's root view, not a single view.
   */
  @NonNull
  public final BaseAppBarBinding baseAppBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentHomeBinding(@NonNull final LinearLayout rootView,
      @NonNull final BaseAppBarBinding baseAppBar, @NonNull final RecyclerView recyclerView,
      @NonNull final SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.baseAppBar = baseAppBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull final LayoutInflater inflater) {
    // The root stays detached and without parent layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Giving the parent with attachToRoot false yields suitable layout params without attaching. A
    // true attachToParent then adds the view and needs a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull final View rootView) {
    int baseAppBar;
    baseAppBar = R.id.baseAppBar;
    View baseAppBar1;
    // Fetched as a plain View with no cast, because the typed access comes from the nested binding
    // built next.
    baseAppBar1 = rootView.findViewById(baseAppBar);
    if (baseAppBar1 == null) {
      final String missingId = rootView.getResources().getResourceName(baseAppBar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The found view becomes the root of the nested binding, so the bar's children are looked up
    // under it rather than under this layout's root.
    final BaseAppBarBinding baseAppBar2 = BaseAppBarBinding.bind(baseAppBar1);

    int recyclerView;
    recyclerView = com.lanredor.android.R.id.recyclerView;
    RecyclerView recyclerView1;
    recyclerView1 = ((RecyclerView) (rootView.findViewById(recyclerView)));
    // The message names the missing ID by resource name. The app bar was checked first, so its
    // absence would have been reported instead.
    if (recyclerView1 == null) {
      final String missingId = rootView.getResources().getResourceName(recyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int swipeRefresh;
    swipeRefresh = R.id.swiperefresh;
    SwipeRefreshLayout swipeRefresh1;
    swipeRefresh1 = ((SwipeRefreshLayout) (rootView.findViewById(swipeRefresh)));
    if (swipeRefresh1 == null) {
      final String missingId = rootView.getResources().getResourceName(swipeRefresh);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast throws ClassCastException if fragment_home's root is not a LinearLayout.
    return new FragmentHomeBinding((LinearLayout) rootView, baseAppBar2, recyclerView1,
        swipeRefresh1);
  }
}
