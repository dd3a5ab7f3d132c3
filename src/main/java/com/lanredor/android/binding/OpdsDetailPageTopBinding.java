/*
 * Binds the top block of an OPDS detail page, whose LinearLayout root holds a LinearLayout
 * container, a ChipGroup and a description text view. inflate builds opds_detail_page_top and
 * passes the root to bind. bind finds three of the children by ID and takes the fourth reference,
 * containerLayout, as the root itself. Only the three looked-up views can cause the missing-view
 * exception.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.chip.ChipGroup;

/**
 * Класс привязки представления макета opds_detail_page_top.xml.
 */
public final class OpdsDetailPageTopBinding implements ViewBinding {
  /**
   * Points to the same object as containerLayout, since bind passes the same root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Поле AboutContainer.
   */
  @NonNull
  public final LinearLayout aboutContainer;

  /**
   * Поле Chipgroup.
   */
  @NonNull
  public final ChipGroup chipgroup;

  /**
   * Поле ContainerLayout.
   */
  @NonNull
  public final LinearLayout containerLayout;

  /**
   * Поле TvDescription.
   */
  @NonNull
  public final TextView tvDescription;

  /**
   * Called only by bind. rootView and containerLayout are always the same view, so getRoot() and
   * containerLayout are interchangeable.
   */
  private OpdsDetailPageTopBinding(@NonNull final LinearLayout rootView,
                                   @NonNull final LinearLayout aboutContainer,
                                   @NonNull final ChipGroup chipgroup,
                                   @NonNull final LinearLayout containerLayout,
                                   @NonNull final TextView tvDescription) {
    this.rootView = rootView;
    this.aboutContainer = aboutContainer;
    this.chipgroup = chipgroup;
    this.containerLayout = containerLayout;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Статический метод привязки.
   */
  @NonNull
  public static OpdsDetailPageTopBinding bind(@NonNull final View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId:
    {
      // The about container is typed LinearLayout, so the view under about_container must be a
      // LinearLayout or subclass, or the inserted cast throws.
      id = R.id.about_container;
      final LinearLayout aboutContainer = rootView.findViewById(id);
      if (aboutContainer == null) {
        break missingId;
      }

      id = R.id.chipgroup;
      final ChipGroup chipgroup = rootView.findViewById(id);
      if (chipgroup == null) {
        break missingId;
      }

      // Takes the root directly with no lookup and no null check, so this step can never trigger
      // the missing-view path. A root that is not a LinearLayout throws ClassCastException here,
      // before tv_description is checked.
      final LinearLayout containerLayout = (LinearLayout) rootView;

      // Looked up after the root cast, so with a non-LinearLayout root a missing tv_description is
      // never reported.
      id = R.id.tv_description;
      final TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      // rootView is cast a second time here, and that cast already succeeded above.
      return new OpdsDetailPageTopBinding((LinearLayout) rootView, aboutContainer, chipgroup,
          containerLayout, tvDescription);
    }
    // Reached only through a break, so id holds about_container, chipgroup or tv_description,
    // never a container ID.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static OpdsDetailPageTopBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Статический метод inflate.
   */
  @NonNull
  public static OpdsDetailPageTopBinding inflate(@NonNull final LayoutInflater inflater,
                                                 @Nullable final ViewGroup parent,
                                                 final boolean attachToParent) {
    // attachToRoot false returns the LinearLayout root, with parent used only for layout
    // parameters. Attaching happens below and requires a non-null parent when attachToParent is
    // true.
    final View root = inflater.inflate(R.layout.opds_detail_page_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing child throws with the root already added to the
    // parent.
    return bind(root);
  }
}
