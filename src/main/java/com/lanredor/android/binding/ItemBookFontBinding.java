/*
 * Binds the item_book_font layout, a LinearLayout root holding one TextView, and throws from bind
 * when that view is absent.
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

public final class ItemBookFontBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the view whose id is tv_font_lable. The field name and the id are spelled
   * differently, so searching the layout for the field name will not find it.
   */
  @NonNull
  public final TextView tvFontLabel;

  private ItemBookFontBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFontLabel) {
    this.rootView = rootView;
    this.tvFontLabel = tvFontLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookFontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_book_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookFontBinding bind(@NonNull View rootView) {
    int id;
    // A single lookup guards construction. On failure id still holds R.id.tv_font_lable, and its
    // resource name goes into the NullPointerException message.
    missingId: {
      id = R.id.tv_font_lable;
      TextView tvFontLabel = rootView.findViewById(id);
      if (tvFontLabel == null) {
        break missingId;
      }

      return new ItemBookFontBinding((LinearLayout) rootView, tvFontLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
