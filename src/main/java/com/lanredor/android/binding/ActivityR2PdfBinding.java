/*
 * Follows the same pattern for the pdf reader layout. inflate inflates activity_r2_pdf and hands
 * the root to bind, which needs a FragmentContainerView with id pdf_navigator somewhere under that
 * root. If the lookup fails, the labeled block is left and a NullPointerException names the
 * missing id. Otherwise the binding keeps the root and the navigator.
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

public final class ActivityR2PdfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView navigatorView;

  private ActivityR2PdfBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityR2PdfBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the returned root has no parent and no layout params taken
    // from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityR2PdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_r2_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityR2PdfBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.pdf_navigator;
      FragmentContainerView pdfNavigator = rootView.findViewById(id);
      if (pdfNavigator == null) {
        break missingId;
      }

      return new ActivityR2PdfBinding((ConstraintLayout) rootView, pdfNavigator);
    }
    // getResourceName turns the int id into its name in the package:type/entry form for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
