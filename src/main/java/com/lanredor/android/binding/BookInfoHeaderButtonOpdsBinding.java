/*
 * Binds the book_info_header_button_opds layout, a LinearLayout root with three TextViews, to
 * typed fields. Both inflate overloads lead into bind, which looks up each child by id in a fixed
 * order. It constructs the binding only when all three are found.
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

public final class BookInfoHeaderButtonOpdsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acsTipsBtn;

  @NonNull
  public final TextView btnPrimary;

  @NonNull
  public final TextView btnSecondary;

  private BookInfoHeaderButtonOpdsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView acsTipsBtn, @NonNull TextView btnPrimary, @NonNull TextView btnSecondary) {
    this.rootView = rootView;
    this.acsTipsBtn = acsTipsBtn;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookInfoHeaderButtonOpdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookInfoHeaderButtonOpdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the layout itself. A given parent only supplies layout
    // parameters, and attachToParent adds the root afterwards.
    View root = inflater.inflate(com.lanredor.android.R.layout.book_info_header_button_opds, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookInfoHeaderButtonOpdsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the error path with id still set to the
    // missing view. For example, if btn_primary is absent, id holds R.id.btn_primary, its resource
    // name ends up in the exception message, and btn_secondary is never looked up.
    missingId: {
      id = R.id.acs_tips_btn;
      TextView acsTipsBtn = rootView.findViewById(id);
      if (acsTipsBtn == null) {
        break missingId;
      }

      id = R.id.btn_primary;
      TextView btnPrimary = rootView.findViewById(id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btn_secondary;
      TextView btnSecondary = rootView.findViewById(id);
      if (btnSecondary == null) {
        break missingId;
      }

      return new BookInfoHeaderButtonOpdsBinding((LinearLayout) rootView, acsTipsBtn, btnPrimary,
          btnSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
