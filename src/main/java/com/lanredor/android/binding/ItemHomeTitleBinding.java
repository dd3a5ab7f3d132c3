/*
 * Binds the home title item: a LinearLayout root that also serves as flTitle and holds a more
 * button plus title and subtitle TextViews. bind looks up btn_more, tv_subTitle and tv_title in
 * that order and throws a NullPointerException naming the first one that is absent. flTitle is not
 * looked up; it is the root cast to LinearLayout.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ItemHomeTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnMore;

  /**
   * This is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout flTitle;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ItemHomeTitleBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnMore,
      @NonNull LinearLayout flTitle, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.flTitle = flTitle;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeTitleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_more;
      ImageView btnMore = rootView.findViewById(id);
      if (btnMore == null) {
        break missingId;
      }

      // flTitle comes from casting the root rather than from findViewById, so it needs no id
      // check. The cast runs only after btn_more was found.
      LinearLayout rootView0 = (LinearLayout) rootView;

      // The id is spelled tv_subTitle with a capital T, while the field is tvSubtitle.
      id = R.id.tv_subTitle;
      TextView tvSubtitle = rootView.findViewById(id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once as flTitle.
      return new ItemHomeTitleBinding((LinearLayout) rootView, btnMore, rootView0, tvSubtitle,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
