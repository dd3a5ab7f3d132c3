/*
 * Binds bottom_sheet_dialog_font_family, a LinearLayout root holding a RecyclerView
 * fontFamilyRecyclerView and a plain View greyBar. bind checks the RecyclerView first and greyBar
 * second, and returns as soon as both exist. Otherwise it throws a NullPointerException naming the
 * first id not found. The root LinearLayout is stored twice, as rootView and as rootContainer.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class BottomSheetDialogFontFamilyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView fontFamilyRecyclerView;

    @NonNull
    public final View greyBar;

    @NonNull
    public final LinearLayout rootContainer;

    private BottomSheetDialogFontFamilyBinding(
        @NonNull LinearLayout rootView,
        @NonNull RecyclerView fontFamilyRecyclerView,
        @NonNull View greyBar,
        @NonNull LinearLayout rootContainer
    ) {
        this.rootView = rootView;
        this.fontFamilyRecyclerView = fontFamilyRecyclerView;
        this.greyBar = greyBar;
        this.rootContainer = rootContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetDialogFontFamilyBinding bind(@NonNull View view) {
        int id;
        // Each branch sets id before its lookup and falls through to the break on failure, so the
        // message names exactly the view that was missing. The recycler view is tested before
        // greyBar, so with both absent only fontFamilyRecyclerView is reported.
        missingId: {
            id = R.id.fontFamilyRecyclerView;
            RecyclerView fontFamilyRecyclerView = (RecyclerView) view.findViewById(id);
            if (fontFamilyRecyclerView != null) {
                id = R.id.greyBar;
                View greyBar = view.findViewById(id);
                if (greyBar != null) {
                    // rootContainer is not looked up by id; it is the root itself, cast to
                    // LinearLayout. A different root type therefore fails with ClassCastException
                    // rather than the missing-view message.
                    LinearLayout rootContainer = (LinearLayout) view;

                    return new BottomSheetDialogFontFamilyBinding((LinearLayout) view, fontFamilyRecyclerView, greyBar, rootContainer);
                }
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BottomSheetDialogFontFamilyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetDialogFontFamilyBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_font_family, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
