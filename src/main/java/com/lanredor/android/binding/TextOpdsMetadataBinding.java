/*
 * Wraps the text_opds_metadata_for_link layout, whose root is one TextView, and exposes that view
 * as metadataText. Both inflate overloads inflate the layout and then call bind. bind checks for
 * null and casts the root, and no child lookup takes place, so getRoot and metadataText return the
 * same view.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class TextOpdsMetadataBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView metadataText;

  private TextOpdsMetadataBinding(@NonNull final TextView rootView,
      @NonNull final TextView metadataText) {
    this.rootView = rootView;
    this.metadataText = metadataText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextOpdsMetadataBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextOpdsMetadataBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated without attaching so the parent only shapes the layout params. The view is added by
    // hand when attachToParent is true, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.text_opds_metadata_for_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextOpdsMetadataBinding bind(@NonNull final View rootView) {
    // Casting null would succeed, so this explicit check is what stops a null root from producing
    // a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a TextView.
    final TextView metadataText = (TextView) rootView;

    // rootView and metadataText receive the same TextView.
    return new TextOpdsMetadataBinding((TextView) rootView, metadataText);
  }
}
