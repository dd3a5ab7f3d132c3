/*
 * Binds fragment_onboarding_agreements, a LinearLayout root holding two LinearLayouts with ids
 * ll_privacyPolicy and ll_termsOfUse. bind finds both, privacy policy first, and throws a
 * NullPointerException naming the first one absent. No separate rootContainer field is kept; the
 * root is reachable only through getRoot.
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

public final class FragmentOnboardingAgreementsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llPrivacyPolicy;

    @NonNull
    public final LinearLayout llTermsOfUse;

    private FragmentOnboardingAgreementsBinding(
        @NonNull LinearLayout rootView,
        @NonNull LinearLayout llPrivacyPolicy,
        @NonNull LinearLayout llTermsOfUse
    ) {
        this.rootView = rootView;
        this.llPrivacyPolicy = llPrivacyPolicy;
        this.llTermsOfUse = llTermsOfUse;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOnboardingAgreementsBinding bind(@NonNull View view) {
        int id;
        // When ll_privacyPolicy is missing, ll_termsOfUse is never searched and id still holds
        // ll_privacyPolicy, so that is the name in the message. Only when the first view is
        // present can ll_termsOfUse be reported.
        missingId: {
            id = R.id.ll_privacyPolicy;
            LinearLayout llPrivacyPolicy = (LinearLayout) view.findViewById(id);
            if (llPrivacyPolicy != null) {
                id = R.id.ll_termsOfUse;
                LinearLayout llTermsOfUse = (LinearLayout) view.findViewById(id);
                if (llTermsOfUse != null) {
                    return new FragmentOnboardingAgreementsBinding((LinearLayout) view, llPrivacyPolicy, llTermsOfUse);
                }
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentOnboardingAgreementsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOnboardingAgreementsBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing parent with attach set to false lets the root's layout attributes be read
        // against the parent without adding it. For that reason, attachToParent true requires a
        // non-null parent for the addView below.
        View root = inflater.inflate(R.layout.fragment_onboarding_agreements, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
