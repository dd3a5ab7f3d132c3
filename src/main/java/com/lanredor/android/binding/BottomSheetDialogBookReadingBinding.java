/*
 * Wraps the bottom_sheet_dialog_book_reading layout and gives typed access to its cover image,
 * title, author and progression texts, its grey bar and its action rows. Both inflate overloads
 * inflate the layout and then call bind. bind resolves each child by ID in a fixed order and stops
 * at the first one missing. The root LinearLayout is exposed twice, as getRoot and as
 * rootContainer, and both refer to the same object.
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

public final class BottomSheetDialogBookReadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout bookmarkLayout;

  @NonNull
  public final LinearLayout bookshelfLayout;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final LinearLayout customizeStylesLayout;

  @NonNull
  public final TextView progressionText;

  @NonNull
  public final ImageView coverImage;

  /**
   * Holds the same LinearLayout as rootView, since bind passes the cast root in both places.
   */
  @NonNull
  public final LinearLayout rootContainer;

  /**
   * Typed as plain View, so bind makes no cast for it and any view class under that ID satisfies
   * the lookup.
   */
  @NonNull
  public final View greyBar;

  @NonNull
  public final LinearLayout tableOfContentsLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, where every child except rootContainer passed a
   * null check and rootContainer is the root itself.
   */
  private BottomSheetDialogBookReadingBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout actionLayout, @NonNull final LinearLayout bookmarkLayout,
      @NonNull final LinearLayout bookshelfLayout, @NonNull final TextView authorText,
      @NonNull final LinearLayout customizeStylesLayout, @NonNull final TextView progressionText,
      @NonNull final ImageView coverImage, @NonNull final LinearLayout rootContainer,
      @NonNull final View greyBar, @NonNull final LinearLayout tableOfContentsLayout,
      @NonNull final TextView titleText) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.bookmarkLayout = bookmarkLayout;
    this.bookshelfLayout = bookshelfLayout;
    this.authorText = authorText;
    this.customizeStylesLayout = customizeStylesLayout;
    this.progressionText = progressionText;
    this.coverImage = coverImage;
    this.rootContainer = rootContainer;
    this.greyBar = greyBar;
    this.tableOfContentsLayout = tableOfContentsLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDialogBookReadingBinding inflate(@NonNull final LayoutInflater inflater) {
    // No parent is passed, so the inflated root has no container layout params until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogBookReadingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent without attaching gives the root params suited to that parent. The
    // manual addView below runs only for a true attachToParent, which then needs a non-null
    // parent.
    final View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_book_reading,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDialogBookReadingBinding bind(@NonNull final View rootView) {
    // Lookups run in this order and the first missing ID throws at once. If several views are
    // absent, only the first in this sequence is reported.
    int greyBar;
    greyBar = R.id.greyBar;
    View greyBar1;
    // No cast here, matching the field's plain View type.
    greyBar1 = rootView.findViewById(greyBar);
    if (greyBar1 == null) {
      final String missingId = rootView.getResources().getResourceName(greyBar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int coverImage;
    coverImage = R.id.iv_cover;
    ImageView coverImage1;
    // The cast throws ClassCastException if the view with this ID is not an ImageView.
    coverImage1 = ((ImageView) (rootView.findViewById(coverImage)));
    if (coverImage1 == null) {
      final String missingId = rootView.getResources().getResourceName(coverImage);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int actionLayout;
    actionLayout = com.lanredor.android.R.id.ll_action;
    LinearLayout actionLayout1;
    actionLayout1 = ((LinearLayout) (rootView.findViewById(actionLayout)));
    if (actionLayout1 == null) {
      final String missingId = rootView.getResources().getResourceName(actionLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int bookmarkLayout;
    bookmarkLayout = R.id.ll_bookmark;
    LinearLayout bookmarkLayout1;
    bookmarkLayout1 = ((LinearLayout) (rootView.findViewById(bookmarkLayout)));
    if (bookmarkLayout1 == null) {
      final String missingId = rootView.getResources().getResourceName(bookmarkLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int bookshelfLayout;
    bookshelfLayout = R.id.ll_bookshelf;
    LinearLayout bookshelfLayout1;
    bookshelfLayout1 = ((LinearLayout) (rootView.findViewById(bookshelfLayout)));
    if (bookshelfLayout1 == null) {
      final String missingId = rootView.getResources().getResourceName(bookshelfLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int customizeStylesLayout;
    customizeStylesLayout = R.id.ll_customize_styles;
    LinearLayout customizeStylesLayout1;
    customizeStylesLayout1 =
        ((LinearLayout) (rootView.findViewById(customizeStylesLayout)));
    if (customizeStylesLayout1 == null) {
      final String missingId = rootView.getResources().getResourceName(customizeStylesLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Not looked up by ID: it is the bound root itself, so it cannot be missing, and it can fail
    // only through the cast when the root is not a LinearLayout.
    final LinearLayout rootContainer = (LinearLayout) rootView;

    int tableOfContentsLayout;
    tableOfContentsLayout = R.id.ll_table_of_contents;
    LinearLayout tableOfContentsLayout1;
    tableOfContentsLayout1 =
        ((LinearLayout) (rootView.findViewById(tableOfContentsLayout)));
    if (tableOfContentsLayout1 == null) {
      final String missingId = rootView.getResources().getResourceName(tableOfContentsLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int authorText;
    authorText = R.id.tv_author;
    TextView authorText1;
    authorText1 = ((TextView) (rootView.findViewById(authorText)));
    if (authorText1 == null) {
      final String missingId = rootView.getResources().getResourceName(authorText);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int progressionText;
    progressionText = R.id.tv_progression;
    TextView progressionText1;
    progressionText1 = ((TextView) (rootView.findViewById(progressionText)));
    if (progressionText1 == null) {
      final String missingId = rootView.getResources().getResourceName(progressionText);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    int titleText;
    titleText = R.id.tv_title;
    TextView titleText1;
    titleText1 = ((TextView) (rootView.findViewById(titleText)));
    if (titleText1 == null) {
      final String missingId = rootView.getResources().getResourceName(titleText);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Arguments follow the constructor's parameter order, not the lookup order above. Several
    // share the types LinearLayout and TextView, so swapping two of them would still compile but
    // put the wrong view in a field.
    return new BottomSheetDialogBookReadingBinding((LinearLayout) rootView,
        actionLayout1, bookmarkLayout1, bookshelfLayout1,
        authorText1, customizeStylesLayout1,
        progressionText1, coverImage1,
        rootContainer,
        greyBar1,
        tableOfContentsLayout1, titleText1);
  }
}
