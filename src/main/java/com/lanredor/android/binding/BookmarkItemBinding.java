/*
 * Binds the bookmark_item row layout: bind looks up the chapter, progression and timestamp texts
 * and the overflow image by ID, and exposes the root ConstraintLayout twice, through getRoot and
 * as bookmarkLayout. Both inflate overloads delegate to bind, and the first missing child aborts
 * with a NullPointerException naming its ID.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class BookmarkItemBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final TextView chapter;

  /**
   * Same object as rootView; bind assigns the cast root here instead of searching for a child.
   */
  @androidx.annotation.NonNull
  public final ConstraintLayout bookmarkLayout;

  @androidx.annotation.NonNull
  public final TextView progression;

  @androidx.annotation.NonNull
  public final TextView timestamp;

  /**
   * Overflow icon looked up under the overflow ID; bind checks it last.
   */
  @androidx.annotation.NonNull
  public final ImageView overflow;

  private BookmarkItemBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull TextView chapter, @androidx.annotation.NonNull ConstraintLayout bookmarkLayout,
      @androidx.annotation.NonNull TextView progression, @androidx.annotation.NonNull TextView timestamp,
      @androidx.annotation.NonNull ImageView overflow) {
    this.rootView = rootView;
    this.chapter = chapter;
    this.bookmarkLayout = bookmarkLayout;
    this.progression = progression;
    this.timestamp = timestamp;
    this.overflow = overflow;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static BookmarkItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BookmarkItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the root is added to parent below only when asked,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(com.lanredor.android.R.layout.bookmark_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static BookmarkItemBinding bind(@androidx.annotation.NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bookmark_chapter;
      TextView chapter = rootView.findViewById(id);
      if (chapter == null) {
        break missingId;
      }

      // No null check is needed because the root itself is used; a root that is not a
      // ConstraintLayout throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout bookmarkLayout = (ConstraintLayout) rootView;

      id = R.id.bookmark_progression;
      TextView progression = rootView.findViewById(id);
      if (progression == null) {
        break missingId;
      }

      id = R.id.bookmark_timestamp;
      TextView timestamp = rootView.findViewById(id);
      if (timestamp == null) {
        break missingId;
      }

      id = R.id.overflow;
      ImageView overflow = rootView.findViewById(id);
      if (overflow == null) {
        break missingId;
      }

      // The root is cast again for the getRoot field; it is the same instance as bookmarkLayout.
      return new BookmarkItemBinding((ConstraintLayout) rootView, chapter, bookmarkLayout,
          progression, timestamp, overflow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
