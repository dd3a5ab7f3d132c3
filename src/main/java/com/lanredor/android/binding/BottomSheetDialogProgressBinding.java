/*
 * Binds bottom_sheet_dialog_progress: a LinearLayout root holding a cancel TextView, a greyBar
 * View, a message TextView and a ProgressBar. bind looks these up in the order cancelButton,
 * greyBar, message, progressBar, and returns a binding only when all four are present. Any absence
 * throws a NullPointerException naming that id. The root itself supplies both rootView and
 * rootContainer, so it must be a LinearLayout.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class BottomSheetDialogProgressBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final View greyBar;

    @NonNull
    public final LinearLayout rootContainer;

    @NonNull
    public final TextView messageTextView;

    @NonNull
    public final ProgressBar progressBar;

    private BottomSheetDialogProgressBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView cancelButton,
        @NonNull View greyBar,
        @NonNull LinearLayout rootContainer,
        @NonNull TextView messageTextView,
        @NonNull ProgressBar progressBar
    ) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.greyBar = greyBar;
        this.rootContainer = rootContainer;
        this.messageTextView = messageTextView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetDialogProgressBinding bind(@NonNull View view) {
        int id;
        // id is reassigned before every lookup. When a check fails and control reaches the break,
        // id still names the view that was not found, and the two lines after the block turn it
        // into the error message.
        missingId: {
            id = R.id.cancelButton;
            TextView cancelButton = (TextView) view.findViewById(id);
            if (cancelButton != null) {
                id = com.lanredor.android.R.id.greyBar;
                View greyBar = view.findViewById(id);
                if (greyBar != null) {
                    // Casting the root here, in the middle of the chain, means a non-LinearLayout
                    // root throws ClassCastException before message or progressBar is searched.
                    LinearLayout rootContainer = (LinearLayout) view;

                    // The field messageTextView is filled from the id message, not from an id
                    // matching the field name.
                    id = R.id.message;
                    TextView messageTextView = (TextView) view.findViewById(id);
                    if (messageTextView != null) {
                        id = com.lanredor.android.R.id.progressBar;
                        ProgressBar progressBar = (ProgressBar) view.findViewById(id);
                        if (progressBar != null) {
                            return new BottomSheetDialogProgressBinding((LinearLayout) view, cancelButton, greyBar, rootContainer, messageTextView, progressBar);
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BottomSheetDialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetDialogProgressBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.bottom_sheet_dialog_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
