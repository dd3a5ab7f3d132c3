/*
 * Holds typed references to the views of the lcp_authentication_dialog layout: a root
 * LinearLayout, confirm and help text views, a passphrase field with its wrapping layout, and a
 * prompt. The inflate methods inflate the layout and pass its root to bind. Code that already has
 * an inflated view can call bind directly. bind finds each child by id, throws if any is absent,
 * and only then builds the instance.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LcpAuthenticationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnHelp;

  @NonNull
  public final TextInputEditText passphraseInput;

  @NonNull
  public final TextInputLayout passphraseInputLayout;

  @NonNull
  public final TextView prompt;

  /**
   * Private, so instances come only from bind, which has already checked that every view exists
   * and is non-null.
   */
  private LcpAuthenticationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnConfirm, @NonNull TextView btnHelp,
      @NonNull TextInputEditText passphraseInput, @NonNull TextInputLayout passphraseInputLayout,
      @NonNull TextView prompt) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnHelp = btnHelp;
    this.passphraseInput = passphraseInput;
    this.passphraseInputLayout = passphraseInputLayout;
    this.prompt = prompt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LcpAuthenticationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LcpAuthenticationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view below instead, so root is always the
    // layout's own root rather than the parent returned by an attaching inflate.
    View root = inflater.inflate(R.layout.lcp_authentication_dialog, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LcpAuthenticationDialogBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // The labeled block exits at the first absent view, leaving id set to that view's id; reaching
    // the return means all five lookups succeeded.
    missingId: {
      id = R.id.btn_confirm;
      TextView btnConfirm = (TextView) rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_help;
      TextView btnHelp = (TextView) rootView.findViewById(id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.passphraseInput;
      TextInputEditText passphraseInput = (TextInputEditText) rootView.findViewById(id);
      if (passphraseInput == null) {
        break missingId;
      }

      id = R.id.passphraseInputLayout;
      TextInputLayout passphraseInputLayout = (TextInputLayout) rootView.findViewById(id);
      if (passphraseInputLayout == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = (TextView) rootView.findViewById(id);
      if (prompt == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LcpAuthenticationDialogBinding((LinearLayout) rootView, btnConfirm, btnHelp,
          passphraseInput, passphraseInputLayout, prompt);
    }
    // Turns the numeric id into its resource name for the message, such as a name ending in
    // id/btn_help.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
