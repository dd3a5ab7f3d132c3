/*
 * Gives typed access to the views of the catalog login layout, including two Material text-input
 * fields bound together with their wrapping layouts. inflate loads R.layout.catalog_login_fragment
 * and passes the root to bind. bind resolves each id in declaration order and throws a
 * NullPointerException naming the first id it cannot find. The root must be a FrameLayout.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class CatalogLoginFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound from R.id.btn_help, so the field name drops the btn_ prefix; login and register follow
   * the same pattern with btn_login and btn_register.
   */
  @NonNull
  public final TextView help;

  @NonNull
  public final TextView login;

  @NonNull
  public final Button register;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView logo;

  /**
   * Edit text nested in passwordInputLayout; both are bound separately because text lives on the
   * edit text while the TextInputLayout carries hint and error state.
   */
  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout registerContainer;

  @NonNull
  public final TextInputEditText usernameInput;

  @NonNull
  public final TextInputLayout usernameInputLayout;

  private CatalogLoginFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView help,
      @NonNull TextView login, @NonNull Button register, @NonNull TextView description,
      @NonNull ImageView logo, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordInputLayout, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout registerContainer, @NonNull TextInputEditText usernameInput,
      @NonNull TextInputLayout usernameInputLayout) {
    this.rootView = rootView;
    this.help = help;
    this.login = login;
    this.register = register;
    this.description = description;
    this.logo = logo;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.progressBar = progressBar;
    this.registerContainer = registerContainer;
    this.usernameInput = usernameInput;
    this.usernameInputLayout = usernameInputLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogLoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogLoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here; attaching happens below, so attachToParent
    // true with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.catalog_login_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogLoginFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break jumps past the return to the throw with id still holding the failed lookup; for a
    // layout lacking R.id.logo, the help, login, register and description lookups pass and the
    // message names the logo id.
    missingId: {
      id = R.id.btn_help;
      TextView help = rootView.findViewById(id);
      if (help == null) {
        break missingId;
      }

      id = R.id.btn_login;
      // Typed as TextView although its id carries a btn_ prefix, so any TextView subclass, a
      // Button included, satisfies the lookup.
      TextView login = rootView.findViewById(id);
      if (login == null) {
        break missingId;
      }

      id = R.id.btn_register;
      Button register = rootView.findViewById(id);
      if (register == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.password_input;
      // findViewById's generic result is cast to TextInputEditText at assignment, so a view of
      // another type under this id throws ClassCastException rather than returning null.
      TextInputEditText passwordInput = rootView.findViewById(id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = rootView.findViewById(id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.register_container;
      LinearLayout registerContainer = rootView.findViewById(id);
      if (registerContainer == null) {
        break missingId;
      }

      id = R.id.username_input;
      TextInputEditText usernameInput = rootView.findViewById(id);
      if (usernameInput == null) {
        break missingId;
      }

      id = R.id.username_input_layout;
      TextInputLayout usernameInputLayout = rootView.findViewById(id);
      if (usernameInputLayout == null) {
        break missingId;
      }

      // The root cast happens only after all eleven lookups succeed, and a root that is not a
      // FrameLayout throws ClassCastException.
      return new CatalogLoginFragmentBinding((FrameLayout) rootView, help, login, register,
          description, logo, passwordInput, passwordInputLayout, progressBar, registerContainer,
          usernameInput, usernameInputLayout);
    }
    // Resolves the failing id to its resource name so the message identifies the view by name
    // instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
