/*
 * Binds the fragment_collections layout, rooted at a RelativeLayout, to a floating action button,
 * an EasyRecyclerView, an EasyRecyclerViewSidebar and a floating section made of a RelativeLayout,
 * an EasyFloatingImageView and a TextView. inflate builds the view tree and passes it to bind.
 * bind looks up the six children by id in a fixed order and throws, naming the first one it cannot
 * find.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.camnter.easyrecyclerview.widget.EasyRecyclerView;
import com.camnter.easyrecyclerviewsidebar.EasyFloatingImageView;
import com.camnter.easyrecyclerviewsidebar.EasyRecyclerViewSidebar;
import com.lanredor.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentCollectionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final EasyRecyclerView recyclerView;

  @NonNull
  public final EasyFloatingImageView floatingImage;

  @NonNull
  public final RelativeLayout floatingLayout;

  @NonNull
  public final TextView floatingText;

  @NonNull
  public final EasyRecyclerViewSidebar sidebar;

  /**
   * Parameters follow the lookup order in bind. The argument list at the call site must keep that
   * order, because the two RelativeLayout-typed slots (root and floatingLayout) would accept each
   * other's value.
   */
  private FragmentCollectionsBinding(@NonNull RelativeLayout root,
      @NonNull FloatingActionButton addButton, @NonNull EasyRecyclerView recyclerView,
      @NonNull EasyFloatingImageView floatingImage, @NonNull RelativeLayout floatingLayout,
      @NonNull TextView floatingText, @NonNull EasyRecyclerViewSidebar sidebar) {
    this.root = root;
    this.addButton = addButton;
    this.recyclerView = recyclerView;
    this.floatingImage = floatingImage;
    this.floatingLayout = floatingLayout;
    this.floatingText = floatingText;
    this.sidebar = sidebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is handled by the branch below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_collections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the first missing view.
    int id;
    missingId: {
      // Lookups run fab_add, recyclerView, the three section_floating ids, then section_sidebar.
      // If a layout lacks both fab_add and section_sidebar, only fab_add appears in the message.
      id = R.id.fab_add;
      FloatingActionButton addButton = (FloatingActionButton) rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.recyclerView;
      // The cast to the library's EasyRecyclerView throws ClassCastException if the recyclerView
      // id belongs to another view class, bypassing the missing-view message.
      EasyRecyclerView recyclerView = (EasyRecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.section_floating_iv;
      EasyFloatingImageView floatingImage = (EasyFloatingImageView) rootView.findViewById(id);
      if (floatingImage == null) {
        break missingId;
      }

      id = R.id.section_floating_rl;
      RelativeLayout floatingLayout = (RelativeLayout) rootView.findViewById(id);
      if (floatingLayout == null) {
        break missingId;
      }

      id = R.id.section_floating_tv;
      TextView floatingText = (TextView) rootView.findViewById(id);
      if (floatingText == null) {
        break missingId;
      }

      id = R.id.section_sidebar;
      // The sidebar is the last lookup, so a missing sidebar is reported only after all five other
      // children were found.
      EasyRecyclerViewSidebar sidebar = (EasyRecyclerViewSidebar) rootView.findViewById(id);
      if (sidebar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every child was found, so a wrong root type
      // surfaces as ClassCastException at this point.
      return new FragmentCollectionsBinding((RelativeLayout) rootView, addButton, recyclerView,
          floatingImage, floatingLayout, floatingText, sidebar);
    }
    // id still holds the lookup that returned null; getResourceName turns it into a
    // package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
