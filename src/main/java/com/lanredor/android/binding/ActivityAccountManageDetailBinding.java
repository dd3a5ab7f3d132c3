/*
 * Wraps the activity_account_manage_detail layout in a holder of seven typed child views: an icon,
 * two separator views, the bookshelf and disconnect rows, and the remove and title texts. Both
 * inflate overloads go through bind, which looks each child up by ID in a fixed order and builds
 * the holder only when all are found. The fields are final, so a holder keeps the views it was
 * bound with for its lifetime.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ActivityAccountManageDetailBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind casts the view it receives to
   * LinearLayout, so any other root type fails there.
   */
  @androidx.annotation.NonNull
  private final LinearLayout rootView;

  @androidx.annotation.NonNull
  public final ImageView icon;

  /**
   * Separator views are typed only as View, so any widget class under these IDs is accepted.
   */
  @androidx.annotation.NonNull
  public final View bookshelfLine;

  @androidx.annotation.NonNull
  public final View disconnectLine;

  @androidx.annotation.NonNull
  public final LinearLayout bookshelfLayout;

  @androidx.annotation.NonNull
  public final LinearLayout disconnectLayout;

  @androidx.annotation.NonNull
  public final TextView removeText;

  @androidx.annotation.NonNull
  public final TextView titleText;

  private ActivityAccountManageDetailBinding(@androidx.annotation.NonNull LinearLayout rootView,
      @androidx.annotation.NonNull ImageView icon, @androidx.annotation.NonNull View bookshelfLine,
      @androidx.annotation.NonNull View disconnectLine, @androidx.annotation.NonNull LinearLayout bookshelfLayout,
      @androidx.annotation.NonNull LinearLayout disconnectLayout, @androidx.annotation.NonNull TextView removeText,
      @androidx.annotation.NonNull TextView titleText) {
    this.rootView = rootView;
    this.icon = icon;
    this.bookshelfLine = bookshelfLine;
    this.disconnectLine = disconnectLine;
    this.bookshelfLayout = bookshelfLayout;
    this.disconnectLayout = disconnectLayout;
    this.removeText = removeText;
    this.titleText = titleText;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ActivityAccountManageDetailBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityAccountManageDetailBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent, when given, only shapes layout params; addView
    // below attaches the root only on request, and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_account_manage_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ActivityAccountManageDetailBinding bind(@androidx.annotation.NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    // The labeled block ends early on the first null lookup, and id then still holds that child's
    // ID for the message below.
    missingId: {
      id = R.id.iv_icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.line_bookshelf;
      View bookshelfLine = rootView.findViewById(id);
      if (bookshelfLine == null) {
        break missingId;
      }

      // Checks run in declaration order and stop at the first miss: if both line_disconnect and
      // tv_title are absent, the message names line_disconnect only.
      id = com.lanredor.android.R.id.line_disconnect;
      View disconnectLine = rootView.findViewById(id);
      if (disconnectLine == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.ll_bookshelf;
      LinearLayout bookshelfLayout = rootView.findViewById(id);
      if (bookshelfLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.ll_disconnect;
      LinearLayout disconnectLayout = rootView.findViewById(id);
      if (disconnectLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_remove;
      TextView removeText = rootView.findViewById(id);
      if (removeText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new ActivityAccountManageDetailBinding((LinearLayout) rootView, icon, bookshelfLine,
          disconnectLine, bookshelfLayout, disconnectLayout, removeText, titleText);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
