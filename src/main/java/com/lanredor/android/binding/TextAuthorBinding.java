/*
 * Binds the text_author layout, whose root is itself the only bound view: a TextView that serves
 * both as root and as authorText. There is no child lookup, so bind cannot throw the missing-view
 * error used elsewhere. It fails only on a null or non-TextView root.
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

import java.util.Objects;

public final class TextAuthorBinding implements ViewBinding {
  @NonNull
  private final TextView root;

  @NonNull
  public final TextView authorText;

  private TextAuthorBinding(@NonNull TextView root, @NonNull TextView authorText) {
    this.root = root;
    this.authorText = authorText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return root;
  }

  @NonNull
  public static TextAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextAuthorBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store null in both fields, so this check throws a
    // NullPointerException with the message rootView instead.
    Objects.requireNonNull(rootView, "rootView");

    TextView authorText = (TextView) rootView;

    // The same TextView goes into root and authorText, so getRoot() and authorText are one object.
    return new TextAuthorBinding(authorText, authorText);
  }
}
