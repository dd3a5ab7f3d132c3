/*
 * Gives typed access to the views of R.layout.fragment_catalogs: a list with its progress bar, two
 * action buttons, a card sheet, a dimming overlay, a reveal layout and five text views. inflate
 * builds the layout and forwards its root to bind. bind looks up the twelve children by ID in a
 * fixed order, aborts with a NullPointerException naming the first absent one, and otherwise
 * constructs the binding. The root must be a CoordinatorLayout, which is the type getRoot returns.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.lanredor.android.widgets.MyFab;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gordonwong.materialsheetfab.DimOverlayFrameLayout;

import io.codetail.widget.RevealLinearLayout;

public final class FragmentCatalogsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found under ID fab. It is separate from myFab, which is found under my_fab, and bind requires
   * both to exist.
   */
  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final MaterialCardView fabSheet;

  @NonNull
  public final MyFab myFab;

  @NonNull
  public final DimOverlayFrameLayout overlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RevealLinearLayout revealLayout;

  @NonNull
  public final TextView addUrlText;

  @NonNull
  public final TextView calibreText;

  @NonNull
  public final TextView dropboxText;

  @NonNull
  public final TextView googleDriveText;

  @NonNull
  public final TextView librariesText;

  /**
   * Private, so every instance comes from bind with all twelve views already checked for null.
   */
  private FragmentCatalogsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull MaterialCardView fabSheet,
      @NonNull MyFab myFab, @NonNull DimOverlayFrameLayout overlay,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull RevealLinearLayout revealLayout, @NonNull TextView addUrlText,
      @NonNull TextView calibreText, @NonNull TextView dropboxText, @NonNull TextView googleDriveText,
      @NonNull TextView librariesText) {
    this.rootView = rootView;
    this.fab = fab;
    this.fabSheet = fabSheet;
    this.myFab = myFab;
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.revealLayout = revealLayout;
    this.addUrlText = addUrlText;
    this.calibreText = calibreText;
    this.dropboxText = dropboxText;
    this.googleDriveText = googleDriveText;
    this.librariesText = librariesText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatalogsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatalogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the layout's own root comes back. Passing parent still
    // lets inflate give the root layout params suited to that container.
    View root = inflater.inflate(R.layout.fragment_catalogs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is checked by bind in the same way whether or not it was attached above.
    return bind(root);
  }

  @NonNull
  public static FragmentCatalogsBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its resource name.
    int id;
    // A break leaves this block before the return and goes to the throw, with id set to the ID
    // just tried. For example, if fab and fab_sheet are found but my_fab is not, id is
    // R.id.my_fab.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.fab_sheet;
      MaterialCardView fabSheet = rootView.findViewById(id);
      if (fabSheet == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.my_fab;
      // findViewById's result is cast to MyFab on assignment, so the view with ID my_fab must be
      // that class or a subclass; any other class throws ClassCastException instead of failing the
      // null check.
      MyFab myFab = rootView.findViewById(id);
      if (myFab == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.overlay;
      DimOverlayFrameLayout overlay = rootView.findViewById(id);
      if (overlay == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.rllayout;
      // Same rule for the view under rllayout, which must be a RevealLinearLayout.
      RevealLinearLayout revealLayout = rootView.findViewById(id);
      if (revealLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_add_a_url;
      TextView addUrlText = rootView.findViewById(id);
      if (addUrlText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_calibre;
      TextView calibreText = rootView.findViewById(id);
      if (calibreText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_dropbox;
      TextView dropboxText = rootView.findViewById(id);
      if (dropboxText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_google_drive;
      TextView googleDriveText = rootView.findViewById(id);
      if (googleDriveText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_libraries;
      TextView librariesText = rootView.findViewById(id);
      if (librariesText == null) {
        break missingId;
      }

      // Runs only after all twelve lookups succeed. A root that is not a CoordinatorLayout throws
      // ClassCastException here.
      return new FragmentCatalogsBinding((CoordinatorLayout) rootView, fab, fabSheet, myFab,
          overlay, progressBar, recyclerView, revealLayout, addUrlText, calibreText, dropboxText,
          googleDriveText, librariesText);
    }
    // getResourceName converts the failed numeric ID into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
