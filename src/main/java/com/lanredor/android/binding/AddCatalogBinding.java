/*
 * Wraps the add_catalog layout, a LinearLayout root with a title EditText and a URL EditText, in
 * typed fields. The inflate overloads inflate the layout and pass its root to bind. bind looks up
 * both fields by id and throws if either is missing, so an instance always holds two non-null
 * fields.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class AddCatalogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText titleEdit;

  @NonNull
  public final EditText urlEdit;

  private AddCatalogBinding(@NonNull LinearLayout rootView, @NonNull EditText titleEdit,
      @NonNull EditText urlEdit) {
    this.rootView = rootView;
    this.titleEdit = titleEdit;
    this.urlEdit = urlEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCatalogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a null result breaks out of this labelled block, the
    // code below reports the first missing view by its resource name. For example, if edt_title is
    // found but edt_url is not, the message names edt_url.
    missingId: {
      id = R.id.edt_title;
      EditText titleEdit = rootView.findViewById(id);
      if (titleEdit == null) {
        break missingId;
      }

      id = R.id.edt_url;
      EditText urlEdit = rootView.findViewById(id);
      if (urlEdit == null) {
        break missingId;
      }

      return new AddCatalogBinding((LinearLayout) rootView, titleEdit, urlEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AddCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddCatalogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
