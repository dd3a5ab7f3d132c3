/*
 * Collects the reader settings sheet's controls into one object: inflate builds the
 * bottom_sheet_dialog_book_user_settings layout and hands its root to bind, which resolves each
 * control by id and passes all of them to the private constructor. Callers then reach the buttons,
 * checkboxes, theme images, brightness seek bar and state labels through public final fields
 * instead of repeated findViewById calls. Every field is set once in the constructor and nothing
 * else is stored, so a binding stays tied to the view tree it was built from.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.lanredor.android.R;

public final class BottomSheetBookUserSettingsBinding implements ViewBinding {
  /**
   * Root of the bound tree; it is the same ScrollView object that the public scrollView field
   * holds, because bind casts the passed view for both.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Less/more button pairs for each stepped setting. The binding attaches no listeners and sets no
   * text; it only exposes the views.
   */
  @NonNull
  public final MaterialButton btnFontSizeLess;

  @NonNull
  public final MaterialButton btnFontSizeMore;

  @NonNull
  public final MaterialButton btnLetterSpacingLess;

  @NonNull
  public final MaterialButton btnLetterSpacingMore;

  @NonNull
  public final MaterialButton btnLineHeightLess;

  @NonNull
  public final MaterialButton btnLineHeightMore;

  @NonNull
  public final MaterialButton btnMarginsLess;

  @NonNull
  public final MaterialButton btnMarginsMore;

  @NonNull
  public final MaterialButton btnTextAlignmentJustify;

  @NonNull
  public final MaterialButton btnTextAlignmentStart;

  @NonNull
  public final MaterialButton btnWordSpacingLess;

  @NonNull
  public final MaterialButton btnWordSpacingMore;

  @NonNull
  public final CheckBox cbPublishersDefault;

  /**
   * The field name differs from its resource id: it is filled from R.id.checkbox_auto_brightness,
   * so searching the layout for a cb-prefixed id finds nothing.
   */
  @NonNull
  public final CheckBox cbAutoBrightness;

  /**
   * Four theme images; each must exist in the layout, since bind stops at the first one it cannot
   * find.
   */
  @NonNull
  public final ImageView ivThemeAuto;

  @NonNull
  public final ImageView ivThemeOne;

  @NonNull
  public final ImageView ivThemeThree;

  @NonNull
  public final ImageView ivThemeTwo;

  @NonNull
  public final LinearLayout llAdvancedSettings;

  @NonNull
  public final LinearLayout llBasicSettings;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this field and getRoot return
   * the same object.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Typed as plain View, so any widget class under the notch id satisfies the lookup.
   */
  @NonNull
  public final View notch;

  @NonNull
  public final SeekBar seekbarBrightness;

  @NonNull
  public final TextView tvFontFamilyState;

  @NonNull
  public final TextView tvFontSizeState;

  @NonNull
  public final TextView tvLetterSpacingState;

  @NonNull
  public final TextView tvLineHeightState;

  @NonNull
  public final TextView tvMarginsState;

  @NonNull
  public final TextView tvWordSpacingState;

  /**
   * Private, so instances come only from bind, which ensures every argument was found. The
   * argument order must match the call in bind exactly, because many adjacent parameters share a
   * type and a swap would still compile.
   */
  private BottomSheetBookUserSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnFontSizeLess, @NonNull MaterialButton btnFontSizeMore,
      @NonNull MaterialButton btnLetterSpacingLess, @NonNull MaterialButton btnLetterSpacingMore,
      @NonNull MaterialButton btnLineHeightLess, @NonNull MaterialButton btnLineHeightMore,
      @NonNull MaterialButton btnMarginsLess, @NonNull MaterialButton btnMarginsMore,
      @NonNull MaterialButton btnTextAlignmentJustify,
      @NonNull MaterialButton btnTextAlignmentStart,
      @NonNull MaterialButton btnWordSpacingLess, @NonNull MaterialButton btnWordSpacingMore,
      @NonNull CheckBox cbPublishersDefault, @NonNull CheckBox cbAutoBrightness,
      @NonNull ImageView ivThemeAuto, @NonNull ImageView ivThemeOne,
      @NonNull ImageView ivThemeThree, @NonNull ImageView ivThemeTwo,
      @NonNull LinearLayout llAdvancedSettings, @NonNull LinearLayout llBasicSettings,
      @NonNull ScrollView scrollView, @NonNull View notch, @NonNull SeekBar seekbarBrightness,
      @NonNull TextView tvFontFamilyState, @NonNull TextView tvFontSizeState,
      @NonNull TextView tvLetterSpacingState, @NonNull TextView tvLineHeightState,
      @NonNull TextView tvMarginsState, @NonNull TextView tvWordSpacingState) {
    this.rootView = rootView;
    this.btnFontSizeLess = btnFontSizeLess;
    this.btnFontSizeMore = btnFontSizeMore;
    this.btnLetterSpacingLess = btnLetterSpacingLess;
    this.btnLetterSpacingMore = btnLetterSpacingMore;
    this.btnLineHeightLess = btnLineHeightLess;
    this.btnLineHeightMore = btnLineHeightMore;
    this.btnMarginsLess = btnMarginsLess;
    this.btnMarginsMore = btnMarginsMore;
    this.btnTextAlignmentJustify = btnTextAlignmentJustify;
    this.btnTextAlignmentStart = btnTextAlignmentStart;
    this.btnWordSpacingLess = btnWordSpacingLess;
    this.btnWordSpacingMore = btnWordSpacingMore;
    this.cbPublishersDefault = cbPublishersDefault;
    this.cbAutoBrightness = cbAutoBrightness;
    this.ivThemeAuto = ivThemeAuto;
    this.ivThemeOne = ivThemeOne;
    this.ivThemeThree = ivThemeThree;
    this.ivThemeTwo = ivThemeTwo;
    this.llAdvancedSettings = llAdvancedSettings;
    this.llBasicSettings = llBasicSettings;
    this.scrollView = scrollView;
    this.notch = notch;
    this.seekbarBrightness = seekbarBrightness;
    this.tvFontFamilyState = tvFontFamilyState;
    this.tvFontSizeState = tvFontSizeState;
    this.tvLetterSpacingState = tvLetterSpacingState;
    this.tvLineHeightState = tvLineHeightState;
    this.tvMarginsState = tvMarginsState;
    this.tvWordSpacingState = tvWordSpacingState;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Resolves 28 child views by id in field order (scrollView comes from the root itself), stopping
   * at the first missing one. For example, if btn_marginsLess is absent, the six button lookups
   * before it succeed, id is left at R.id.btn_marginsLess, the break skips everything after it,
   * and the thrown message ends with that resource's name.
   */
  @NonNull
  public static BottomSheetBookUserSettingsBinding bind(@NonNull View view) {
    // Carries the id being searched so the code after the labeled block can name whichever lookup
    // broke out.
    int id;
    missingId: {
      id = R.id.btn_fontSizeLess;
      MaterialButton btnFontSizeLess = view.findViewById(id);
      if (btnFontSizeLess == null) {
        break missingId;
      }

      id = R.id.btn_fontSizeMore;
      MaterialButton btnFontSizeMore = view.findViewById(id);
      if (btnFontSizeMore == null) {
        break missingId;
      }

      id = R.id.btn_letterSpacingLess;
      MaterialButton btnLetterSpacingLess = view.findViewById(id);
      if (btnLetterSpacingLess == null) {
        break missingId;
      }

      id = R.id.btn_letterSpacingMore;
      MaterialButton btnLetterSpacingMore = view.findViewById(id);
      if (btnLetterSpacingMore == null) {
        break missingId;
      }

      id = R.id.btn_lineHeightLess;
      MaterialButton btnLineHeightLess = view.findViewById(id);
      if (btnLineHeightLess == null) {
        break missingId;
      }

      id = R.id.btn_lineHeightMore;
      MaterialButton btnLineHeightMore = view.findViewById(id);
      if (btnLineHeightMore == null) {
        break missingId;
      }

      id = R.id.btn_marginsLess;
      MaterialButton btnMarginsLess = view.findViewById(id);
      if (btnMarginsLess == null) {
        break missingId;
      }

      id = R.id.btn_marginsMore;
      MaterialButton btnMarginsMore = view.findViewById(id);
      if (btnMarginsMore == null) {
        break missingId;
      }

      id = R.id.btn_textAlignmentJustify;
      MaterialButton btnTextAlignmentJustify = view.findViewById(id);
      if (btnTextAlignmentJustify == null) {
        break missingId;
      }

      id = R.id.btn_textAlignmentStart;
      MaterialButton btnTextAlignmentStart = view.findViewById(id);
      if (btnTextAlignmentStart == null) {
        break missingId;
      }

      id = R.id.btn_wordSpacingLess;
      MaterialButton btnWordSpacingLess = view.findViewById(id);
      if (btnWordSpacingLess == null) {
        break missingId;
      }

      id = R.id.btn_wordSpacingMore;
      MaterialButton btnWordSpacingMore = view.findViewById(id);
      if (btnWordSpacingMore == null) {
        break missingId;
      }

      id = R.id.cb_publishersDefault;
      CheckBox cbPublishersDefault = view.findViewById(id);
      if (cbPublishersDefault == null) {
        break missingId;
      }

      id = R.id.checkbox_auto_brightness;
      CheckBox cbAutoBrightness = view.findViewById(id);
      if (cbAutoBrightness == null) {
        break missingId;
      }

      id = R.id.iv_theme_auto;
      ImageView ivThemeAuto = view.findViewById(id);
      if (ivThemeAuto == null) {
        break missingId;
      }

      id = R.id.iv_theme_one;
      ImageView ivThemeOne = view.findViewById(id);
      if (ivThemeOne == null) {
        break missingId;
      }

      id = R.id.iv_theme_three;
      ImageView ivThemeThree = view.findViewById(id);
      if (ivThemeThree == null) {
        break missingId;
      }

      id = R.id.iv_theme_two;
      ImageView ivThemeTwo = view.findViewById(id);
      if (ivThemeTwo == null) {
        break missingId;
      }

      id = R.id.ll_advancedSettings;
      LinearLayout llAdvancedSettings = view.findViewById(id);
      if (llAdvancedSettings == null) {
        break missingId;
      }

      id = R.id.ll_basicSettings;
      LinearLayout llBasicSettings = view.findViewById(id);
      if (llBasicSettings == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a ScrollView throws
      // ClassCastException here, after the first twenty lookups have passed but before notch is
      // checked.
      ScrollView scrollView = (ScrollView) view;

      // Fully qualified, but this is the same R class as the imported one used by the other
      // lookups.
      id = com.lanredor.android.R.id.notch;
      View notch = view.findViewById(id);
      if (notch == null) {
        break missingId;
      }

      id = R.id.seekbar_brightness;
      SeekBar seekbarBrightness = view.findViewById(id);
      if (seekbarBrightness == null) {
        break missingId;
      }

      id = R.id.tv_fontFamilyState;
      TextView tvFontFamilyState = view.findViewById(id);
      if (tvFontFamilyState == null) {
        break missingId;
      }

      id = R.id.tv_fontSizeState;
      TextView tvFontSizeState = view.findViewById(id);
      if (tvFontSizeState == null) {
        break missingId;
      }

      id = R.id.tv_letterSpacingState;
      TextView tvLetterSpacingState = view.findViewById(id);
      if (tvLetterSpacingState == null) {
        break missingId;
      }

      id = R.id.tv_lineHeightState;
      TextView tvLineHeightState = view.findViewById(id);
      if (tvLineHeightState == null) {
        break missingId;
      }

      id = R.id.tv_marginsState;
      TextView tvMarginsState = view.findViewById(id);
      if (tvMarginsState == null) {
        break missingId;
      }

      id = R.id.tv_wordSpacingState;
      TextView tvWordSpacingState = view.findViewById(id);
      if (tvWordSpacingState == null) {
        break missingId;
      }

      // Every argument is non-null by this point, matching the @NonNull fields; the views are
      // passed as found, not copied or wrapped.
      return new BottomSheetBookUserSettingsBinding((ScrollView) view, btnFontSizeLess,
          btnFontSizeMore, btnLetterSpacingLess, btnLetterSpacingMore, btnLineHeightLess,
          btnLineHeightMore, btnMarginsLess, btnMarginsMore, btnTextAlignmentJustify,
          btnTextAlignmentStart, btnWordSpacingLess, btnWordSpacingMore, cbPublishersDefault,
          cbAutoBrightness, ivThemeAuto, ivThemeOne, ivThemeThree, ivThemeTwo,
          llAdvancedSettings, llBasicSettings, scrollView, notch, seekbarBrightness,
          tvFontFamilyState, tvFontSizeState, tvLetterSpacingState, tvLineHeightState,
          tvMarginsState, tvWordSpacingState);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BottomSheetBookUserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBookUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done by addView below, so attachToParent
    // true with a null parent throws NullPointerException there.
    View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_book_user_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root, so lookups stay within this sheet's views even when
    // parent already holds other children.
    return bind(root);
  }
}
