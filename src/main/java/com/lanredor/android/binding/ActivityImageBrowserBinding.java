/*
 * Wraps the activity_image_browser layout, whose root is itself a PhotoView, so one view serves as
 * both the binding root and its photoView field. inflate builds the view tree and then calls bind,
 * which only casts the root. No child lookups happen, so the layout needs no view ids.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Objects;

public final class ActivityImageBrowserBinding implements ViewBinding {
    @NonNull
    private final PhotoView rootView;

    @NonNull
    public final PhotoView photoView;

    private ActivityImageBrowserBinding(@NonNull PhotoView rootView, @NonNull PhotoView photoView) {
        this.rootView = rootView;
        this.photoView = photoView;
    }

    @Override
    @NonNull
    public PhotoView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityImageBrowserBinding bind(@NonNull View view) {
        // A null view fails here with a message naming rootView. A view that is not a PhotoView
        // fails on the cast below with ClassCastException.
        Objects.requireNonNull(view, "rootView");

        PhotoView photoView = (PhotoView) view;
        return new ActivityImageBrowserBinding(photoView, photoView);
    }

    @NonNull
    public static ActivityImageBrowserBinding inflate(@NonNull LayoutInflater inflater) {
        return ActivityImageBrowserBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityImageBrowserBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.activity_image_browser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ActivityImageBrowserBinding.bind(root);
    }
}
