/*
 * Binds fragment_mypurchases, whose only tracked view is its LinearLayout root. No child is looked
 * up, so bind succeeds for any non-null LinearLayout. inflate builds the layout, adds it to the
 * parent when asked, and passes the root to bind.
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

import java.util.Objects;

public final class FragmentMypurchasesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private FragmentMypurchasesBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMypurchasesBinding bind(@NonNull View view) {
        // A null view stops here with a NullPointerException labelled rootView, before the cast. A
        // non-LinearLayout view fails at the cast instead.
        Objects.requireNonNull(view, "rootView");

        return new FragmentMypurchasesBinding((LinearLayout) view);
    }

    @NonNull
    public static FragmentMypurchasesBinding inflate(@NonNull LayoutInflater inflater) {
        return FragmentMypurchasesBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMypurchasesBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.fragment_mypurchases, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FragmentMypurchasesBinding.bind(root);
    }
}
