/*
 * Binds the bookshelf filter card to sixteen child views: one CheckBox, seven Chips, five
 * RadioButtons, two ChipGroups and one RadioGroup. Either inflate overload builds the tree from
 * bookshelf_filter and hands it to bind. bind looks the children up in a fixed order, stops at the
 * first one it cannot find, and builds the binding only when all are present. Each reference is
 * final and resolved once, so later changes to the tree are not reflected.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * Класс привязки представления макета bookshelf_filter.xml.
 */
public final class BookshelfFilterBinding implements ViewBinding {
  /**
   * The card at the top of the tree. bind casts the passed view to MaterialCardView only after all
   * lookups succeed, so a root of another class fails there with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Поле CbPresentation.
   */
  @NonNull
  public final CheckBox cbPresentation;

  /**
   * Поле ChipAudiobook.
   */
  @NonNull
  public final Chip chipAudiobook;

  /**
   * Поле ChipAuthor.
   */
  @NonNull
  public final RadioButton chipAuthor;

  /**
   * Поле ChipDateCreated.
   */
  @NonNull
  public final RadioButton chipDateCreated;

  /**
   * Поле ChipDateLastRead.
   */
  @NonNull
  public final RadioButton chipDateLastRead;

  /**
   * Поле ChipEpub.
   */
  @NonNull
  public final Chip chipEpub;

  /**
   * Поле ChipFinished.
   */
  @NonNull
  public final Chip chipFinished;

  /**
   * Поле ChipNotStarted.
   */
  @NonNull
  public final Chip chipNotStarted;

  /**
   * Поле ChipPdf.
   */
  @NonNull
  public final Chip chipPdf;

  /**
   * Поле ChipRating.
   */
  @NonNull
  public final RadioButton chipRating;

  /**
   * Поле ChipReading.
   */
  @NonNull
  public final Chip chipReading;

  /**
   * Поле ChipSamples.
   */
  @NonNull
  public final Chip chipSamples;

  /**
   * Поле ChipTitle.
   */
  @NonNull
  public final RadioButton chipTitle;

  /**
   * Поле DisplayGroup.
   */
  @NonNull
  public final ChipGroup displayGroup;

  /**
   * Поле SortGroup.
   */
  @NonNull
  public final RadioGroup sortGroup;

  /**
   * Поле StatusGroup.
   */
  @NonNull
  public final ChipGroup statusGroup;

  /**
   * Called only from bind once every lookup is non-null. The argument order must match the call in
   * bind exactly, because several neighbouring parameters share a type and a swap would still
   * compile.
   */
  private BookshelfFilterBinding(@NonNull final MaterialCardView rootView,
                                 @NonNull final CheckBox cbPresentation,
                                 @NonNull final Chip chipAudiobook,
                                 @NonNull final RadioButton chipAuthor,
                                 @NonNull final RadioButton chipDateCreated,
                                 @NonNull final RadioButton chipDateLastRead,
                                 @NonNull final Chip chipEpub,
                                 @NonNull final Chip chipFinished,
                                 @NonNull final Chip chipNotStarted,
                                 @NonNull final Chip chipPdf,
                                 @NonNull final RadioButton chipRating,
                                 @NonNull final Chip chipReading,
                                 @NonNull final Chip chipSamples,
                                 @NonNull final RadioButton chipTitle,
                                 @NonNull final ChipGroup displayGroup,
                                 @NonNull final RadioGroup sortGroup,
                                 @NonNull final ChipGroup statusGroup) {
    this.rootView = rootView;
    this.cbPresentation = cbPresentation;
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
    this.sortGroup = sortGroup;
    this.statusGroup = statusGroup;
  }

