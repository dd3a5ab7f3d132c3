/*
 * Gives typed access to the epub reader layout. inflate builds the view tree and passes it to
 * bind, and bind can also wrap a tree built elsewhere. bind finds the navigator view under
 * R.id.epub_navigator before it calls the private constructor, so a built instance never holds a
 * null view.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

/**
 * ActivityR2EpubBinding Epub activity reader View Data Bind Util
 */
public final class ActivityR2EpubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView navigatorView;

  private ActivityR2EpubBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView navigatorView) {
    this.rootView = rootView;
    this.navigatorView = navigatorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityR2EpubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityR2EpubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root rather than the
    // parent. Attaching is done below, and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_r2_epub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityR2EpubBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.epub_navigator;
      FragmentContainerView epubNavigator = rootView.findViewById(id);
      if (epubNavigator == null) {
        break missingId;
      }

      // The root passed in must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityR2EpubBinding((ConstraintLayout) rootView, epubNavigator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
