/*
 * Fills two text views from the current UserContext when the view is created and shows the bind
 * button only for guests. Tapping it asks the host, through replaceFragment, to open
 * AccountBindFragment with no arguments.
 */
package com.obmevio.android.home.account;

import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.bind.AccountBindFragment;

/**
 * The logged-in account: its type and name. A guest also gets the way to bind a member account.
 */
public class AccountFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_account;
    }

    @Override
    protected void onViewCreated(View view) {
        UserContext user = WGSDK.get().getUserContext();
        ((TextView) view.findViewById(R.id.textview_account_type)).setText(user.getAccountTypeName());
        ((TextView) view.findViewById(R.id.textview_name)).setText(user.getDisplayName());

        View bindButton = view.findViewById(R.id.button_bind);
        // The listener below is attached either way, but a gone button cannot be tapped, so only
        // guests reach the bind page.
        bindButton.setVisibility(user.isGuest() ? View.VISIBLE : View.GONE);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(AccountBindFragment.class, null);
            }
        });
    }
}