  /**
   * Returns the card root, the same object each time.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Статический метод привязки.
   */
  @NonNull
  public static BookshelfFilterBinding bind(@NonNull final View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks out of this block with id left at the ID that returned null, and the
    // code after the block reports it. Success can only leave the block through its final return.
    missingId:
    {
      // findViewById checks rootView and all its descendants. Its generic result is cast on
      // assignment, so a view of an unrelated class under this ID throws ClassCastException rather
      // than being skipped.
      id = R.id.cb_presentation;
      final CheckBox cbPresentation = rootView.findViewById(id);
      if (cbPresentation == null) {
        break missingId;
      }

      id = R.id.chip_audiobook;
      final Chip chipAudiobook = rootView.findViewById(id);
      if (chipAudiobook == null) {
        break missingId;
      }

      // Declared as RadioButton although the name starts with chip, so the view under chip_author
      // must be a RadioButton or a subclass of it. The same applies to chipDateCreated,
      // chipDateLastRead, chipRating and chipTitle.
      id = R.id.chip_author;
      final RadioButton chipAuthor = rootView.findViewById(id);
      if (chipAuthor == null) {
        break missingId;
      }

      id = R.id.chip_date_created;
      final RadioButton chipDateCreated = rootView.findViewById(id);
      if (chipDateCreated == null) {
        break missingId;
      }

      id = R.id.chip_date_last_read;
      final RadioButton chipDateLastRead = rootView.findViewById(id);
      if (chipDateLastRead == null) {
        break missingId;
      }

      // chipEpub and the other Chip fields are typed as Material Chip, so each of those views must
      // be a Chip or a subclass of it.
      id = R.id.chip_epub;
      final Chip chipEpub = rootView.findViewById(id);
      if (chipEpub == null) {
        break missingId;
      }

      id = R.id.chip_finished;
      final Chip chipFinished = rootView.findViewById(id);
      if (chipFinished == null) {
        break missingId;
      }

      id = R.id.chip_not_started;
      final Chip chipNotStarted = rootView.findViewById(id);
      if (chipNotStarted == null) {
        break missingId;
      }

      id = R.id.chip_pdf;
      final Chip chipPdf = rootView.findViewById(id);
      if (chipPdf == null) {
        break missingId;
      }

      id = R.id.chip_rating;
      final RadioButton chipRating = rootView.findViewById(id);
      if (chipRating == null) {
        break missingId;
      }

      id = R.id.chip_reading;
      final Chip chipReading = rootView.findViewById(id);
      if (chipReading == null) {
        break missingId;
      }

      id = R.id.chip_samples;
      final Chip chipSamples = rootView.findViewById(id);
      if (chipSamples == null) {
        break missingId;
      }

      id = R.id.chip_title;
      final RadioButton chipTitle = rootView.findViewById(id);
      if (chipTitle == null) {
        break missingId;
      }

      // The fully qualified R here is the same class as the imported R used above.
      id = com.lanredor.android.R.id.display_group;
      final ChipGroup displayGroup = rootView.findViewById(id);
      if (displayGroup == null) {
        break missingId;
      }

      // sortGroup is a plain RadioGroup, unlike displayGroup and statusGroup, which are
      // ChipGroups.
      id = com.lanredor.android.R.id.sort_group;
      final RadioGroup sortGroup = rootView.findViewById(id);
      if (sortGroup == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.status_group;
      final ChipGroup statusGroup = rootView.findViewById(id);
      if (statusGroup == null) {
        break missingId;
      }

      // The parameter order here is the constructor's order, which follows the lookups rather than
      // any grouping by type.
      return new BookshelfFilterBinding((MaterialCardView) rootView, cbPresentation, chipAudiobook,
          chipAuthor, chipDateCreated, chipDateLastRead, chipEpub, chipFinished, chipNotStarted,
          chipPdf, chipRating, chipReading, chipSamples, chipTitle, displayGroup, sortGroup,
          statusGroup);
    }
    // Reached only through a break. getResourceName expands the numeric ID to package:type/entry,
    // so a missing sort group is reported by a name ending in id/sort_group.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static BookshelfFilterBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes no parent, so layout parameters from the XML root are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static BookshelfFilterBinding inflate(@NonNull final LayoutInflater inflater,
                                               @Nullable final ViewGroup parent,
                                               final boolean attachToParent) {
    // Inflating with attachToRoot false returns the card itself, and parent only supplies layout
    // parameters. Adding the view to the parent is done below and needs a non-null parent when
    // attachToParent is true.
    final View root = inflater.inflate(R.layout.bookshelf_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws while the root is already attached to
    // the parent.
    return bind(root);
  }
}
