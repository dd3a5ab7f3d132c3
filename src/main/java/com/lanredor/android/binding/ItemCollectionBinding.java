/*
 * Binds item_collection, a LinearLayout root with two TextViews, section_header_tv and
 * section_name_tv. bind looks up the header first, then the name, and builds the binding from the
 * root and both views. A missing one ends in a NullPointerException naming its id.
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

public final class ItemCollectionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView sectionHeaderTv;

    @NonNull
    public final TextView sectionNameTv;

    private ItemCollectionBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView sectionHeaderTv,
        @NonNull TextView sectionNameTv
    ) {
        this.rootView = rootView;
        this.sectionHeaderTv = sectionHeaderTv;
        this.sectionNameTv = sectionNameTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCollectionBinding bind(@NonNull View view) {
        int id;
        // Breaking out of this labelled block is the only path to the error lines below. The
        // return inside it exits the method when both views exist.
        missingId: {
            id = R.id.section_header_tv;
            TextView sectionHeaderTv = (TextView) view.findViewById(id);
            if (sectionHeaderTv != null) {
                id = R.id.section_name_tv;
                // This is reached only when the header view exists, so with both text views absent
                // the message names section_header_tv.
                TextView sectionNameTv = (TextView) view.findViewById(id);
                if (sectionNameTv != null) {
                    return new ItemCollectionBinding((LinearLayout) view, sectionHeaderTv, sectionNameTv);
                }
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemCollectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCollectionBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The one-argument inflate calls this with a null parent and false, producing a detached
        // root that the caller adds itself.
        View root = inflater.inflate(R.layout.item_collection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
