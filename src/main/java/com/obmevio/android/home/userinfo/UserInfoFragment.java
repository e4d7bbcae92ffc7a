/*
 * Reads UserContext once when the view is created and puts the account, zone and phone into three
 * text views. The page does not refresh if these values change while it is open.
 */
package com.obmevio.android.home.userinfo;

import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.home.BaseFragment;

/**
 * The member's account, zone and phone as stored by UserContext.
 */
public class UserInfoFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_user_info;
    }

    @Override
    protected void onViewCreated(View view) {
        UserContext user = WGSDK.get().getUserContext();
        ((TextView) view.findViewById(R.id.textview_account)).setText(user.getAccount());
        ((TextView) view.findViewById(R.id.textview_zone)).setText(user.getZone());
        ((TextView) view.findViewById(R.id.textview_phone)).setText(user.getPhone());
    }
}
