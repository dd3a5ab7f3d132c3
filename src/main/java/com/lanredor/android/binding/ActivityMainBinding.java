/*
 * Binds the activity_main layout: a LinearLayout root holding a FrameLayout with id container and
 * a BottomNavigationView with id navigationView. inflate creates the tree, optionally adds it to a
 * parent, and hands it to bind. bind looks up both children, stops at the first one absent, and
 * throws with that id. rootContainer and getRoot return the same LinearLayout instance.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final BottomNavigationView navigationView;

    @NonNull
    public final LinearLayout rootContainer;

    private ActivityMainBinding(
        @NonNull LinearLayout rootView,
        @NonNull FrameLayout container,
        @NonNull BottomNavigationView navigationView,
        @NonNull LinearLayout rootContainer
    ) {
        this.rootView = rootView;
        this.container = container;
        this.navigationView = navigationView;
        this.rootContainer = rootContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View view) {
        int id;
        // id always holds the last id searched, so breaking out of this block reports the first
        // missing view. For example, if container is found but navigationView is not, the message
        // carries the resource name of navigationView.
        missingId: {
            id = R.id.container;
            FrameLayout container = (FrameLayout) view.findViewById(id);
            if (container != null) {
                id = com.lanredor.android.R.id.navigationView;
                BottomNavigationView navigationView = (BottomNavigationView) view.findViewById(id);
                if (navigationView != null) {
                    LinearLayout rootContainer = (LinearLayout) view;

                    return new ActivityMainBinding((LinearLayout) view, container, navigationView, rootContainer);
                }
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The parent is passed only so the root's layout parameters are resolved against it.
        // Attaching stays false here and is done by addView below, so attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
