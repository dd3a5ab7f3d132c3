/*
 * Binds bottom_sheet_dialog_opds_facets, a LinearLayout root with one required child, greyBar.
 * Because only one view is looked up, bind uses a single null check instead of a labelled block,
 * and reuses the root as rootContainer. Both inflate overloads end in bind.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class BottomSheetDialogOpdsFacetsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View greyBar;

    @NonNull
    public final LinearLayout rootContainer;

    private BottomSheetDialogOpdsFacetsBinding(
        @NonNull LinearLayout rootView,
        @NonNull View greyBar,
        @NonNull LinearLayout rootContainer
    ) {
        this.rootView = rootView;
        this.greyBar = greyBar;
        this.rootContainer = rootContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetDialogOpdsFacetsBinding bind(@NonNull View view) {
        int id = R.id.greyBar;
        // findViewById searches the root and all its descendants, so greyBar may sit at any depth
        // in the layout.
        View greyBar = view.findViewById(id);
        if (greyBar == null) {
            // getResourceName turns the numeric id into its package:type/entry name, so the
            // exception text shows the id as written in the layout rather than a raw number.
            String missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        LinearLayout rootContainer = (LinearLayout) view;

        return new BottomSheetDialogOpdsFacetsBinding((LinearLayout) view, greyBar, rootContainer);
    }

    @NonNull
    public static BottomSheetDialogOpdsFacetsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetDialogOpdsFacetsBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_opds_facets, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
