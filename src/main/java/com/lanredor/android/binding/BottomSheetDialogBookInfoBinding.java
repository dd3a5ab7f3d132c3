/*
 * Binds the bottom_sheet_dialog_book_info layout, whose root is a LinearLayout, to a holder of
 * twenty-five descendants looked up by id plus the root itself. inflate builds the view tree and
 * hands it to bind. bind searches for each id in a fixed order and stops at the first one that
 * returns null, throwing an exception that names that id. The holder only stores the references it
 * was given; any later changes to the views are made through these final fields by callers.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class BottomSheetDialogBookInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView acsTipsButton;

  @NonNull
  public final TextView actionButton;

  @NonNull
  public final LinearLayout actionLocalLayout;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final LinearLayout editCategoriesButton;

  @NonNull
  public final LinearLayout editCollectionsButton;

  @NonNull
  public final LinearLayout extendLayout;

  /**
   * Kept as a plain View because bind does no cast on it, so any view class carrying the greyBar
   * id is accepted.
   */
  @NonNull
  public final View greyBar;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView primaryButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressionText;

  @NonNull
  public final LinearLayout remoteLayout;

  @NonNull
  public final LinearLayout returnLayout;

  /**
   * Refers to the root view, not a descendant. It is obtained by a cast rather than findViewById,
   * so its id can never be the one named in the missing-view message.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView secondaryButton;

  @NonNull
  public final LinearLayout statusOpdsLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout swapVersionButton;

  @NonNull
  public final ImageView swapVersionIcon;

  @NonNull
  public final TextView swapVersionTitle;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView visibilityIcon;

  @NonNull
  public final LinearLayout visibilityLayout;

  @NonNull
  public final TextView visibilityText;

  /**
   * Parameters follow the lookup order in bind, not the field declaration order. Many LinearLayout
   * and TextView parameters sit side by side, so a swapped argument at the call site still
   * compiles but wires the wrong view to a field.
   */
  private BottomSheetDialogBookInfoBinding(@NonNull LinearLayout root,
      @NonNull TextView acsTipsButton, @NonNull TextView actionButton,
      @NonNull LinearLayout deleteButton, @NonNull LinearLayout editCategoriesButton,
      @NonNull LinearLayout editCollectionsButton, @NonNull TextView primaryButton,
      @NonNull TextView secondaryButton, @NonNull LinearLayout swapVersionButton,
      @NonNull ImageView swapVersionIcon, @NonNull TextView swapVersionTitle,
      @NonNull View greyBar, @NonNull ImageView coverImage, @NonNull ImageView visibilityIcon,
      @NonNull LinearLayout actionLocalLayout, @NonNull LinearLayout extendLayout,
      @NonNull LinearLayout remoteLayout, @NonNull LinearLayout returnLayout,
      @NonNull LinearLayout statusOpdsLayout, @NonNull LinearLayout visibilityLayout,
      @NonNull LinearLayout rootLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView authorText,
      @NonNull TextView progressionText, @NonNull TextView statusText, @NonNull TextView titleText,
      @NonNull TextView visibilityText) {
    this.root = root;
    this.acsTipsButton = acsTipsButton;
    this.actionButton = actionButton;
    this.deleteButton = deleteButton;
    this.editCategoriesButton = editCategoriesButton;
    this.editCollectionsButton = editCollectionsButton;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.swapVersionButton = swapVersionButton;
    this.swapVersionIcon = swapVersionIcon;
    this.swapVersionTitle = swapVersionTitle;
    this.greyBar = greyBar;
    this.coverImage = coverImage;
    this.visibilityIcon = visibilityIcon;
    this.actionLocalLayout = actionLocalLayout;
    this.extendLayout = extendLayout;
    this.remoteLayout = remoteLayout;
    this.returnLayout = returnLayout;
    this.statusOpdsLayout = statusOpdsLayout;
    this.visibilityLayout = visibilityLayout;
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.authorText = authorText;
    this.progressionText = progressionText;
    this.statusText = statusText;
    this.titleText = titleText;
    this.visibilityText = visibilityText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BottomSheetDialogBookInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogBookInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params from it. Attachment is left
    // to the branch below so that the same root object is passed to bind either way.
    View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_book_info, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException before
    // bind ever runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDialogBookInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the first missing view.
    int id;
    missingId: {
      // Lookup order decides which id the exception names. If both btn_primary and tv_title are
      // absent, btn_primary is checked first, so the message ends in <package>:id/btn_primary and
      // tv_title is never reached.
      id = R.id.acs_tips_btn;
      // If a view with this id exists but is not a TextView, the cast throws ClassCastException
      // instead of taking the break path.
      TextView acsTipsButton = (TextView) rootView.findViewById(id);
      if (acsTipsButton == null) {
        break missingId;
      }

      id = R.id.btn_action;
      TextView actionButton = (TextView) rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      // btn_delete, btn_edit_categories and btn_edit_collections are cast to LinearLayout, so the
      // click targets here are containers, not TextViews like btn_primary.
      LinearLayout deleteButton = (LinearLayout) rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.btn_edit_categories;
      LinearLayout editCategoriesButton = (LinearLayout) rootView.findViewById(id);
      if (editCategoriesButton == null) {
        break missingId;
      }

      id = R.id.btn_edit_collections;
      LinearLayout editCollectionsButton = (LinearLayout) rootView.findViewById(id);
      if (editCollectionsButton == null) {
        break missingId;
      }

      id = R.id.btn_primary;
      TextView primaryButton = (TextView) rootView.findViewById(id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.btn_secondary;
      TextView secondaryButton = (TextView) rootView.findViewById(id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.btn_swapVersion;
      // btn_swapVersion is a LinearLayout container, and its icon and title are looked up
      // separately next. All three must exist even though they share one prefix.
      LinearLayout swapVersionButton = (LinearLayout) rootView.findViewById(id);
      if (swapVersionButton == null) {
        break missingId;
      }

      id = R.id.btn_swapVersionIcon;
      ImageView swapVersionIcon = (ImageView) rootView.findViewById(id);
      if (swapVersionIcon == null) {
        break missingId;
      }

      id = R.id.btn_swapVersionTitle;
      TextView swapVersionTitle = (TextView) rootView.findViewById(id);
      if (swapVersionTitle == null) {
        break missingId;
      }

      id = R.id.greyBar;
      // There is no cast here, so this step fails only on a missing view, never on a wrong type.
      View greyBar = rootView.findViewById(id);
      if (greyBar == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      // iv_cover, tv_author and tv_title are also ids in other layouts of this package.
      // findViewById searches only rootView and its descendants, so views from those layouts
      // cannot be picked up here.
      ImageView coverImage = (ImageView) rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.iv_visibility;
      ImageView visibilityIcon = (ImageView) rootView.findViewById(id);
      if (visibilityIcon == null) {
        break missingId;
      }

      id = R.id.ll_action_local;
      // The ll_ group of six LinearLayouts is checked before the root cast and the progress and
      // text views. A layout that lacks one of them reports that id before any later id.
      LinearLayout actionLocalLayout = (LinearLayout) rootView.findViewById(id);
      if (actionLocalLayout == null) {
        break missingId;
      }

      id = R.id.ll_extend;
      LinearLayout extendLayout = (LinearLayout) rootView.findViewById(id);
      if (extendLayout == null) {
        break missingId;
      }

      id = R.id.ll_remote;
      LinearLayout remoteLayout = (LinearLayout) rootView.findViewById(id);
      if (remoteLayout == null) {
        break missingId;
      }

      id = R.id.ll_return;
      LinearLayout returnLayout = (LinearLayout) rootView.findViewById(id);
      if (returnLayout == null) {
        break missingId;
      }

      id = R.id.ll_status_opds;
      LinearLayout statusOpdsLayout = (LinearLayout) rootView.findViewById(id);
      if (statusOpdsLayout == null) {
        break missingId;
      }

      id = R.id.ll_visibility;
      LinearLayout visibilityLayout = (LinearLayout) rootView.findViewById(id);
      if (visibilityLayout == null) {
        break missingId;
      }

      // The root view is also exposed under its own id.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // The root cast just above does no lookup and leaves id at ll_visibility, but it cannot
      // break out; a non-LinearLayout root would throw ClassCastException at that cast instead.
      id = R.id.progressbar;
      // The cast is to ProgressBar, so a view with the progressbar id that is some other class
      // fails with ClassCastException.
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView authorText = (TextView) rootView.findViewById(id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.tv_progression;
      TextView progressionText = (TextView) rootView.findViewById(id);
      if (progressionText == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView statusText = (TextView) rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_visibility;
      // tv_visibility is the last id checked, so its absence is reported only when every earlier
      // view was found.
      TextView visibilityText = (TextView) rootView.findViewById(id);
      if (visibilityText == null) {
        break missingId;
      }

      // rootLayout is passed twice, once as the value getRoot returns and once as the rootLayout
      // field, so both name the same LinearLayout.
      return new BottomSheetDialogBookInfoBinding(rootLayout, acsTipsButton,
          actionButton, deleteButton, editCategoriesButton, editCollectionsButton, primaryButton,
          secondaryButton, swapVersionButton, swapVersionIcon, swapVersionTitle, greyBar,
          coverImage, visibilityIcon, actionLocalLayout, extendLayout, remoteLayout, returnLayout,
          statusOpdsLayout, visibilityLayout, rootLayout, progressBar, authorText, progressionText,
          statusText, titleText, visibilityText);
    }
    // Reached only through a break, when id holds the id whose lookup returned null.
    // getResourceName formats it as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException, so callers that catch by type must
    // catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
