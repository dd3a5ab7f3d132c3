/*
 * Binds fragment_onboarding_step: a LinearLayout root with two Buttons, a FrameLayout
 * contentPlaceholder, a LinearLayout ll_header and two TextViews, tv_body and tv_title. inflate
 * creates the tree and calls bind, which looks up the six children one after another. It returns a
 * binding holding them only if every lookup succeeds. On the first null it leaves the nested
 * checks and throws a NullPointerException naming that id, so later views are not searched.
 */
package com.lanredor.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanredor.android.R;

public final class FragmentOnboardingStepBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnPrimary;

    @NonNull
    public final Button btnSecondary;

    @NonNull
    public final FrameLayout contentPlaceholder;

    @NonNull
    public final LinearLayout llHeader;

    @NonNull
    public final TextView tvBody;

    @NonNull
    public final TextView tvTitle;

    private FragmentOnboardingStepBinding(
        @NonNull LinearLayout rootView,
        @NonNull Button btnPrimary,
        @NonNull Button btnSecondary,
        @NonNull FrameLayout contentPlaceholder,
        @NonNull LinearLayout llHeader,
        @NonNull TextView tvBody,
        @NonNull TextView tvTitle
    ) {
        this.rootView = rootView;
        this.btnPrimary = btnPrimary;
        this.btnSecondary = btnSecondary;
        this.contentPlaceholder = contentPlaceholder;
        this.llHeader = llHeader;
        this.tvBody = tvBody;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOnboardingStepBinding bind(@NonNull View view) {
        int id;
        // The six nested checks run in a fixed order: btn_primary, btn_secondary,
        // contentPlaceholder, ll_header, tv_body, tv_title. If ll_header and tv_title are both
        // absent, id stops at ll_header and only that name is reported.
        missingId: {
            id = R.id.btn_primary;
            Button btnPrimary = (Button) view.findViewById(id);
            if (btnPrimary != null) {
                id = R.id.btn_secondary;
                Button btnSecondary = (Button) view.findViewById(id);
                if (btnSecondary != null) {
                    id = com.lanredor.android.R.id.contentPlaceholder;
                    // Each cast assumes the view with that id has the stated type. A view of
                    // another type under the same id throws ClassCastException instead of the
                    // missing-view message.
                    FrameLayout contentPlaceholder = (FrameLayout) view.findViewById(id);
                    if (contentPlaceholder != null) {
                        id = com.lanredor.android.R.id.ll_header;
                        LinearLayout llHeader = (LinearLayout) view.findViewById(id);
                        if (llHeader != null) {
                            id = com.lanredor.android.R.id.tv_body;
                            TextView tvBody = (TextView) view.findViewById(id);
                            if (tvBody != null) {
                                id = R.id.tv_title;
                                TextView tvTitle = (TextView) view.findViewById(id);
                                if (tvTitle != null) {
                                    // The root is cast to LinearLayout only here, after all
                                    // children were found, so a wrong root type surfaces only
                                    // after the lookups succeed.
                                    return new FragmentOnboardingStepBinding((LinearLayout) view, btnPrimary, btnSecondary, contentPlaceholder, llHeader, tvBody, tvTitle);
                                }
                            }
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
    public static FragmentOnboardingStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOnboardingStepBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The inflated root goes through bind whether or not it is added to parent, so the
        // returned binding is the same in both cases.
        View root = inflater.inflate(com.lanredor.android.R.layout.fragment_onboarding_step, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
