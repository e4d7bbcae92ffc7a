/*
 * Login chooser offering guest, Google, Facebook and account-password sign-in, plus a read-only
 * view of the user policy. Guest and social taps go straight to the presenter, while account login
 * and the policy open further screens through the base helpers. The button views are kept in
 * protected fields so that a subclass can change them after calling this initViews.
 */
package com.obmevio.android.auth.login;

import android.os.Bundle;
import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.BaseAuthFragment;
import com.obmevio.android.auth.policy.LoginHintFragment;
import com.obmevio.android.auth.provider.LoginType;

public class QuickLoginFragment extends BaseAuthFragment {

    /**
     * These fields are assigned in initViews and stay null until the view has been created.
     */
    protected View guestLoginView;
    protected View googleLoginView;
    protected View facebookLoginView;
    protected View obmevioLoginView;
    protected View policyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login_quickly;
    }

    @Override
    protected void initViews(View v) {
        guestLoginView = v.findViewById(R.id.textview_guest_login);
        guestLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.guestLogin();
            }
        });
        // When the SDK has guest play turned off, the guest button is GONE: its listener is still
        // set but it cannot be tapped and takes no space.
        guestLoginView.setVisibility(WGSDK.get().isEnableGuest() ? View.VISIBLE : View.GONE);

        googleLoginView = v.findViewById(R.id.view_google_login);
        googleLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.socialLogin(LoginType.Google);
            }
        });

        facebookLoginView = v.findViewById(R.id.view_fb_login);
        facebookLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.socialLogin(LoginType.Facebook);
            }
        });

        obmevioLoginView = v.findViewById(R.id.view_obmevio_login);
        obmevioLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaced rather than added, so manual login takes this screen's place and the
                // back key restores it.
                replaceFragment(new ManualLoginFragment());
            }
        });

        // 使用者政策
        policyView = v.findViewById(R.id.textview_user_policy);
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The policy screen is added on top rather than replacing this one, and its
                // arguments are set before the add commits, while the fragment is not yet
                // attached.
                LoginHintFragment f = new LoginHintFragment();
                Bundle args = new Bundle();
                // 只允許閱讀
                args.putBoolean(LoginHintFragment.EXTRA_VIEW_ONLY, true);
                f.setArguments(args);
                addFragment(f);
            }
        });

    }

}
