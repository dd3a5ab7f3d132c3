/*
 * Binds the outline screen built on R.layout.activity_outline_container: a ConstraintLayout
 * holding a TabHost, with four LinearLayout tabs and four ListViews. The TabHost's tab strip and
 * content frame are found under framework ids. inflate loads the layout and calls bind, which
 * resolves all eleven views in order and throws a NullPointerException naming the first missing
 * id.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class OutlineContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView bookmarkList;

  @NonNull
  public final LinearLayout bookmarksTab;

  @NonNull
  public final ListView landmarksList;

  @NonNull
  public final LinearLayout landmarksTab;

  @NonNull
  public final ListView pageList;

  @NonNull
  public final LinearLayout pagelistsTab;

  /**
   * Found under android.R.id.tabcontent rather than an app id; TabHost looks up this id for the
   * frame that shows the selected tab's content.
   */
  @NonNull
  public final FrameLayout tabContent;

  @NonNull
  public final TabHost tabHost;

  /**
   * Found under android.R.id.tabs, the framework id TabHost requires for its TabWidget when it is
   * set up.
   */
  @NonNull
  public final TabWidget tabs;

  @NonNull
  public final ListView tocList;

  @NonNull
  public final LinearLayout tocTab;

  /**
   * Called only by bind, with every view already checked non-null; pagelistsTab keeps the spelling
   * of its id pagelists_tab.
   */
  private OutlineContainerBinding(@NonNull ConstraintLayout rootView, @NonNull ListView bookmarkList,
      @NonNull LinearLayout bookmarksTab, @NonNull ListView landmarksList,
      @NonNull LinearLayout landmarksTab, @NonNull ListView pageList,
      @NonNull LinearLayout pagelistsTab, @NonNull FrameLayout tabContent,
      @NonNull TabHost tabHost, @NonNull TabWidget tabs, @NonNull ListView tocList,
      @NonNull LinearLayout tocTab) {
    this.rootView = rootView;
    this.bookmarkList = bookmarkList;
    this.bookmarksTab = bookmarksTab;
    this.landmarksList = landmarksList;
    this.landmarksTab = landmarksTab;
    this.pageList = pageList;
    this.pagelistsTab = pagelistsTab;
    this.tabContent = tabContent;
    this.tabHost = tabHost;
    this.tabs = tabs;
    this.tocList = tocList;
    this.tocTab = tocTab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutlineContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutlineContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated layout is activity_outline_container rather than a name matching this class;
    // parent only supplies layout params and must be non-null when attachToParent is true.
    View root = inflater.inflate(com.lanredor.android.R.layout.activity_outline_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutlineContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break skips the return and reaches the throw with id still holding the failing lookup;
    // getResourceName reports app ids and framework ids alike, the latter with the android package
    // in the name.
    missingId: {
      id = R.id.bookmark_list;
      ListView bookmarkList = rootView.findViewById(id);
      if (bookmarkList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.bookmarks_tab;
      LinearLayout bookmarksTab = rootView.findViewById(id);
      if (bookmarksTab == null) {
        break missingId;
      }

      id = R.id.landmarks_list;
      ListView landmarksList = rootView.findViewById(id);
      if (landmarksList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.landmarks_tab;
      LinearLayout landmarksTab = rootView.findViewById(id);
      if (landmarksTab == null) {
        break missingId;
      }

      id = R.id.page_list;
      ListView pageList = rootView.findViewById(id);
      if (pageList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.pagelists_tab;
      LinearLayout pagelistsTab = rootView.findViewById(id);
      if (pagelistsTab == null) {
        break missingId;
      }

      // Uses android.R.id rather than the app's R, so the layout must declare this view with the
      // framework id for the lookup to succeed.
      id = android.R.id.tabcontent;
      FrameLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tabhost;
      TabHost tabHost = rootView.findViewById(id);
      if (tabHost == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toc_list;
      ListView tocList = rootView.findViewById(id);
      if (tocList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.toc_tab;
      LinearLayout tocTab = rootView.findViewById(id);
      if (tocTab == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eleven lookups pass, so another root
      // type throws ClassCastException.
      return new OutlineContainerBinding((ConstraintLayout) rootView, bookmarkList, bookmarksTab,
          landmarksList, landmarksTab, pageList, pagelistsTab, tabContent, tabHost, tabs, tocList,
          tocTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
