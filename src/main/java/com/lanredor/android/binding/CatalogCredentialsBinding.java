/*
 * Holds typed references to the views the credentials layout needs, so each view is looked up once
 * rather than on every use. Callers either inflate R.layout.catalog_credentials through inflate,
 * which always ends in bind, or pass an existing root straight to bind. bind looks up each id in a
 * fixed order and stops at the first missing one, raising a NullPointerException that names that
 * id. The nested divider is handed to DividerHorizontalBinding.bind for its own binding, and the
 * root must be a FrameLayout.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class CatalogCredentialsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  /**
   * Binding object for the included divider layout rather than a plain view, built by
   * DividerHorizontalBinding.bind inside bind.
   */
  @NonNull
  public final DividerHorizontalBinding divider;

  @NonNull
  public final LinearLayout emailContainer;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llContentview;

  @NonNull
  public final Button ok;

  @NonNull
  public final EditText password;

  @NonNull
  public final LinearLayout phoneContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button register;

  @NonNull
  public final LinearLayout registerContainer;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final EditText username;

  /**
   * Only bind calls this, after every lookup has returned non-null, so each field holds the view
   * found under its matching id.
   */
  private CatalogCredentialsBinding(@NonNull FrameLayout rootView, @NonNull CheckBox checkbox,
      @NonNull DividerHorizontalBinding divider, @NonNull LinearLayout emailContainer,
      @NonNull ImageView ivLogo, @NonNull LinearLayout llContentview, @NonNull Button ok,
      @NonNull EditText password, @NonNull LinearLayout phoneContainer,
      @NonNull ProgressBar progressBar, @NonNull Button register,
      @NonNull LinearLayout registerContainer, @NonNull TextView tvDescription,
      @NonNull TextView tvEmail, @NonNull TextView tvHelp, @NonNull TextView tvPhone,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.divider = divider;
    this.emailContainer = emailContainer;
    this.ivLogo = ivLogo;
    this.llContentview = llContentview;
    this.ok = ok;
    this.password = password;
    this.phoneContainer = phoneContainer;
    this.progressBar = progressBar;
    this.register = register;
    this.registerContainer = registerContainer;
    this.tvDescription = tvDescription;
    this.tvEmail = tvEmail;
    this.tvHelp = tvHelp;
    this.tvPhone = tvPhone;
    this.username = username;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so there is no container to derive layout params from and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params suited to it; attaching
    // is done by hand below, so when attachToParent is true parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.catalog_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogCredentialsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break leaves this labeled block with id still set to the failing lookup, skipping the
    // return and reaching the throw below; for example a layout lacking R.id.password passes the
    // checkbox through ok lookups and the message names the password id.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.divider;
      // Looked up as a plain View because it is the root of an included layout; the null check
      // comes first so a missing include is reported through this method's message before
      // DividerHorizontalBinding.bind sees the view.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }
      DividerHorizontalBinding bindingDivider = DividerHorizontalBinding.bind(divider);

      id = R.id.email_container;
      LinearLayout emailContainer = rootView.findViewById(id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = rootView.findViewById(id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_contentview;
      LinearLayout llContentview = rootView.findViewById(id);
      if (llContentview == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phone_container;
      LinearLayout phoneContainer = rootView.findViewById(id);
      if (phoneContainer == null) {
        break missingId;
      }

      // com.lanredor.android.R is the same class as the imported R, so the fully qualified name
      // resolves to the same id.
      id = com.lanredor.android.R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.register;
      Button register = rootView.findViewById(id);
      if (register == null) {
        break missingId;
      }

      id = R.id.register_container;
      LinearLayout registerContainer = rootView.findViewById(id);
      if (registerContainer == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_email;
      TextView tvEmail = rootView.findViewById(id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_help;
      TextView tvHelp = rootView.findViewById(id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = rootView.findViewById(id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only here, after all lookups, so a root of another type
      // raises ClassCastException instead of the missing-view message.
      return new CatalogCredentialsBinding((FrameLayout) rootView, checkbox, bindingDivider,
          emailContainer, ivLogo, llContentview, ok, password, phoneContainer, progressBar,
          register, registerContainer, tvDescription, tvEmail, tvHelp, tvPhone, username);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
