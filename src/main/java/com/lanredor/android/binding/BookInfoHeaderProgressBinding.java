/*
 * Binds the book_info_header_progress layout to a holder with three text views, for creation date,
 * last-read date and progress, plus a LinearLayout found under the progressbar ID. The inflate
 * overloads create the tree and call bind, which resolves the four children by ID and throws for
 * the first one absent.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class BookInfoHeaderProgressBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final LinearLayout rootView;

  @androidx.annotation.NonNull
  public final TextView createDate;

  @androidx.annotation.NonNull
  public final TextView lastReadDate;

  @androidx.annotation.NonNull
  public final TextView progress;

  /**
   * Typed as LinearLayout though looked up under the progressbar ID; a view of another class under
   * that ID fails the assignment in bind with a ClassCastException.
   */
  @androidx.annotation.NonNull
  public final LinearLayout progressBar;

  private BookInfoHeaderProgressBinding(@androidx.annotation.NonNull LinearLayout rootView,
      @androidx.annotation.NonNull TextView createDate, @androidx.annotation.NonNull TextView lastReadDate,
      @androidx.annotation.NonNull TextView progress, @androidx.annotation.NonNull LinearLayout progressBar) {
    this.rootView = rootView;
    this.createDate = createDate;
    this.lastReadDate = lastReadDate;
    this.progress = progress;
    this.progressBar = progressBar;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static BookInfoHeaderProgressBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attach, for callers that add the root themselves.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BookInfoHeaderProgressBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build matching layout params while leaving
    // attachment to the addView call below.
    View root = inflater.inflate(R.layout.book_info_header_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static BookInfoHeaderProgressBinding bind(@androidx.annotation.NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    // Each lookup overwrites id before testing, so after a break id names the child that was
    // missing.
    missingId: {
      id = R.id.create_date;
      TextView createDate = rootView.findViewById(id);
      if (createDate == null) {
        break missingId;
      }

      id = R.id.last_read_date;
      TextView lastReadDate = rootView.findViewById(id);
      if (lastReadDate == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.progressbar;
      LinearLayout progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new BookInfoHeaderProgressBinding((LinearLayout) rootView, createDate, lastReadDate,
          progress, progressBar);
    }
    // Reached only by a break; the resource name of the last assigned id goes into the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
