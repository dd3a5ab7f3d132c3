/*
 * Collects the eighteen child views of the info_opds layout under a FrameLayout root. Among them
 * are text views for category, duration, format, tags, rights and description, the LinearLayout
 * containers around them, and an ExpandableTextViewNew with its expand_collapse text view. inflate
 * builds the tree and passes it to bind. bind resolves every id in turn inside one labeled block
 * and reaches the constructor only when all of them exist; otherwise it throws, naming the first
 * absent id.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.lanredor.android.widgets.ExpandableTextViewNew;

public final class InfoOpdsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout blocksContainer;

  @NonNull
  public final TextView category;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView expandCollapse;

  /**
   * Typed as the app's ExpandableTextViewNew, so the view at expand_text_view must be that class
   * or a subclass; the generic findViewById result is cast on assignment in bind and throws
   * ClassCastException for any other type.
   */
  @NonNull
  public final ExpandableTextViewNew expandTextView;

  @NonNull
  public final TextView format;

  @NonNull
  public final LinearLayout linksContainer;

  @NonNull
  public final LinearLayout llCategory;

  @NonNull
  public final LinearLayout llDuration;

  @NonNull
  public final LinearLayout llFormat;

  @NonNull
  public final LinearLayout llTags;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView rights;

  @NonNull
  public final LinearLayout rightsContainer;

  @NonNull
  public final TextView tags;

  /**
   * Nineteen arguments are passed by position and many share a type, so swapping two TextViews or
   * two LinearLayouts here or in the call from bind would compile and silently cross the fields.
   */
  private InfoOpdsBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout blocksContainer,
      @NonNull TextView category, @NonNull TextView description,
      @NonNull LinearLayout descriptionContainer, @NonNull LinearLayout detailsContainer,
      @NonNull TextView duration, @NonNull TextView expandCollapse,
      @NonNull ExpandableTextViewNew expandTextView, @NonNull TextView format,
      @NonNull LinearLayout linksContainer, @NonNull LinearLayout llCategory,
      @NonNull LinearLayout llDuration, @NonNull LinearLayout llFormat,
      @NonNull LinearLayout llTags, @NonNull LinearLayout main, @NonNull TextView rights,
      @NonNull LinearLayout rightsContainer, @NonNull TextView tags) {
    this.rootView = rootView;
    this.blocksContainer = blocksContainer;
    this.category = category;
    this.description = description;
    this.descriptionContainer = descriptionContainer;
    this.detailsContainer = detailsContainer;
    this.duration = duration;
    this.expandCollapse = expandCollapse;
    this.expandTextView = expandTextView;
    this.format = format;
    this.linksContainer = linksContainer;
    this.llCategory = llCategory;
    this.llDuration = llDuration;
    this.llFormat = llFormat;
    this.llTags = llTags;
    this.main = main;
    this.rights = rights;
    this.rightsContainer = rightsContainer;
    this.tags = tags;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoOpdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoOpdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated FrameLayout, not the parent, comes back and reaches
    // bind; the parent only supplies layout params until addView attaches the view.
    View root = inflater.inflate(R.layout.info_opds, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoOpdsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups follow the field order, alphabetical by id, and each one sets id before searching,
      // so a break leaves id pointing at the view that failed.
      id = R.id.blocks_container;
      LinearLayout blocksContainer = rootView.findViewById(id);
      if (blocksContainer == null) {
        break missingId;
      }

      id = R.id.category;
      TextView category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_container;
      LinearLayout descriptionContainer = rootView.findViewById(id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.details_container;
      LinearLayout detailsContainer = rootView.findViewById(id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.expand_collapse;
      TextView expandCollapse = rootView.findViewById(id);
      if (expandCollapse == null) {
        break missingId;
      }

      id = R.id.expand_text_view;
      ExpandableTextViewNew expandTextView = rootView.findViewById(id);
      if (expandTextView == null) {
        break missingId;
      }

      id = R.id.format;
      TextView format = rootView.findViewById(id);
      if (format == null) {
        break missingId;
      }

      id = R.id.links_container;
      LinearLayout linksContainer = rootView.findViewById(id);
      if (linksContainer == null) {
        break missingId;
      }

      id = R.id.ll_category;
      LinearLayout llCategory = rootView.findViewById(id);
      if (llCategory == null) {
        break missingId;
      }

      id = R.id.ll_duration;
      LinearLayout llDuration = rootView.findViewById(id);
      if (llDuration == null) {
        break missingId;
      }

      id = R.id.ll_format;
      LinearLayout llFormat = rootView.findViewById(id);
      if (llFormat == null) {
        break missingId;
      }

      id = R.id.ll_tags;
      LinearLayout llTags = rootView.findViewById(id);
      if (llTags == null) {
        break missingId;
      }

      // The main field is a LinearLayout found by id in the tree, held separately from the
      // FrameLayout that getRoot returns.
      id = R.id.main;
      LinearLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.rights;
      TextView rights = rootView.findViewById(id);
      if (rights == null) {
        break missingId;
      }

      id = R.id.rights_container;
      LinearLayout rightsContainer = rootView.findViewById(id);
      if (rightsContainer == null) {
        break missingId;
      }

      id = R.id.tags;
      TextView tags = rootView.findViewById(id);
      if (tags == null) {
        break missingId;
      }

      // With all eighteen found, the root is cast to FrameLayout and wrapped; a layout whose root
      // is another ViewGroup throws ClassCastException here instead of NullPointerException.
      return new InfoOpdsBinding((FrameLayout) rootView, blocksContainer, category, description,
          descriptionContainer, detailsContainer, duration, expandCollapse, expandTextView, format,
          linksContainer, llCategory, llDuration, llFormat, llTags, main, rights, rightsContainer,
          tags);
    }
    // Example: if only ll_format were missing, the first twelve lookups succeed and the thirteenth
    // breaks with id equal to R.id.ll_format, so the message ends with that view's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
