/*
 * Binds the browser screen's views: inflate adds the activity_browser layout's views to a
 * caller-supplied parent, and bind then looks up two progress bars and a web view under that
 * parent and keeps them in final fields. Unlike the other bindings here, the root is the passed
 * parent itself, not a view created from the layout, so getRoot returns that container.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class ActivityBrowserBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar progressDialog;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final WebView webview;

  private ActivityBrowserBinding(@NonNull View rootView, @NonNull ProgressBar progressDialog,
      @NonNull ProgressBar progressbar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.progressDialog = progressDialog;
    this.progressbar = progressbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowserBinding bind(@NonNull View view) {
    // Holds the id of the lookup in progress, so the exception below names the first view that is
    // missing, in field order.
    int id;
    missingId: {
      id = R.id.progressDialog;
      ProgressBar progressDialog = view.findViewById(id);
      if (progressDialog == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.progressbar;
      ProgressBar progressbar = view.findViewById(id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = view.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityBrowserBinding(view, progressDialog, progressbar, webview);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // With a null parent the inflate call would attach nothing and bind would fail without naming
    // the cause, so the null is rejected up front with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to the non-null parent, which is why bind runs on parent
    // rather than on the returned view.
    inflater.inflate(R.layout.activity_browser, parent);
    return bind(parent);
  }
}
