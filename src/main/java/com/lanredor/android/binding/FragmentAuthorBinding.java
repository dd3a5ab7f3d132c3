/*
 * Binds the fragment_author layout: a RelativeLayout root holding a list view, a sidebar, and a
 * floating section made of an image, its RelativeLayout container and a text. Inflation and
 * binding follow one path, inflate then bind, and bind resolves the five children by ID in a fixed
 * order before building the holder. Any child absent from the layout stops binding with a
 * NullPointerException naming that ID.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camnter.easyrecyclerview.widget.EasyRecyclerView;
import com.camnter.easyrecyclerviewsidebar.EasyFloatingImageView;
import com.camnter.easyrecyclerviewsidebar.EasyRecyclerViewSidebar;
import androidx.viewbinding.ViewBinding;
import com.lanredor.android.R;

public final class FragmentAuthorBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final RelativeLayout rootView;

  /**
   * List view of the library's EasyRecyclerView class, found under the recyclerView ID that the
   * account-manage and book bindings also look up.
   */
  @androidx.annotation.NonNull
  public final EasyRecyclerView recyclerView;

  /**
   * Floating section image, resolved under section_floating_iv; bind requires it as the second
   * child.
   */
  @androidx.annotation.NonNull
  public final EasyFloatingImageView floatingImage;

  @androidx.annotation.NonNull
  public final RelativeLayout floatingLayout;

  @androidx.annotation.NonNull
  public final TextView floatingText;

  /**
   * Sidebar view resolved last, so its absence is reported only when the other four are present.
   */
  @androidx.annotation.NonNull
  public final EasyRecyclerViewSidebar sidebar;

  private FragmentAuthorBinding(@androidx.annotation.NonNull RelativeLayout rootView,
      @androidx.annotation.NonNull EasyRecyclerView recyclerView,
      @androidx.annotation.NonNull EasyFloatingImageView floatingImage,
      @androidx.annotation.NonNull RelativeLayout floatingLayout,
      @androidx.annotation.NonNull TextView floatingText,
      @androidx.annotation.NonNull EasyRecyclerViewSidebar sidebar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.floatingImage = floatingImage;
    this.floatingLayout = floatingLayout;
    this.floatingText = floatingText;
    this.sidebar = sidebar;
  }

  @Override
  @androidx.annotation.NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static FragmentAuthorBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the caller adds the returned root to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static FragmentAuthorBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent only supplies layout params, and addView below attaches
    // when asked, which requires parent to be non-null.
    View root = inflater.inflate(com.lanredor.android.R.layout.fragment_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static FragmentAuthorBinding bind(@androidx.annotation.NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.recyclerView;
      EasyRecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.section_floating_iv;
      EasyFloatingImageView floatingImage = rootView.findViewById(id);
      if (floatingImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.section_floating_rl;
      RelativeLayout floatingLayout = rootView.findViewById(id);
      if (floatingLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.section_floating_tv;
      TextView floatingText = rootView.findViewById(id);
      if (floatingText == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means all five children were found.
      id = com.lanredor.android.R.id.section_sidebar;
      EasyRecyclerViewSidebar sidebar = rootView.findViewById(id);
      if (sidebar == null) {
        break missingId;
      }

      return new FragmentAuthorBinding((RelativeLayout) rootView, recyclerView, floatingImage,
          floatingLayout, floatingText, sidebar);
    }
    // Builds the message from the resource name of whichever ID the break left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
