/*
 * Shows the policy layout and toggles its controls by the EXTRA_VIEW_ONLY argument. In consent
 * mode, agree records the consent in the UserContext and pops the fragment, while refuse hands the
 * decision to the auth listener.
 */
package com.obmevio.android.auth.policy;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.BaseAuthFragment;

/**
 * The user policy. Shown over the first login screen until the user agrees to the server's
 * current version; with EXTRA_VIEW_ONLY it is only read and closed with the header button.
 */
public class LoginHintFragment extends BaseAuthFragment {

    public static final String EXTRA_VIEW_ONLY = "EXTRA_VIEW_ONLY";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_policy;
    }

    @Override
    protected void initViews(View v) {
        // Missing arguments count as consent mode, so the agree and refuse buttons show.
        boolean viewOnly = getArguments() != null && getArguments().getBoolean(EXTRA_VIEW_ONLY);
        // Consent can't be skipped: the header only closes the read-only view.
        v.findViewById(R.id.button_header).setVisibility(viewOnly ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.layout_policy_actions).setVisibility(viewOnly ? View.GONE : View.VISIBLE);

        v.findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the agreement time as milliseconds in a string, together with the current
                // policy version from WGSDK.
                WGSDK.get().getUserContext().setAgreedPolicy(
                        String.valueOf(System.currentTimeMillis()), WGSDK.get().getPolicyVersion());
                popSelf();
            }
        });
        v.findViewById(R.id.button_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the login with POLICY_CANCEL.
                listener.refusePolicy();
            }
        });
    }
}
