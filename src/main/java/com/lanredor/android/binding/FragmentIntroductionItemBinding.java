/*
 * Binds one introduction page: inflate builds fragment_introduction_item without attaching, adds
 * it to parent only when asked, and bind finds the description TextView and the SVGImageView from
 * the AndroidSVG library, storing both with the root. Each page inflated this way gets its own
 * binding with its own view references.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.caverock.androidsvg.SVGImageView;
import com.lanredor.android.R;

public final class FragmentIntroductionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final SVGImageView image;

  private FragmentIntroductionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull SVGImageView image) {
    this.rootView = rootView;
    this.description = description;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroductionItemBinding bind(@NonNull View view) {
    int id;
    missingId: {
      // Lookups run description first, then image, so when both are missing the error names
      // description.
      id = R.id.description;
      TextView description = view.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      // The view under this id must be an SVGImageView; the generic findViewById result is cast to
      // the declared type on assignment, so a different widget class throws ClassCastException.
      SVGImageView image = view.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails at this cast, after both children were found.
      return new FragmentIntroductionItemBinding((ConstraintLayout) view, description, image);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentIntroductionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroductionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_introduction_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
