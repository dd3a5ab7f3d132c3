/*
 * Binds the item_catalog layout, a MaterialCardView root, to two TextViews held as firstButton and
 * secondButton, an uncast View, an ImageView, two LinearLayouts, and subtitle and title TextViews.
 * inflate creates the tree and hands it to bind. bind resolves each id in order and throws, naming
 * the first id whose view is absent.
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
import com.google.android.material.card.MaterialCardView;

public final class ItemCatalogBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout commonLayout;

  /**
   * Typed as plain View because bind does not cast it, so any view class with the empty_view id is
   * accepted.
   */
  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView firstButton;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final TextView secondButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * The constructor takes views in the lookup order of bind rather than field order. Three
   * adjacent TextView parameters mean a misordered call still compiles.
   */
  private ItemCatalogBinding(@NonNull MaterialCardView root, @NonNull TextView firstButton,
      @NonNull TextView secondButton, @NonNull View emptyView, @NonNull ImageView moreImage,
      @NonNull LinearLayout actionLayout, @NonNull LinearLayout commonLayout,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.root = root;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.emptyView = emptyView;
    this.moreImage = moreImage;
    this.actionLayout = actionLayout;
    this.commonLayout = commonLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static ItemCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. The view joins the parent below when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatalogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the first missing view.
    int id;
    missingId: {
      // Order is btn_one, btn_two, empty_view, iv_more, ll_action, ll_common, tv_sub, tv_title. A
      // layout missing both btn_two and tv_sub reports btn_two.
      id = R.id.btn_one;
      TextView firstButton = (TextView) rootView.findViewById(id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.btn_two;
      TextView secondButton = (TextView) rootView.findViewById(id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.empty_view;
      // With no cast, this step can fail only by the view being absent.
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView moreImage = (ImageView) rootView.findViewById(id);
      if (moreImage == null) {
        break missingId;
      }

      id = R.id.ll_action;
      // A view found under ll_action that is not a LinearLayout throws ClassCastException here
      // instead of the missing-view exception.
      LinearLayout actionLayout = (LinearLayout) rootView.findViewById(id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.ll_common;
      LinearLayout commonLayout = (LinearLayout) rootView.findViewById(id);
      if (commonLayout == null) {
        break missingId;
      }

      id = R.id.tv_sub;
      TextView subtitleText = (TextView) rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all eight children were found. The root cast to MaterialCardView can
      // still throw ClassCastException.
      return new ItemCatalogBinding((MaterialCardView) rootView, firstButton, secondButton,
          emptyView, moreImage, actionLayout, commonLayout, subtitleText, titleText);
    }
    // id holds the lookup that came back null; getResourceName turns it into a package:id/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
