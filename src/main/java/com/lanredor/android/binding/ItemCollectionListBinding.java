/*
 * Binds item_collection_list, whose root is a MaterialCardView holding one required TextView,
 * tv_name. bind looks up tv_name with a single null check and throws a NullPointerException with
 * its resource name if it is absent. Otherwise it casts the root to MaterialCardView for getRoot.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.lanredor.android.R;

public final class ItemCollectionListBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView tvName;

    private ItemCollectionListBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvName) {
        this.rootView = rootView;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCollectionListBinding bind(@NonNull View view) {
        int id = R.id.tv_name;
        TextView tvName = (TextView) view.findViewById(id);
        if (tvName == null) {
            String missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast comes after the lookup, so a layout missing tv_name reports the missing id even
        // if its root is not a MaterialCardView.
        return new ItemCollectionListBinding((MaterialCardView) view, tvName);
    }

    @NonNull
    public static ItemCollectionListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCollectionListBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating against parent without attaching gives the card layout params from parent.
        // Adding it is left to the branch below.
        View root = inflater.inflate(com.lanredor.android.R.layout.item_collection_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
