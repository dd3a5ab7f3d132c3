/*
 * Binds the layout R.layout.bottom_sheet_bookshelf: inflate builds it and passes its root to bind,
 * which finds twelve chips, three chip groups and one plain view by ID and hands them to the
 * private constructor. The root is exposed twice, through getRoot and as sheetLayout, and both
 * refer to the same LinearLayout object. A lookup that returns null ends bind with a
 * NullPointerException naming the absent ID, and no instance is made.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class BottomSheetBookshelfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chip chipAudiobook;

  @NonNull
  public final Chip chipAuthor;

  @NonNull
  public final Chip chipDateCreated;

  @NonNull
  public final Chip chipDateLastRead;

  @NonNull
  public final Chip chipEpub;

  @NonNull
  public final Chip chipFinished;

  @NonNull
  public final Chip chipNotStarted;

  @NonNull
  public final Chip chipPdf;

  @NonNull
  public final Chip chipRating;

  @NonNull
  public final Chip chipReading;

  @NonNull
  public final Chip chipSamples;

  @NonNull
  public final Chip chipTitle;

  @NonNull
  public final ChipGroup displayGroup;

  @NonNull
  public final View greyBar;

  /**
   * Not a child found by ID: bind stores the root itself here.
   */
  @NonNull
  public final LinearLayout sheetLayout;

  @NonNull
  public final ChipGroup sortGroup;

  @NonNull
  public final ChipGroup statusGroup;

  /**
   * Private, so it is called only from bind after every looked-up view has been checked for
   * non-null.
   */
  private BottomSheetBookshelfBinding(@NonNull LinearLayout rootView,
      @NonNull Chip chipAudiobook, @NonNull Chip chipAuthor, @NonNull Chip chipDateCreated,
      @NonNull Chip chipDateLastRead, @NonNull Chip chipEpub, @NonNull Chip chipFinished,
      @NonNull Chip chipNotStarted, @NonNull Chip chipPdf, @NonNull Chip chipRating,
      @NonNull Chip chipReading, @NonNull Chip chipSamples, @NonNull Chip chipTitle,
      @NonNull ChipGroup displayGroup, @NonNull View greyBar, @NonNull LinearLayout sheetLayout,
      @NonNull ChipGroup sortGroup, @NonNull ChipGroup statusGroup) {
    this.rootView = rootView;
    this.chipAudiobook = chipAudiobook;
    this.chipAuthor = chipAuthor;
    this.chipDateCreated = chipDateCreated;
    this.chipDateLastRead = chipDateLastRead;
    this.chipEpub = chipEpub;
    this.chipFinished = chipFinished;
    this.chipNotStarted = chipNotStarted;
    this.chipPdf = chipPdf;
    this.chipRating = chipRating;
    this.chipReading = chipReading;
    this.chipSamples = chipSamples;
    this.chipTitle = chipTitle;
    this.displayGroup = displayGroup;
    this.greyBar = greyBar;
    this.sheetLayout = sheetLayout;
    this.sortGroup = sortGroup;
    this.statusGroup = statusGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the sheet's root rather than parent. Attaching
    // is a separate step, taken only when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root goes through the same ID checks whether or not it was just attached.
    return bind(root);
  }

  @NonNull
  public static BottomSheetBookshelfBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its resource name.
    int id;
    // A break skips the return and falls to the throw below, with id naming the lookup that
    // failed. For example, if chip_audiobook through chip_samples are found but chip_title is not,
    // id is R.id.chip_title and the message names it.
    missingId: {
      id = R.id.chip_audiobook;
      // findViewById searches rootView and its descendants and returns null when the ID is absent.
      // The assignment casts the result to Chip, so a view of another class with this ID throws
      // ClassCastException instead of reaching the null check.
      Chip chipAudiobook = rootView.findViewById(id);
      if (chipAudiobook == null) {
        break missingId;
      }

      id = R.id.chip_author;
      Chip chipAuthor = rootView.findViewById(id);
      if (chipAuthor == null) {
        break missingId;
      }

      id = R.id.chip_date_created;
      Chip chipDateCreated = rootView.findViewById(id);
      if (chipDateCreated == null) {
        break missingId;
      }

      id = R.id.chip_date_last_read;
      Chip chipDateLastRead = rootView.findViewById(id);
      if (chipDateLastRead == null) {
        break missingId;
      }

      id = R.id.chip_epub;
      Chip chipEpub = rootView.findViewById(id);
      if (chipEpub == null) {
        break missingId;
      }

      id = R.id.chip_finished;
      Chip chipFinished = rootView.findViewById(id);
      if (chipFinished == null) {
        break missingId;
      }

      id = R.id.chip_not_started;
      Chip chipNotStarted = rootView.findViewById(id);
      if (chipNotStarted == null) {
        break missingId;
      }

      id = R.id.chip_pdf;
      Chip chipPdf = rootView.findViewById(id);
      if (chipPdf == null) {
        break missingId;
      }

      id = R.id.chip_rating;
      Chip chipRating = rootView.findViewById(id);
      if (chipRating == null) {
        break missingId;
      }

      id = R.id.chip_reading;
      Chip chipReading = rootView.findViewById(id);
      if (chipReading == null) {
        break missingId;
      }

      id = R.id.chip_samples;
      Chip chipSamples = rootView.findViewById(id);
      if (chipSamples == null) {
        break missingId;
      }

      id = R.id.chip_title;
      Chip chipTitle = rootView.findViewById(id);
      if (chipTitle == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.display_group;
      ChipGroup displayGroup = rootView.findViewById(id);
      if (displayGroup == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.greyBar;
      // Declared as plain View, so this lookup accepts any view class that carries the greyBar ID;
      // only its presence is checked.
      View greyBar = rootView.findViewById(id);
      if (greyBar == null) {
        break missingId;
      }

      // No lookup and no null check here, and id is left unchanged. The root is cast directly, so
      // a root that is not a LinearLayout throws ClassCastException at this point, before the two
      // remaining group lookups.
      LinearLayout sheetLayout = (LinearLayout) rootView;

      id = com.lanredor.android.R.id.sort_group;
      ChipGroup sortGroup = rootView.findViewById(id);
      if (sortGroup == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.status_group;
      ChipGroup statusGroup = rootView.findViewById(id);
      if (statusGroup == null) {
        break missingId;
      }

      // The same cast as for sheetLayout, so the first argument and sheetLayout are the same
      // reference.
      return new BottomSheetBookshelfBinding((LinearLayout) rootView, chipAudiobook, chipAuthor,
          chipDateCreated, chipDateLastRead, chipEpub, chipFinished, chipNotStarted, chipPdf,
          chipRating, chipReading, chipSamples, chipTitle, displayGroup, greyBar, sheetLayout,
          sortGroup, statusGroup);
    }
    // getResourceName gives the package:type/entry name of the last ID tried, which is the one
    // whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
